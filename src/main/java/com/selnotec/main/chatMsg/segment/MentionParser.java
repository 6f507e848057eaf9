/*
 * Reads a mention payload: a skipped byte, a little-endian short count, and then, for each
 * mention, a skipped int, the mentioned id and a UTF-8 nickname. Each nickname is appended as a
 * ReferenceSpanData at a running position, and its id is recorded in the message data. Mentions of
 * myself or of the "everyone" id get the mention colour type, and other members get the default
 * type. In chatType 0, an "everyone" mention also appends ALL_MENTION_TAG with its own span and
 * forces the message visible.
 */
package com.selnotec.main.chatMsg.segment;

import com.selnotec.main.chatMsg.ChatMessage;
import com.selnotec.main.chatMsg.SpanData.ReferenceSpanData;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.objects.ChatTarget;

/**
 * 解析@消息
 */
public class MentionParser extends MsgParserBase {
    private static ReadBuffer netBuffer;

    /**
     * colorDefault equals colorBlack, and colorMention equals colorNormal, so the
     * sent-versus-received branches currently yield the same values.
     */
    private static int colorDefault = 0xff000000;//默认
    public static int colorBlack = 0xff000000;//黑色

    private static int colorMention = 0xff339900;//@ 我或 @ 大家, 自己发的
    private static int colorNormal = 0xff339900;//@ 我或 @ 大家, 接收到的
    /**
     * This value is compared against mention ids as the id meaning everyone; it is never used to
     * limit the loop count.
     */
    public static int maxMentionCount = 5;//@ 大家对应的id
    public static String ALL_MENTION_TAG = "#@ALL@#";

    public static void parseMentions(MsgBuffer buf, MsgData msgData, int stPos, ChatMessage cm, int chatType) {
        if (netBuffer == null) {
            netBuffer = new ReadBuffer(null);
        }
        netBuffer.setData(buf.getPayload());
        netBuffer.readByte();
        // A count of 0 appends nothing and adds no spans.
        int mentionCount = netBuffer.readShortLE();
        int mySelfId = cm.getService().getSessionState().msgKey;

        for (int i = 0; i < mentionCount; i++) {
            netBuffer.readIntLE();
            int mentionId = netBuffer.readIntLE();
            String nick = netBuffer.readUtf8String(false);
            ReferenceSpanData span = new ReferenceSpanData();

            // Both branches build the same refId from the mentioned id; only the ref type differs.
            if (mentionId == mySelfId || mentionId==maxMentionCount) {//@ 我或 @ 大家
                span.setRefId(ChatTarget.makeHashKey(0,mentionId));
                if (cm.isSentByMe()) {
                    span.setRefType(colorMention);
                } else {
                    span.setRefType(colorNormal);
                }
            } else {//@ 其他成员
                span.setRefId(ChatTarget.makeHashKey(0,mentionId));
                if (cm.isSentByMe()) {
                    span.setRefType(colorDefault);
                } else {
                    span.setRefType(colorBlack);
                }
            }
            span.setText(nick);
            span.setRange(stPos, stPos + nick.length());
            msgData.addSpan(span);
            msgData.addIdItem(mentionId);

            // stPos is advanced locally so each span follows the last. Example: stPos 0 with
            // nickname "@Tom" gives span 0–4. An everyone tag (7 chars) after it gives 4–11, and
            // the next nickname starts at 11.
            stPos += nick.length();
            appendText(nick, msgData);

            if(mentionId==maxMentionCount && chatType == 0){//@ 所有人
                cm.setForceVisible(true);//强制展示
                // The tag span gets only a ref type and a range, with no refId or text.
                span = new ReferenceSpanData();
                span.setRefType(colorMention);
                span.setRange(stPos, stPos + ALL_MENTION_TAG.length());
                stPos += ALL_MENTION_TAG.length();
                msgData.addSpan(span);

                appendText(ALL_MENTION_TAG, msgData);
            }
        }
    }
}
