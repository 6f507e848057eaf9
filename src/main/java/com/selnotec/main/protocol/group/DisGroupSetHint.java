/*
 * Sets a discussion group's hint flag on the server and applies the confirmed value. sendSetHint
 * fills the handler's instance for 870 and sends it. onSend writes the group id and then the flag
 * as one byte.
 */
package com.selnotec.main.protocol.group;

import com.selnotec.main.core.CoService;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.objects.DiscussionGroup;
import com.selnotec.main.processPM.EnterpriseGroupProcess;
import com.selnotec.main.protocol.BaseProtocol;

public class DisGroupSetHint extends BaseProtocol {
    private int groupId = -1;
    private int flag = -1;

    public DisGroupSetHint(CoService service) {
        super(870, service);
    }

    public static void sendSetHint(CoService service, int groupId, int flag) {
        DisGroupSetHint p = (DisGroupSetHint) service.getProtocolHandler().getCCProtocol(870);
        p.setGroupId(groupId);
        p.setFlag(flag);
        p.send();
    }

    private void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    private void setFlag(int flag) {
        this.flag = flag;
    }

    @Override
    public boolean onSend(WriteBuffer p) {
        p.writeInt(groupId);
        p.writeByte((byte) flag);
        return true;
    }

    @Override
    public void onRespond(ReadBuffer n) {
        byte result = n.readByte();
        // On a zero result the group's rank is set to the returned hint and the group is posted,
        // followed by the pending-join process built by getGroupBG(). Any other result reads
        // nothing more.
        if (result == 0) {
            int groupId = n.readInt();
            byte hint = n.readByte();
            DiscussionGroup discussionGroup = m_service.getObjectManager().getFriendSp(groupId);
            discussionGroup.setRank(hint);
            m_service.sendPm(discussionGroup);
            EnterpriseGroupProcess p = m_service.getObjectManager().getGroupBG().buildPendingJoinPM();
            m_service.sendPm(p);
        }
    }
}
