/*
 * Marks the message as silent and writes a debug log; the payload, the message data and stPos are
 * not used.
 */
package com.selnotec.main.chatMsg.segment;

import com.selnotec.main.chatMsg.ChatMessage;
import com.selnotec.main.misc.AppLogger;

/**
 * 不提示消息段解析
 */
class SilentParser {

    public static void parse(MsgBuffer buf, MsgData msgData, int stPos, ChatMessage cm) {
        AppLogger.logDebug("测试, 不提示消息解析");
        cm.setSilent(true);
    }

}
