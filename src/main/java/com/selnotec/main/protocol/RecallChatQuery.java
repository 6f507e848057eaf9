/*
 * Asks protocol 1066 for a recall time, sending the stored time as an int. Before the send, the
 * saved unread number is set to -1. The reply's second int then replaces it, and the recent-chats
 * list is told that everything was updated.
 */
package com.selnotec.main.protocol;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;

public class RecallChatQuery extends BaseProtocol {
    private int time;

    public RecallChatQuery(CoService service) {
        super(1066, service);
        time = 0;
    }

    public static void sendRecallQuery(CoService service, int time) {
        RecallChatQuery ph = (RecallChatQuery) service.getProtocolHandler().getCCProtocol(1066);
        ph.time = time;
        // -1 is held as the saved value while the query is out, and the reply overwrites it.
        service.getChatMsgManager().setSavedUnreadNum(-1, true);
        ph.send();
        AppLogger.logVerbose("NsQueryRecallChat, send time=" + time);
    }

    @Override
    public boolean onSend(WriteBuffer wb) {
        wb.writeInt(time);
        return true;
    }

    @Override
    public void onRespond(ReadBuffer binaryData) {
        // The reply's first int is read and discarded so that the second one lines up.
        binaryData.readInt();
        int recallTime = binaryData.readInt();
        AppLogger.logVerbose("NsQueryRecallChat，recall time:"+recallTime);
        m_service.getChatMsgManager().setSavedUnreadNum(recallTime, true);
        m_service.getObjectManager().getRecentlyBG().notifyAllUpdated();
    }
}
