package com.selnotec.main.chatMsg.SpanData;

import android.text.SpannableString;

import com.selnotec.main.chatMsg.span.ActionSpan;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.misc.SimpleBuffer;

//引用回复
public class ReplySpanData extends BaseSpanData {
    private int msgType=0;
    private int start=0;
    private int end=0;
    private String text="";

    public ReplySpanData(){
        super(16);
    }
    @Override
    protected void writeTo(SimpleBuffer out) {
        // Fields are written in this order and readFrom must read them in the same order. The
        // buffer carries no field names, so reordering either side shifts every later value.
        out.writeInt(msgType);
        out.writeInt(start);
        out.writeInt(end);
        out.writeString(text);
    }

    @Override
    protected void readFrom(SimpleBuffer in) {
        msgType=in.readInt();
        start=in.readInt();
        end=in.readInt();
        text=in.readString();
    }

    @Override
    protected Object createSpanObject(MainApp mainApp) {
        // Returns a bare ActionSpan. None of the stored reply fields are passed to it.
        ActionSpan obj=new ActionSpan(mainApp);
        return obj;
    }

    @Override
    public void applySpan(MainApp mainApp, SpannableString ss) {
        super.applySpan(mainApp, ss);
    }
    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public void setStart(int start) {
        this.start=start;
    }

    public void setEnd(int end) {
        this.end=end;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
