/*
 * Decodes a GBK payload shaped like "status_text". The numeric first field becomes the call status
 * and is stored on a CallSpanData covering the whole decoded payload, which is appended as text.
 * The content is a call-kind prefix chosen by status range, followed by the second field.
 */
package com.selnotec.main.chatMsg.segment;

import com.selnotec.main.chatMsg.ChatMessage;
import com.selnotec.main.chatMsg.SpanData.CallSpanData;

import java.io.UnsupportedEncodingException;

/**
 * 音视频通话的文本消息解析
 */
class VoiceCallParser extends MsgParserBase {

    public static void parse(MsgBuffer buf, MsgData msgData, int stPos, ChatMessage cm) {
        String msgText = null;
        try {
            msgText = new String(buf.getPayload(), "GBK");
            msgText = msgText.substring(0, msgText.length());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String str = msgText.split("\0")[0];
        String[] splits = str.split("_");
        // A non-numeric first field throws NumberFormatException, and nothing here catches it.
        int callStatus = Integer.valueOf(splits[0]);

        CallSpanData span1 = new CallSpanData();
        span1.setCallStatus(callStatus);
        span1.setSelected(cm.isSentByMe());
        // The span uses the full decoded payload's length, including any text after the NUL,
        // matching what appendText adds.
        span1.setRange(stPos, stPos + msgText.length());
        msgData.addSpan(span1);

        msgData.setCallType(callStatus);
        msgData.setQuoteLevel(1);

        appendText(msgText, msgData);

        String type;

        // Statuses 0–15 are labelled voice and 19–29 video; 16–18 and anything outside these
        // ranges get no prefix.
        if (callStatus >= 0 && callStatus <= 15) {//语音通话
            type = "[语音通话]";
        } else if (callStatus >= 19 && callStatus <= 29) {//视频通话
            type = "[视频通话]";
        } else {
            type = "";
        }

        // Only the second '_' field is used: "19_abc" gives "[视频通话]abc", and "6_a_b" gives
        // "[语音通话]a". A payload without '_' has no second field and throws
        // ArrayIndexOutOfBoundsException.
        msgData.setContent(type + splits[1]);
    }

}
