/*
 * Movement method for TextViews whose clickable spans fire only on a tap, meaning a press and a
 * release over a span within 500 ms. Touches that are not on a span go to Touch.onTouchEvent.
 */
package com.selnotec.main.widget;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.ArrowKeyMovementMethod;
import android.text.method.MovementMethod;
import android.text.method.Touch;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public class ClickableMovementMethod extends ArrowKeyMovementMethod {
    /**
     * One shared instance serves every widget, and lastClickTime is static. A press in one
     * TextView followed within 500 ms by a release over a span in another therefore also fires.
     */
    private static ClickableMovementMethod sharedInstance = new ClickableMovementMethod();

    public static MovementMethod getSharedInstance() {
        return sharedInstance;
    }

    private static long lastClickTime = 0;

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            // The touch point is turned into layout coordinates by removing padding and adding
            // scroll, then mapped to a line and a character offset.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();
            x += widget.getScrollX();
            y += widget.getScrollY();
            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int offset = layout.getOffsetForHorizontal(line, x);
            // Only spans covering that offset count, and only the first of them is clicked.
            ClickableSpan[] link = buffer.getSpans(offset, offset, ClickableSpan.class);
            if (link.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    if (System.currentTimeMillis() - lastClickTime < 500) {
                        link[0].onClick(widget);
                    }
                } else if (action == MotionEvent.ACTION_DOWN) {
                    lastClickTime = System.currentTimeMillis();
                }
                // Both press and release over a span are consumed. A release 500 ms or more after
                // the press fires nothing.
                return true;
            }
        }
        // Delegates to Touch rather than super, so the superclass's own onTouchEvent is not run.
        return Touch.onTouchEvent(widget, buffer, event);
    }

}
