/*
 * Base clickable span that keeps the app and forwards taps to a listener that subclasses install.
 * With no listener set, a tap does nothing.
 */
package com.selnotec.main.chatMsg.span;

import android.graphics.Color;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.selnotec.main.core.MainApp;

/**
 * 行为Span
 */
public class ActionSpan extends ClickableSpan {
    MainApp app = null;

    public ActionSpan(MainApp app) {
        this.app = app;
    }

    /**
     * 点击事件
     */
    private OnSpanClickListener listener = null;

    protected void setListener(OnSpanClickListener l) {
        listener = l;
    }

    @Override
    public void onClick(View view) {
        // Clears the tap highlight before calling the listener. The cast assumes the clicked view
        // is a TextView.
        if (listener != null) {
            ((TextView) view).setHighlightColor(Color.TRANSPARENT);
            listener.onSpanClick(view);
        }
    }
}
