/*
 * Keeps the close friend list for the UI, filled from command 55 replies: sub 2 replaces the list,
 * sub 4 merges added friends into it, and sub 3 drops one friend. Each change fires
 * "notify_close_friend_list" with whether the list is non-empty. Readers page through the list by
 * position with getCount and getFriend.
 */
package com.selnotec.main.objmgr.friend;

import android.os.Message;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.core.CmdListener;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.objmgr.list.ListenerHolder;
import com.selnotec.main.processPM.UserListMessage;
import com.selnotec.main.viewData.SettingItem;

public class CloseFriendList extends ListenerHolder {

	/**
	 * Keyed by uid and kept in arrival order, so a uid seen again updates its existing item in
	 * place instead of adding a second one.
	 */
	private HashList<Integer, SettingItem> closeFriends = new HashList<Integer, SettingItem>();
	
	public void register(final BaseActivity activity) {
		activity.registerHandler(55, new CmdListener() {
			@Override
			public void onMessage(Message msg) {
				UserListMessage r = UserListMessage.fromBundle(msg.getData());
				switch (r.getSubCMD()) {
				case 2:
					if (r.isState()) {
						// A full list reply replaces the old one, and clearing first drops friends
						// missing from the new reply. For example, a reply with 3 distinct uids
						// leaves 3 items and notifies true.
						closeFriends.clear();
						handleFriendList(r);
					} else {
						String desc = r.getDesc();
						activity.showMessage(desc);
					}
					break;
				case 4:
					if (r.isState()) {
						activity.showMessageRes(R.string.add_success);
						// Added friends are merged without clearing, so the entries already in the
						// list stay.
						handleFriendList(r);
					} else {
						String desc = r.getDesc();
						activity.showMessage(desc);
					}
					break;
				case 3:
					if (r.isState()) {
						activity.showMessageRes(R.string.remove_from_group_success);
						// 被移除好友的uid在第0项
						int uid = r.getUid(0);
						closeFriends.remove(Integer.valueOf(uid));
						notifyDataChanged("notify_close_friend_list", closeFriends.size() > 0);
					} else {
						String desc = r.getDesc();
						activity.showMessage(desc);
					}
					break;
				}
			}
		});
	}

	private void handleFriendList(UserListMessage r) {
		int count = r.getLength();
		for (int i = 0; i < count; i++) {
			SettingItem item = getOrCreateFriend(r.getUid(i));
			item.setLabel2(String.valueOf(r.getDigitId(i)));
			item.setLabel(r.getNick(i));
			item.setTitle(r.getIconId(i));
			item.setHeadUrl(r.getIconFile(i));
			item.setMemo(r.getIconFileUrl(i));
		}
		notifyDataChanged("notify_close_friend_list", closeFriends.size() > 0);
	}
	
	private SettingItem getOrCreateFriend(int fid) {
		SettingItem item = closeFriends.get(fid);
		if (item == null) {
			item = new SettingItem(fid);
			closeFriends.putLast(fid, item);
		}
		return item;
	}
	
	public int getCount() {
		return closeFriends.size();
	}
	
	public SettingItem getFriend(int index) {
		// A position past the end gives null instead of failing.
		if (index >= closeFriends.size()) {
			return null;
		}
		
		return closeFriends.getAt(index);
	}
	
	@Override
	public void release() {
		super.release();
		closeFriends.clear();
	}
	
}
