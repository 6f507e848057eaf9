/*
 * Invites members to a discussion group and applies the server's list of added members. sendInvite
 * fills the handler's instance for 868, and onSend writes the group id, a one-byte count and each
 * member id. onRespond adds each returned member to the group and posts one CreateGroupProcess
 * with sub-command 3 per member. It then adds a single system message for the whole batch.
 */
package com.selnotec.main.protocol.group;

import com.selnotec.main.chatMsg.ChatMessage;
import com.selnotec.main.chatMsg.packer.GroupSysMsgPacker;
import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.objects.DiscussionGroup;
import com.selnotec.main.processPM.CreateGroupProcess;
import com.selnotec.main.protocol.BaseProtocol;

import java.util.LinkedList;
import java.util.List;

public class DisGroupInvite extends BaseProtocol {
    private int groupId;
    private int[] memberIds;

    public static void sendInvite(CoService service, int groupId, int[] memberIds) {
        DisGroupInvite p = (DisGroupInvite) service.getProtocolHandler().getCCProtocol(868);
        p.setGroupId(groupId);
        p.setMemberIds(memberIds);
        p.send();
    }

    public DisGroupInvite(CoService service) {
        super(868, service);
    }

    private void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    private void setMemberIds(int[] memberIds) {
        this.memberIds = memberIds;
    }

    @Override
    public boolean onSend(WriteBuffer p) {
        p.writeInt(groupId);
        // The cast keeps only the low 8 bits of the array length.
        p.writeByte((byte) memberIds.length);
        for (int uin : memberIds) {
            p.writeInt(uin);
        }
        return true;
    }

    @Override
    public void onRespond(ReadBuffer n) {
        int groupId = n.readInt();
        DiscussionGroup discussionGroup = m_service.getObjectManager().getFriendSp(groupId);
        // The count is a signed short. Each entry is an id followed by a string that is read and
        // dropped.
        int listLen = n.readShort();
        List<Integer> list = new LinkedList<Integer>();
        for (int i = 0; i < listLen; ++i) {
            int userId = n.readInt();
            n.readUtf8String();
            // 添加邀请人到讨论组
            list.add(userId);
            discussionGroup.addMember(userId);

            // 同步邀请人到会议组列表
            CreateGroupProcess p = CreateGroupProcess.ofSubCmdWithHashKey(3, discussionGroup.getHashKey());
            p.setSingleHashKey(ChatTarget.makeHashKey(0, userId));
            m_service.sendPm(p);
        }

        // opId and timestamp come after the member list, so every entry must be read first.
        int opId = n.readInt();
        int timestamp = n.readInt();

        AppLogger.logVerbose("NsDisGroupInvite, onRespond, " + listLen);

        ChatMessage chatMsg = new ChatMessage(m_service);
        chatMsg.setSendId(m_service.getSessionState().msgKey);
        chatMsg.setChatType(2);
        chatMsg.setPeerId(groupId);
        chatMsg.setClientTime(timestamp);
        chatMsg.setTimestamp(timestamp);
        chatMsg.setSubType(2);
        chatMsg.setMediaType(5);
        // If the session's own key is the operator, buildMemberJoinMsg is used with the list.
        // Otherwise buildMemberOperationMsg is used with opId and the list.
        boolean bSelf = (opId == m_service.getSessionState().msgKey);
        chatMsg.setPayloadFromString(bSelf ? GroupSysMsgPacker.buildMemberJoinMsg(m_service, 2, list) :
                GroupSysMsgPacker.buildMemberOperationMsg(m_service, 2, opId, list));
        chatMsg.setHidden(false);
        chatMsg.setRead(true);
        chatMsg.setDeleted(false);
        chatMsg.setFavorited(true);

        m_service.getChatMsgManager().receiveMsgNow(chatMsg);
    }
}
