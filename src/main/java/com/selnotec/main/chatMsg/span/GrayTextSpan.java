/*
 * Foreground colour span that always paints its text in one fixed grey.
 */
package com.selnotec.main.chatMsg.span;

import android.graphics.Color;
import android.text.style.ForegroundColorSpan;

/**
 *
 * GrayTextSpan<br>
 * 灰字Span
 */
public class GrayTextSpan extends ForegroundColorSpan {
    public GrayTextSpan() {
        super(Color.parseColor("#989b9d"));
    }
}
