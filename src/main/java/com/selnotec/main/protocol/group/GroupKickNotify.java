/*
 * Handles the 0x36e notice that members were removed from a discussion group. It reads the group
 * id and the removed user ids, checking each one against the session's msgKey. If the current user
 * is among them, the group is torn down locally (members, recent entry, manager entries, pending
 * join, database row) and listeners are notified. Otherwise each listed id still in the group is
 * removed with a per-member notice, and a system chat message listing all the ids is delivered.
 */
package com.selnotec.main.protocol.group;

import com.selnotec.main.chatMsg.ChatMessage;
import com.selnotec.main.chatMsg.MessageQueue;
import com.selnotec.main.chatMsg.packer.GroupSysMsgPacker;
import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.objects.DiscussionGroup;
import com.selnotec.main.objmgr.ObjectManager;
import com.selnotec.main.processPM.CreateGroupProcess;
import com.selnotec.main.processPM.LoginRequest;
import com.selnotec.main.protocol.BaseProtocol;

public class GroupKickNotify extends BaseProtocol {
    public GroupKickNotify(CoService service) {
        super(0x36e, service);
    }
    @Override
    public boolean onSend(WriteBuffer wb) {
        return false;
    }
    @Override
    public void onRespond(ReadBuffer rb) {
		int gid = rb.readInt();
		int action_cnt = rb.readShort();
        // The ids are kept in an array because the else branch walks them again and passes all of
        // them to the system message.
        int[] action_ids = new int[action_cnt];
		ObjectManager manager = m_service.getObjectManager();
		DiscussionGroup group = m_service.getObjectManager().getFriendSp(gid);
        boolean is_remove_me = false;
        for (int i = 0; i < action_cnt; ++i) {
            action_ids[i] = rb.readInt();
            if (action_ids[i] == m_service.getSessionState().msgKey)  {is_remove_me = true;}
        }
		rb.readInt();// skipped field

		// This time is used as both the client time and the timestamp of the system message.
		int time = rb.readInt();
		if (is_remove_me) {
            if (group.getMemberCount() > 0) group.clearMembers();
            // The group's hash key is read here and for the LoginRequest while the group object is
            // still held, before removeFriendSp drops it from the manager.
            manager.getRecentlyBG().removeRecent(group.getHashKey(), true);
			// Sub 5 is keyed by the group hash key of kind 2.
			CreateGroupProcess pm = CreateGroupProcess.ofSubCmdWithHashKey(5, ChatTarget.makeHashKey(2, gid));
            m_service.sendPm(pm);
			LoginRequest request = LoginRequest.create(9);
			request.setHashKey(group.getHashKey());
			m_service.sendPm(request);
            manager.removeFriendSp(gid);
            manager.getGroupBG().removePendingJoin(gid);
			manager.getGroupBG().notifyCoGroupList(2);
            m_service.getDataManager().getDisGroupDb().deleteGroup(gid);
		} else {
            for (int i = 0; i < action_cnt; i++) {
                int uid = action_ids[i];
                if (group.hasMember(uid)) {
                    group.removeMember(uid);
                    // One CreateGroupProcess sub 4 is sent per removed member, keyed by the group
                    // hash key (kind 2) and the member's own key (kind 0). Ids not in the group
                    // produce no notice.
                    CreateGroupProcess pm = CreateGroupProcess.ofSubCmdWithHashKey(4, ChatTarget.makeHashKey(2, gid));
                    pm.setSingleHashKey(ChatTarget.makeHashKey(0, uid));
                    m_service.sendPm(pm);
                }
            }

            // The message is always delivered, sent as the current user, even when none of the
            // listed ids were members.
            ChatMessage message = new ChatMessage(m_service);
            message.setSendId(m_service.getSessionState().msgKey);
            message.setChatType(2);
            message.setPeerId(gid);
            message.setClientTime(time);
            message.setTimestamp(time);
            message.setSubType(2);
            message.setMediaType(5);
            message.setPayloadFromString(GroupSysMsgPacker.buildGroupMembersMsg(m_service, 2, action_ids));
            message.setHidden(false);
            message.setRead(true);
            message.setDeleted(false);
            message.setFavorited(true);
            m_service.getChatMsgManager().receiveMsgNow(message);
		}
    }
}
