/*
 * Wraps a Toast's internal Handler. Messages are still processed by the wrapped handler, but a
 * WindowManager.BadTokenException thrown while dispatching is swallowed instead of propagating.
 */
package com.selnotec.main.misc.messaging;

import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

public class SafeToastHandler extends Handler {

  private Handler target;

  public SafeToastHandler(Handler handler) {
    target = handler;
  }

  @Override
  public void dispatchMessage(Message msg) {
    try {
      super.dispatchMessage(msg);
    } catch (WindowManager.BadTokenException e) {
      //Toast 窗口已失效时忽略异常
    }
  }

  @Override
  public void handleMessage(Message msg) {
    target.handleMessage(msg); //需要委托给原始的Handler处理
  }

}
