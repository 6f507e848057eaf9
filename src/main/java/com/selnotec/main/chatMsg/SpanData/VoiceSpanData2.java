/*
 * Stores a path and a read flag, serialized as a string and one byte, and passes both to a
 * PhoneNumberSpan when the span is created. The base class's selection accessors are redirected to
 * the read flag, so marking the item selected is what gets persisted.
 */
package com.selnotec.main.chatMsg.SpanData;

import com.selnotec.main.chatMsg.span.PhoneNumberSpan;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.misc.SimpleBuffer;

public class VoiceSpanData2 extends BaseSpanData {
    private String path = "";
    private boolean read = false;

    public VoiceSpanData2() {
        super(20);
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public boolean isSelected() {
        return read;
    }

    @Override
    public void setSelected(boolean selected) {
        read = selected;
    }

    @Override
    protected void writeTo(SimpleBuffer simpleBuffer) {
        simpleBuffer.writeString(path);
        simpleBuffer.writeByte((byte) (read ? 01 : 00));
    }

    @Override
    protected void readFrom(SimpleBuffer simpleBuffer) {
        path = simpleBuffer.readString();
        // Any byte other than 1 reads back as false.
        read = simpleBuffer.readByte() == 01;
    }

    @Override
    protected Object createSpanObject(MainApp mainApp) {
        // The span receives the flag's value at creation time, so a later setSelected does not
        // reach a span that was already built.
        return new PhoneNumberSpan(mainApp, path, read);
    }

}
