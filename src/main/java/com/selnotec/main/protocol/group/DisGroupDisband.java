/*
 * Handles the disband response for a discussion group; onSend writes only the group id. For a
 * known group, onRespond removes the recent entry, the group itself and any pending-join entry. It
 * then notifies the group list, posts a CreateGroupProcess with sub-command 5 and deletes the
 * stored row.
 */
package com.selnotec.main.protocol.group;

import com.selnotec.main.core.CoService;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.processPM.CreateGroupProcess;
import com.selnotec.main.protocol.BaseProtocol;

public class DisGroupDisband extends BaseProtocol {
    private int groupId = -1;

    public DisGroupDisband(CoService service) {
        super(869, service);
    }

    @Override
    public boolean onSend(WriteBuffer p) {
        p.writeInt(groupId);
        return true;
    }

    @Override
    public void onRespond(ReadBuffer n) {
        int groupId = n.readInt();

        // An id the object manager does not hold is ignored, so a repeated notice for the same
        // group does nothing.
        if (m_service.getObjectManager().containsFriendSp(groupId)) {
            m_service.getObjectManager().getRecentlyBG().removeRecent(ChatTarget.makeHashKey(2, groupId), true);
            m_service.getObjectManager().removeFriendSp(groupId);
            m_service.getObjectManager().getGroupBG().removePendingJoin(groupId);
            m_service.getObjectManager().getGroupBG().notifyCoGroupList(2);

            CreateGroupProcess p = CreateGroupProcess.ofSubCmdWithHashKey(5, ChatTarget.makeHashKey(2, groupId));
            m_service.sendPm(p);
            m_service.getDataManager().getDisGroupDb().deleteGroup(groupId);
        }
    }
}
