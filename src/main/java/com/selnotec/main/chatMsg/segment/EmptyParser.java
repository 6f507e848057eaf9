/*
 * Handles an empty segment by leaving the message and its data unchanged.
 */
package com.selnotec.main.chatMsg.segment;

import com.selnotec.main.chatMsg.ChatMessage;
import com.selnotec.main.net.ReadBuffer;

/**
 * 空消息段解析
 */
class EmptyParser extends MsgParserBase {
    private static ReadBuffer cachedNet;

    public static void parse(MsgBuffer buf, MsgData msgData, int stPos, ChatMessage cm) {
    }
}
