/*
 * Asks the server to order a discussion group's members and stores the returned order.
 * sendSortMembers fills the handler's instance for 2096 and sends command 0. onRespond passes the
 * returned id list to getFileBG().setMemberIds.
 */
package com.selnotec.main.protocol.group;

import com.selnotec.main.core.CoService;
import com.selnotec.main.net.CCProtocolHandler;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.objmgr.ObjectManager;
import com.selnotec.main.protocol.RequestProtocol;

public class DisGroupMemberOrder extends RequestProtocol {
    private int groupId = 0;
    private int sortMode = 0;

    public DisGroupMemberOrder(CoService service) {
        super(2096, service);
    }

    public static void sendSortMembers(CCProtocolHandler ph, int groupId, int sortMode) {
        DisGroupMemberOrder p = (DisGroupMemberOrder) ph.getCCProtocol(2096);
        p.setGroupId(groupId);
        p.setSortMode(sortMode);
        p.sendCommand(0);
    }

    private void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    private void setSortMode(int sortMode) {
        this.sortMode = sortMode;
    }

    @Override
    public boolean writeCommandBody(int sub, WriteBuffer p) {
        // Only sub-command 0 writes a body: group id, sortMode as a short, then a fixed byte 3.
        // Any other sub-command writes nothing but still returns true.
        if (sub == 0) {
            p.writeInt(groupId); // 群组账号
            p.writeShort(sortMode);
            p.writeByte((byte) 3);
        }
        return true;
    }

    @Override
    public void onRespond(ReadBuffer n) {
        // A nonzero status reads nothing more. On 0, the group id, a short count, that many ids
        // and one ignored trailing byte follow.
        int responseStatus = n.readByte();
        ObjectManager objMgr = m_service.getObjectManager();
        if (responseStatus == 0) {
            int groupId = n.readInt();
            int count = n.readShort();
            int accounts[] = new int[count];
            for (int i = 0; i < count; i++) {
                accounts[i] = n.readInt();
            }
            n.readByte();
            objMgr.getFileBG().setMemberIds(groupId, accounts);
        }
    }
}
