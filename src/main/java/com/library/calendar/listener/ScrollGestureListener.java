/*
 * Passes every scroll distance from a GestureDetector to the handler's scroll method. onDown
 * returns true so the detector keeps tracking the gesture and delivers those scroll events.
 */
package com.library.calendar.listener;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener {

  private HintDateListProvider handler;

  public ScrollGestureListener(HintDateListProvider handler) {
    this.handler = handler;
  }

  @Override public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
    handler.scroll(distanceX, distanceY);
    return true;
  }

  @Override public boolean onDown(MotionEvent e) {
    return true;
  }
}
