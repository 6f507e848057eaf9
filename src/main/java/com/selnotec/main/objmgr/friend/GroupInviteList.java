/*
 * Holds pending group invites keyed by message id, in load order. loadInvites replaces the whole
 * list from a reply, updateInvite changes one invite's type or removes it, and addInvite drops
 * one. These calls come from outside the class, since register attaches no handler.
 */
package com.selnotec.main.objmgr.friend;

import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.objmgr.list.ListenerHolder;
import com.selnotec.main.processPM.GroupInviteMessage;
import com.selnotec.main.viewData.ChatRoomInfo;

public class GroupInviteList extends ListenerHolder {
	
	private HashList<Integer, ChatRoomInfo> inviteList;
	
	public GroupInviteList() {
		inviteList = new HashList<Integer, ChatRoomInfo>();
	}
	
	public void addInvite(GroupInviteMessage msg) {
		int state = msg.getState();
		// Only state 0 has an effect: the invite at item 0 is dropped and a list change is fired.
		// Other states leave the list as it is.
		boolean isAdd = state == 0;
		if (isAdd) {
			int messageId = msg.getMessageId(0);
			inviteList.remove(messageId);
			notifyDataChanged("notify_group_invite_list", inviteList.size() > 0);
		}
	}
	
	public void updateInvite(GroupInviteMessage msg) {
		int state = msg.getState();
		int messageId = msg.getMessageId(0);
		int type = -1;
		boolean isRemove = false;
		// The state picks a new type: 0 gives 1, 2 gives 5 and 3 gives 4. State 1 removes the
		// invite without any notice, and other states do nothing.
		switch (state) {
		case 0:
			type = 1;
			break;
		case 1:
			isRemove = true;
			break;
		case 2:
			type = 5;
			break;
		case 3:
			type = 4;
			break;
		}
		if (isRemove) {
			inviteList.remove(messageId);
		}
		
		if (type != -1) {
			// The invite must already be listed. The notice carries its position, for example 2
			// for the third invite loaded.
			inviteList.get(messageId).setType(type);
			notifyWithCode("notify_group_invite_list", inviteList.indexOfKey(messageId));
		}
	}
	
	public void loadInvites(GroupInviteMessage msg) {
		int state = msg.getState();
		// The list is cleared before the state check, so a reply with a nonzero state leaves it
		// empty and notifies false.
		inviteList.clear();
		if (state == 0) {
			int count = msg.getLength();
			for (int i = 0; i < count; i++) {
				ChatRoomInfo info = new ChatRoomInfo();
				info.setId(msg.getMessageId(i));
				info.setType(msg.getInviteState(i));
				info.setStatus(msg.getUid(i));
				info.setRoomName(msg.getInviteNike(i));
				info.setCount(msg.getGroupId(i));
				info.setOwner(msg.getGroupName(i));
				info.setLevel(msg.getHostId(i));
				info.setNotice(msg.getHostNike(i));
				info.setFlags(msg.getDate(i));
				inviteList.putLast(info.getId(), info);
			}
			
		}
		notifyDataChanged("notify_group_invite_list", inviteList.size() > 0);
	}
	
	@Override
	public void release() {
		super.release();
		inviteList.clear();
	}
	
	
	
	public void register(BaseActivity activity) {
	}
	
	
	public ChatRoomInfo getInvite(int index) {
		return inviteList.getAt(index);
	}
	
	public ChatRoomInfo getInviteById(int messageId) {
		return inviteList.get(messageId);
	}
	
	public int getCount() {
		return inviteList.size();
	}
	
	public void removeInvite(int messageId) {
		inviteList.remove(messageId);
	}
	
	
}
