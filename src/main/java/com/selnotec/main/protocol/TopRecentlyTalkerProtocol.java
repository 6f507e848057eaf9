/*
 * Replaces the pinned recent contacts with the list the server sends. onRespond clears the current
 * pins and reads the pinned targets into the recent list's pending-update list. It then merges in
 * pins made offline, pins each entry with a rank that falls by one down the list, and notifies
 * once if any were pinned.
 */
package com.selnotec.main.protocol;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.UniqueList;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.objmgr.background.RecentListManager;

/**
 * 0x0213: 置顶最近联系人。
 */
public class TopRecentlyTalkerProtocol extends BaseProtocol {

    public TopRecentlyTalkerProtocol(CoService service) {
        super(531, service);
    }

    @Override
    public void onRespond(ReadBuffer buf) {
        RecentListManager man = m_service.getObjectManager().getRecentlyBG();

        man.clearToppings();

        // Masked to 0 to 255, so a count byte above 127 isn't read as negative.
        int num = buf.readByte() & 0xFF;
        UniqueList<String> toList = man.getPendingUpdates();
        toList.clear();

        AppLogger.logFatal("debug","NsTopRecentlyTalker(onRespond) : modifyAllTopTalker, num="+num);

        int i;
        for (i = 0; i < num; i++) {
            int targetType = buf.readByte();
            toList.add(ChatTarget.makeHashKey(targetType, buf.readInt()));

        }

        // The pins made offline are merged into the server's list (and sent when they change it).
        m_service.getBackgroundManager().getOfflineDataMgr("1/").merge(m_service);

        // Recounted from the list after the merge rather than reusing the byte count.
        num = toList.size();
        AppLogger.logVerbose("NsTopRecentlyTalker, from the newest, modifyAllTopTalker, num=" + num);

        // The first key gets rank num and the last gets rank 1, e.g. three keys get 3, 2 and 1.
        for (i = 0; i < num; i++) {
            AppLogger.logVerbose("NsTopRecentlyTalker, i: " + i + " , " + toList.get(i));
            man.putForTopping(
                    toList.get(i),
                    num - i,
                    false
            );
        }
        toList.clear();

        if (num > 0) {
            man.notifyAllUpdated();
        }
    }

    @Override
    public boolean onSend(WriteBuffer buf) {
        return false;
    }
}
