/*
 * Adapts ClickThrottle to View.OnClickListener with a fixed 1000 ms interval, ignoring which view
 * was clicked.
 */
package com.selnotec.main.widget.throttle;

import android.view.View;

public abstract class ThrottledClickListener extends ClickThrottle implements View.OnClickListener {

    public ThrottledClickListener() {
        super(1000L);
    }

    @Override
    public final void onClick(View v) {
        handleClick();
    }
}
