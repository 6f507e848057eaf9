/*
 * Stores a color and produces a bold StyleSpan. The color is the only value serialized, as one
 * int, and the StyleSpan built in createSpanObject does not take it.
 */
package com.selnotec.main.chatMsg.SpanData;

import android.graphics.Typeface;
import android.text.style.StyleSpan;

import com.selnotec.main.core.MainApp;
import com.selnotec.main.misc.SimpleBuffer;

public class BoldSpanData extends BaseSpanData {
    private int color = 0xff00ff00;

    public BoldSpanData() {
        super(13);
    }

    public BoldSpanData(int color) {
        super(13);
        this.color = color;
    }

    @Override
    protected void writeTo(SimpleBuffer simpleBuffer) {
        simpleBuffer.writeInt(color);
    }

    @Override
    protected void readFrom(SimpleBuffer simpleBuffer) {
        color = simpleBuffer.readInt();
    }

    @Override
    protected Object createSpanObject(MainApp mainApp) {
        return new StyleSpan(Typeface.BOLD);
    }
}
