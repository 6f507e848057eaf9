/*
 * Stores a color and four edge offsets, serializes them with two further ints as seven ints in a
 * fixed order, and creates a QuoteStripeSpan from the color. When applied, it also sets the first
 * two and last two characters of its range to 4-pixel text with AbsoluteSizeSpan.
 */
package com.selnotec.main.chatMsg.SpanData;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;

import com.selnotec.main.chatMsg.span.QuoteStripeSpan;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.misc.SimpleBuffer;

public class SizedSpanData extends BaseSpanData {
    private static final int START_SIZE = 2;
    private static final int END_SIZE = 2;
    private int color = 0xff00ff00;
    private int left = 0;
    private int right = 0;
    private int top = 0;
    private int bottom = 0;
    /**
     * spare1 and spare2 have no setters but are written and read in place, keeping the record at
     * exactly seven ints.
     */
    private int spare1 = 0;
    private int spare2 = 0;

    public SizedSpanData() {
        super(17);
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public void setRight(int right) {
        this.right = right;
    }

    public void setVerticalOffsets(int top, int bottom) {
        this.top = top;
        this.bottom = bottom;
    }

    public int getLeft() {
        return left;
    }

    public int getRight() {
        return right;
    }

    public int getTop() {
        return top;
    }

    public int getBottom() {
        return bottom;
    }

    @Override
    protected void writeTo(SimpleBuffer simpleBuffer) {
        simpleBuffer.writeInt(color);
        simpleBuffer.writeInt(left);
        simpleBuffer.writeInt(right);
        simpleBuffer.writeInt(top);
        simpleBuffer.writeInt(bottom);
        simpleBuffer.writeInt(spare1);
        simpleBuffer.writeInt(spare2);
    }

    @Override
    protected void readFrom(SimpleBuffer simpleBuffer) {
        color = simpleBuffer.readInt();
        left = simpleBuffer.readInt();
        right = simpleBuffer.readInt();
        top = simpleBuffer.readInt();
        bottom = simpleBuffer.readInt();
        spare1 = simpleBuffer.readInt();
        spare2 = simpleBuffer.readInt();
    }

    @Override
    protected Object createSpanObject(MainApp mainApp) {
        return new QuoteStripeSpan(mainApp, color);
    }

    @Override
    public void applySpan(MainApp mainApp, SpannableString spannable) {
        super.applySpan(mainApp, spannable);
        // For a range of 10 to 30, the small-text spans cover 10 to 12 and 28 to 30. The range
        // should span at least two characters so both spans stay inside the text.
        spannable.setSpan(new AbsoluteSizeSpan(4), getSpanStart(), getSpanStart() + START_SIZE, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new AbsoluteSizeSpan(4), getSpanEnd() - END_SIZE, getSpanEnd(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

}
