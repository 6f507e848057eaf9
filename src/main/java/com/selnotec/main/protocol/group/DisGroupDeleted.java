/*
 * Handles a server notice carrying one discussion group id. It refreshes the group's recent entry,
 * posts a CreateGroupProcess with sub-command 7 that names the group, then saves the group row
 * through the discussion group database. Nothing is sent: onSend writes no body.
 */
package com.selnotec.main.protocol.group;

import com.yun.qiao.iminc.R;
import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.objects.DiscussionGroup;
import com.selnotec.main.objmgr.ObjectManager;
import com.selnotec.main.processPM.CreateGroupProcess;
import com.selnotec.main.protocol.BaseProtocol;

public class DisGroupDeleted extends BaseProtocol {
    public DisGroupDeleted(CoService service) {
        super(877, service);
    }

    @Override
    public boolean onSend(WriteBuffer p) {
        return false;
    }

    @Override
    public void onRespond(ReadBuffer n) {
        int gid = n.readInt();
        AppLogger.logError("gid", String.valueOf(gid));
        // A group id of 0 is ignored, and nothing else is touched.
        if (gid == 0) {
            return;
        }
        ObjectManager objectManager = m_service.getObjectManager();
        DiscussionGroup group = objectManager.getFriendSp(gid);
        objectManager.getRecentlyBG().updateRecentCount(group.getHashKey(), TimeUtil.getElapsedSeconds(), false, true);

        String groupName = group.getName();

        CreateGroupProcess p = CreateGroupProcess.ofSubCmdWithHashKey(7, group.getHashKey());
        // A null or empty name is replaced by the disgroup string resource before it goes into the
        // process.
        if (groupName == null || "".equals(groupName)) {
            groupName = m_service.getString(R.string.disgroup);
        }
        p.setName(groupName);
        m_service.sendPm(p);
        m_service.getDataManager().getDisGroupDb().saveGroup(objectManager, gid);
    }
}
