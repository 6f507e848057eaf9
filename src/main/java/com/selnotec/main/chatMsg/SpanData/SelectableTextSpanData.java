/*
 * Keeps a text and a selected flag for a chat message item, stores both in a SimpleBuffer, and
 * builds a UrlClickSpan from them.
 */
package com.selnotec.main.chatMsg.SpanData;

import com.selnotec.main.chatMsg.span.UrlClickSpan;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.misc.SimpleBuffer;

public class SelectableTextSpanData extends BaseSpanData {

    private String text = "";
    private boolean selected = false;

    public SelectableTextSpanData() {
        super(3);
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    protected void writeTo(SimpleBuffer out) {
        out.writeString(text);
        out.writeByte((byte)(selected ? 1 : 0));
    }

    @Override
    protected void readFrom(SimpleBuffer in) {
        text = in.readString();
        // Only a byte equal to 1 restores true; every other value reads back as false.
        selected = (in.readByte() ==1);
    }

    @Override
    protected Object createSpanObject(MainApp mainApp) {
        // The span gets text and selected as they are at this call; a later setSelected does not
        // reach a span already created, since the boolean is passed by value.
        return new UrlClickSpan(mainApp, text, selected);
    }
}
