/*
 * Carries a text, a type, a code and an extra string, serializing only those four through
 * SimpleBuffer, and builds a ColorClickSpan from the type. getEncodedKey turns code and extra into
 * a key string and wraps it with BaseMsgPacker.wrapMsg using the value 9. The constructor is
 * protected, so instances are created only within this package or by subclasses.
 */
package com.selnotec.main.chatMsg.SpanData;

import com.selnotec.main.chatMsg.packer.BaseMsgPacker;
import com.selnotec.main.chatMsg.span.ColorClickSpan;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.misc.SimpleBuffer;
import com.selnotec.main.objects.ChatTarget;

public class SegmentSpanData extends BaseSpanData {
    private String text;
    private int type;
    private String code;
    private String extra;
    private int begin;
    private int end;


    public int getBegin() {
        return begin;
    }

    public int getEnd() {
        return end;
    }

    @Override
    protected void writeTo(SimpleBuffer simpleBuffer) {
        simpleBuffer.writeString(text);
        simpleBuffer.writeInt(type);
        simpleBuffer.writeString(code);
        simpleBuffer.writeString(extra);
    }

    @Override
    protected void readFrom(SimpleBuffer simpleBuffer) {
        text = simpleBuffer.readString();
        type = simpleBuffer.readInt();
        code = simpleBuffer.readString();
        extra = simpleBuffer.readString();

    }
    public String getEncodedKey() {
        return BaseMsgPacker.wrapMsg(9, buildKey(code, extra));
    }
    // Joins the two ids parsed from the first value with the second value, separated by "#SEP#"
    private static String buildKey(String text, String url) {
        // If either value is null the key is "", which getEncodedKey still passes to wrapMsg.
        if (text == null || url == null) return "";
        int[] iDs = ChatTarget.parseHashKey(text);
        // parseHashKey must return at least two entries. For ids 12 and 34 and a second value "x",
        // the key is "12#SEP#34#SEP#x".
        return iDs[0] + "#SEP#" + iDs[1] + "#SEP#" + url;
    }

    @Override
    protected Object createSpanObject(MainApp mainApp) {
        return new ColorClickSpan(mainApp, type);
    }

    protected SegmentSpanData() {
        super(0);
    }

}
