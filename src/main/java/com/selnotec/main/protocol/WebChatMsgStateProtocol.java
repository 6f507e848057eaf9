/*
 * Receives a server push of id and name pairs and never sends anything, since onSend returns
 * false. Each pair becomes an OADefineStyle stored in a HashList keyed by id. The finished list is
 * given to the shared background, which is then notified, and is saved to the local style
 * database.
 */
package com.selnotec.main.protocol;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.objects.other.OADefineStyle;

public class WebChatMsgStateProtocol extends BaseProtocol {

    public WebChatMsgStateProtocol(CoService instance) {
        super(2085, instance);
    }

    @Override
    public boolean onSend(WriteBuffer buffer) {
        // 只有响应，没有请求
        return false;
    }

    @Override
    public void onRespond(ReadBuffer buffer) {
        int count = buffer.readInt();
        AppLogger.logVerbose("debugTest", "NsGetWebChatMsgState, onRespond, " + count);
        // The list is only created when the first entry arrives, so with a count of 0 or less a
        // null list is passed to setDefineStyles, notifyStylesLoaded and saveStyles.
        HashList stats = null;
        for (int i = 0; i < count; i++) {
            int statId = buffer.readInt();
            String statName = buffer.readUtf8String();
            if (stats == null) {
                stats = new HashList<>();
            }
            stats.putLast(statId, new OADefineStyle(statId,statName));
            // getLastValue reads back the entry that putLast just added, so each log line shows
            // the newest style.
            AppLogger.logVerbose("debugTest", "NsGetWebChatMsgState, onRespond, " + i + ", " + stats.getLastValue());
        }
        m_service.getObjectManager().getShareBG().setDefineStyles(stats);
        m_service.getObjectManager().getShareBG().notifyStylesLoaded();
        m_service.getDataManager().getOaDefineStyleDb().saveStyles(stats);
    }
}
