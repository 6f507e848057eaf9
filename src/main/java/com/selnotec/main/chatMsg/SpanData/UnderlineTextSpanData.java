/*
 * Holds a name, value, underline flag and index for a chat message item and writes them to a
 * SimpleBuffer in a fixed order. Its span object is a SpecialUrlSpan built from value and index,
 * and applySpan adds an UnderlineSpan over the same range the base span covers.
 */
package com.selnotec.main.chatMsg.SpanData;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;

import com.selnotec.main.chatMsg.span.SpecialUrlSpan;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.misc.SimpleBuffer;

public class UnderlineTextSpanData extends BaseSpanData {

    private String name = "";
    private String value = "";
    private boolean underlined = false;
    private int index=0;
    public UnderlineTextSpanData() {
        super(12);
    }

    @Override
    protected void writeTo(SimpleBuffer out) {
        // Order is name, value, flag, index. readFrom must match it.
        out.writeString(name);
        out.writeString(value);
        // The flag takes one byte, 1 for true. readFrom treats any other byte value as false.
        out.writeByte((byte)((underlined ? 1 : 0)));
        out.writeInt(index);
    }

    @Override
    protected void readFrom(SimpleBuffer in) {
        name = in.readString();
        value = in.readString();
        underlined = (in.readByte() == 1);
        index = in.readInt();
    }

    @Override
    protected Object createSpanObject(MainApp mainApp) {
        // Only value and index are passed to the span; name and underlined do not reach it.
        return new SpecialUrlSpan(mainApp, value, index);
    }

    @Override
    public void applySpan(MainApp mainApp, SpannableString ss) {
        super.applySpan(mainApp, ss);
        UnderlineSpan span = new UnderlineSpan();
        // An UnderlineSpan is added on every applySpan call, from getSpanStart() to getSpanEnd();
        // EXCLUSIVE_EXCLUSIVE stops it from spreading over text inserted at either edge.
        ss.setSpan(span, getSpanStart(), getSpanEnd(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setUnderlined(boolean underlined) {
        this.underlined = underlined;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
