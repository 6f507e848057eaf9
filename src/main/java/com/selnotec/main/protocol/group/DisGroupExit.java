/*
 * Sends a leave or remove-member request for a discussion group and applies the server's exit
 * notice. Both senders fill the handler's instance for 866. sendExit uses the session's own key as
 * the user, while sendWithKeys parses both ids from hash keys. If the leaving user is the
 * logged-in user, onRespond drops the whole group locally. Otherwise it removes only that member
 * and adds a system message to the chat.
 */
package com.selnotec.main.protocol.group;

import com.selnotec.main.chatMsg.ChatMessage;

import com.selnotec.main.chatMsg.packer.GroupSysMsgPacker;
import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.objects.DiscussionGroup;
import com.selnotec.main.objmgr.ObjectManager;
import com.selnotec.main.processPM.CreateGroupProcess;
import com.selnotec.main.processPM.LoginRequest;
import com.selnotec.main.protocol.BaseProtocol;

public class DisGroupExit extends BaseProtocol {
    private int groupId = -1;
    private int userId = -1;

    public DisGroupExit(CoService service) {
        super(866, service);
    }

    public static void sendWithKeys(CoService service, String dstMember, String groupKey) {
        DisGroupExit p = (DisGroupExit) service.getProtocolHandler().getCCProtocol(866);
        p.groupId = ChatTarget.parseId(groupKey);
        p.userId = ChatTarget.parseId(dstMember);
        p.send();
    }

    public static void sendExit(CoService service, int groupId) {
        DisGroupExit p = (DisGroupExit) service.getProtocolHandler().getCCProtocol(866);
        p.groupId = groupId;
        p.userId = service.getSessionState().msgKey;
        p.send();
    }

    @Override
    public boolean onSend(WriteBuffer p) {
        p.writeInt(groupId);
        p.writeInt(userId);
        return true;
    }

    @Override
    public void onRespond(ReadBuffer n) {
        int groupId = n.readInt();
        int userId = n.readInt();
        // hostId is read only to keep the stream in order, and is otherwise just logged.
        int hostId = n.readInt();
        int timestamp = n.readInt();
        AppLogger.logDebug("NsDisGroupExit gid = " + groupId + " / uid = " + userId + " / hid = " + hostId);
        ObjectManager objectManager = m_service.getObjectManager();

        DiscussionGroup group = m_service.getObjectManager().getFriendSp(groupId);
        AppLogger.logDebug("NsDisGroupExit contain uid");

        // The group object is fetched before removeFriendSp runs, so its hash key is still
        // available for the recent entry and for the LoginRequest with sub-command 9. The stored
        // row is deleted last.
        if (objectManager.isLoginUser(userId)) {
            if (group.getMemberCount() > 0) {
                group.clearMembers();
            }

            objectManager.getRecentlyBG().removeRecent(group.getHashKey(), true);

            CreateGroupProcess p = CreateGroupProcess.ofSubCmdWithHashKey(5, ChatTarget.makeHashKey(2, groupId));
            m_service.sendPm(p);

            LoginRequest pe = LoginRequest.create(9);
            AppLogger.logDebug("xyz dis hk = " + group.getHashKey());
            pe.setHashKey(group.getHashKey());
            m_service.sendPm(pe);

            objectManager.removeFriendSp(groupId);
            objectManager.getGroupBG().removePendingJoin(groupId);
            objectManager.getGroupBG().notifyCoGroupList(2);
            m_service.getDataManager().getDisGroupDb().deleteGroup(groupId);
        } else {
            // The process with sub-command 4 is posted only if the user was a listed member. The
            // system message below is added either way.
            if (group.hasMember(userId)) {
                group.removeMember(userId);

                CreateGroupProcess p = CreateGroupProcess.ofSubCmdWithHashKey(4, ChatTarget.makeHashKey(2, groupId));
                p.setSingleHashKey(ChatTarget.makeHashKey(0, userId));
                m_service.sendPm(p);
            }

            // The message lists the exiting user as its only member. It is visible, marked read
            // and favorited, and stamped with the server timestamp as both client and server time.
            ChatMessage chatMsg = new ChatMessage(m_service);
            chatMsg.setSendId(m_service.getSessionState().msgKey);
            chatMsg.setChatType(2);
            chatMsg.setPeerId(groupId);
            chatMsg.setClientTime(timestamp);
            chatMsg.setTimestamp(timestamp);
            chatMsg.setSubType(2);
            chatMsg.setMediaType(5);
            chatMsg.setPayloadFromString(GroupSysMsgPacker.buildGroupMembersMsg(m_service, 2,
                    new int[]{userId}));
            chatMsg.setHidden(false);
            chatMsg.setRead(true);
            chatMsg.setDeleted(false);
            chatMsg.setFavorited(true);

            m_service.getChatMsgManager().receiveMsgNow(chatMsg);
        }
    }
}
