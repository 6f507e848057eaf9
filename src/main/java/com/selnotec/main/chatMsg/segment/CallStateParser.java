/*
 * Reads a call-state record from the payload: a skipped int, the caller's user id, a skipped int,
 * a status byte, and the elapsed seconds. A user id equal to the session's msgKey marks the call
 * as mine. Status 1–4 then maps to a callStatus index into CallSpanData.callStatusTexts, using one
 * set of indices for voice (chatType 0) and another for video (chatType 2). Two strings are built:
 * the display content, prefixed with the call kind, and the span-key text that is appended to the
 * message. Content, duration and call type are stored on the message data, and the message's read
 * flag is set.
 */
package com.selnotec.main.chatMsg.segment;

import com.selnotec.main.chatMsg.ChatMessage;
import com.selnotec.main.chatMsg.SpanData.CallSpanData;
import com.selnotec.main.misc.CommonUtils;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.net.ReadBuffer;

/**
 * 通话状态消息语音/视频解析
 */
class CallStateParser extends MsgParserBase {
    /**
     * Created on the first parse and then reused; each call points it at the new payload with
     * setData before reading.
     */
    private static ReadBuffer netBuffer;

    public static void parse(MsgBuffer buf, MsgData msgData, int stPos, ChatMessage cm, int chatType) {
        msgData.setForwarded(true);
        boolean isRead = true;
        if (netBuffer == null) {
            netBuffer = new ReadBuffer(null);
        }
        netBuffer.setData(buf.getPayload());

        netBuffer.readInt();
        int userId = netBuffer.readInt();
        netBuffer.readInt();
        int status = netBuffer.readByte();
        int ellapsed = netBuffer.readInt();
        int callStatus = -1;
        // The record's user id is compared with this session's own key, so isSelfSent means this
        // user was the caller side recorded in the payload.
        boolean isSelfSent = cm.getService().getSessionState().msgKey == userId;
        String spanText = "";
        String text = "";

        // For a chatType other than 0 or 2, callStatus stays -1 and both strings stay empty, so
        // the span is zero-length at stPos.
        if (chatType == 0) {//音频->0, 视频->2
            text += "[语音通话]";//最开头先追加[语音通话]
            // Status 1 means a cancelled call: 4 if mine, 2 if the other side's (marked unread).
            // Status 2 maps to 3 or 1. Status 3 maps to 7 or 6 and carries a duration. Status 4
            // maps to 5 if mine, otherwise 0 (marked unread).
            switch (status) {
                case 1:
                    if (isSelfSent) {
                        callStatus = 4;//[我]取消通话
                    } else {
                        isRead = false;
                        callStatus = 2;//对方已取消通话
                    }
                    break;
                case 2:
                    callStatus = isSelfSent ? 3 : 1;
                    break;
                case 3:
                    callStatus = isSelfSent ? 7 : 6;
                    break;
                case 4:
                    if (isSelfSent) {
                        callStatus = 5;
                    } else {
                        isRead = false;
                        callStatus = 0;
                    }
                    break;
                default:
                    break;
            }

            text += CallSpanData.callStatusTexts[callStatus];
            spanText = CallSpanData.buildSpanKey(callStatus, CallSpanData.callStatusTexts[callStatus]);

            // Only these connected states show a duration. The elapsed seconds are formatted by
            // TimeUtil.formatDuration and added to both the span text and the content.
            if (callStatus == 7 || callStatus == 6) {
                String timeText = TimeUtil.formatDuration(ellapsed);
                spanText += timeText;
                text += timeText;
            }

        } else if (chatType == 2) {
            text += "[视频通话]";//最开头先追加[视频通话]
            // Same status meanings as voice, with video indices: 1 gives 22 or 21, 2 gives 24 or
            // 23, 3 gives 20 or 19 with a duration, and 4 gives 26 or 25.
            switch (status) {
                case 1:
                    if (isSelfSent) {
                        callStatus = 22;//[我]取消通话
                    } else {
                        isRead = false;
                        callStatus = 21;//对方已取消通话
                    }
                    break;
                case 2:
                    callStatus = isSelfSent ? 24 : 23;//[我]结束通话, 对方结束通话
                    break;
                case 3:
                    callStatus = isSelfSent ? 20 : 19;
                    break;
                case 4:
                    if (isSelfSent) {
                        callStatus = 26;
                    } else {
                        isRead = false;
                        callStatus = 25;
                    }
                    break;
                default:
                    break;
            }

            text += CallSpanData.callStatusTexts[callStatus];
            spanText = CallSpanData.buildSpanKey(callStatus, CallSpanData.callStatusTexts[callStatus]);

            if (CommonUtils.containsValue(callStatus, new int[]{20, 19})) {//这两种状态追加通话时长
                String timeText = TimeUtil.formatDuration(ellapsed);
                spanText += timeText;
                text += timeText;
            }


        }

        CallSpanData span1 = new CallSpanData();
        span1.setCallStatus(callStatus);
        span1.setSelected(isSelfSent);
        // isRead is false only for incoming cancellations (status 1) and incoming status 4; every
        // other case leaves the message read.
        cm.setRead(isRead);
        // The span covers the span-key text plus any duration, not the "[语音通话]"/"[视频通话]" prefix,
        // which goes only into the content.
        span1.setRange(stPos, stPos + spanText.length());
        msgData.addSpan(span1);

        // This parser uses quote level 2, whereas the text-based VoiceCallParser uses 1.
        msgData.setQuoteLevel(2);
        msgData.setDurationSecs(ellapsed);
        msgData.setCallType(callStatus);

        appendText(spanText, msgData);

        msgData.setForwarded(false);
        msgData.setContent(text);
    }
}
