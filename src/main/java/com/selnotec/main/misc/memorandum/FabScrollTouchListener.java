/*
 * Hides or shows a floating action button as the user drags vertically over a view, using the
 * static hide and show of ScrollAwareFABBehavior. A drag begins on ACTION_DOWN, or on the first
 * ACTION_MOVE if the down was missed, and records the starting Y. Each later move compares the
 * current Y with that start, which stays fixed during the drag. ACTION_UP ends the drag.
 */
package com.selnotec.main.misc.memorandum;

import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

public class FabScrollTouchListener implements View.OnTouchListener {

    /**
     * The listener's own record of the button state, assumed visible at first, so hide or show is
     * called once per change; ScrollAwareFABBehavior can also change the button without updating
     * it.
     */
    private boolean fabVisible = true;
    private float lastTouchY = 0F;
    private boolean dragging = false;
    private FloatingActionButton fab = null;
    private RecyclerView recyclerView = null;

    public FabScrollTouchListener(FloatingActionButton fab, RecyclerView recyclerView) {
        this.fab = fab;
        this.recyclerView = recyclerView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                dragging = true;
                lastTouchY = event.getY();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (!dragging) {
                    dragging = true;
                    lastTouchY = event.getY();
                } else {
                    float currentY = event.getY();
                    // Y shrinks as the finger moves up, e.g. start 300, now 275 gives -25, so the
                    // button hides; it hides only while the list can still scroll down.
                    if (currentY - lastTouchY < -20 && fabVisible && recyclerView.canScrollVertically(1)) {
                        // scroll down
                        fabVisible = false;
                        ScrollAwareFABBehavior.hide(fab);
                       
                    } 
                    else if(currentY - lastTouchY>20 && !fabVisible){
                        // scroll up
                       fabVisible = true;
                       ScrollAwareFABBehavior.show(fab);
                    }
                }

                break;
            }
            case MotionEvent.ACTION_UP: {
                dragging = false;
                break;
            }
        }

        // Returning false leaves the event unconsumed, so the view still scrolls normally.
        return false;
    }
}
