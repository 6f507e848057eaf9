/*
 * Reads the chat member list pushed by command 0x749 and hands it to the chat message manager as
 * text spans, keyed by user id in arrival order. onSend returns false and writes nothing.
 */
package com.selnotec.main.protocol;

import com.selnotec.main.chatMsg.segment.SegmentParser;
import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;

/**
 * 聊天组成员列表  0x749
 */
public class ChatMemberListProtocol extends BaseProtocol {

    public ChatMemberListProtocol(CoService service) {
        super(0x749, service);
    }

    @Override
    public void onRespond(ReadBuffer buffer) {
        // Masking with 0xFF reads the count byte as 0 to 255 rather than as a negative number.
        int size = buffer.readByte() & 0xFF;
        AppLogger.logInfo("0x749, size="+size);
        HashList<Integer, SegmentParser.TextSpan> list = new HashList<>();
        int i;
        for(i=0; i<size; i++) {
            int userId = buffer.readShort();
            String name = buffer.readUtf8String();
            list.putLast(userId, new SegmentParser.TextSpan(userId, name));
        }
        m_service.getChatMsgManager().setTextSpans(list);
    }

    @Override
    public boolean onSend(WriteBuffer buffer) {
        return false;
    }
}
