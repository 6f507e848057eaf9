/*
 * Stores a label, text and hint for a chat message item and serializes the three strings in a
 * fixed order. Its span object is a GrayTextSpan, and applySpan adds a fixed gray
 * ForegroundColorSpan over the same range the base span covers.
 */
package com.selnotec.main.chatMsg.SpanData;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.selnotec.main.chatMsg.span.GrayTextSpan;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.misc.SimpleBuffer;

public class GrayTextSpanData extends BaseSpanData {

    private String label = "";
    private String text = "";
    private String hint = "";

    public GrayTextSpanData() {
        super(10);
    }

    @Override
    protected void writeTo(SimpleBuffer out) {
        // Written as label, text, hint. readFrom must read them back in exactly this order.
        out.writeString(label);
        out.writeString(text);
        out.writeString(hint);
    }

    @Override
    protected void readFrom(SimpleBuffer in) {
        label = in.readString();
        text = in.readString();
        hint = in.readString();
    }

    @Override
    protected Object createSpanObject(MainApp mainApp) {
        return new GrayTextSpan();
    }

    @Override
    public void applySpan(MainApp mainApp, SpannableString ss) {
        super.applySpan(mainApp, ss);
        // The color is parsed on each call and covers getSpanStart() to getSpanEnd();
        // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge from taking the color.
        ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#969696"));
        ss.setSpan(span, getSpanStart(), getSpanEnd(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
