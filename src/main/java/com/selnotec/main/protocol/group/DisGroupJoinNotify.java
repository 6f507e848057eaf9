/*
 * Applies a server notice that adds members to a discussion group. onRespond reads, in order:
 * group id, name, operator id, an unsigned member count, the member ids and a timestamp. It
 * registers the group as pending join, stores the name and members, and posts the group. Extra
 * steps run only when the operator is the login user, and the group row is saved in every case.
 */
package com.selnotec.main.protocol.group;

import com.selnotec.main.chatMsg.ChatMessage;
import com.selnotec.main.chatMsg.packer.GroupSysMsgPacker;
import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.objects.DiscussionGroup;
import com.selnotec.main.objmgr.ObjectManager;
import com.selnotec.main.processPM.CreateGroupProcess;
import com.selnotec.main.protocol.BaseProtocol;

import java.util.LinkedList;
import java.util.List;

public class DisGroupJoinNotify extends BaseProtocol {
    public DisGroupJoinNotify(CoService service) {
        super(865, service);
    }

    @Override
    public boolean onSend(WriteBuffer p) {
        return false;
    }

    @Override
    public boolean onRespond(int subCmd, ReadBuffer n) {
        int groupId = n.readInt();
        String name = n.readUtf8String();
        int opId = n.readInt();
        // Masking with 0xFF reads the count as 0 to 255; for example, a byte of -1 gives 255.
        int count = n.readByte() & 0xFF;

        DiscussionGroup group = m_service.getObjectManager().getFriendSp(groupId);
        // The pending-join entry is added, and the group list notified, only when the group has no
        // pending-join entry yet.
        if (!m_service.getObjectManager().getGroupBG().hasPendingJoin(groupId)) {
            m_service.getObjectManager().getGroupBG().addPendingJoin(group);
            m_service.getObjectManager().getGroupBG().notifyCoGroupList(2);
        }
        group.setName(name);

        List<Integer> list = new LinkedList<Integer>();
        for (int i = 0; i < count; i++) {
            int memberId = n.readInt();
            list.add(memberId);
            group.addMember(memberId);
        }

        int timestamp = n.readInt();

        m_service.sendPm(group);

        ObjectManager objectManager = m_service.getObjectManager();
        // When the login user is the operator, the recent entry is refreshed and a
        // CreateGroupProcess with sub-command 7 carries the name. A system message then lists the
        // members read above.
        if (objectManager.isLoginUser(opId)) {
            objectManager.getRecentlyBG().updateRecentCount(group.getHashKey(), TimeUtil.getElapsedSeconds(), false, true);

            CreateGroupProcess p = CreateGroupProcess.ofSubCmdWithHashKey(7, group.getHashKey());
            p.setName(group.getName());
            m_service.sendPm(p);

            ChatMessage chatMsg = new ChatMessage(m_service);
            chatMsg.setSendId(m_service.getSessionState().msgKey);
            chatMsg.setChatType(2);
            chatMsg.setPeerId(groupId);
            chatMsg.setClientTime(timestamp);
            chatMsg.setTimestamp(timestamp);
            chatMsg.setSubType(2);
            chatMsg.setMediaType(5);
            chatMsg.setPayloadFromString(GroupSysMsgPacker.buildMemberJoinMsg(m_service,
                    2, list));
            chatMsg.setHidden(false);
            chatMsg.setRead(true);
            chatMsg.setDeleted(false);
            chatMsg.setFavorited(true);

            m_service.getChatMsgManager().receiveMsgNow(chatMsg);
        }
        m_service.getDataManager().getDisGroupDb().saveGroup(objectManager, groupId);
        return true;
    }
}
