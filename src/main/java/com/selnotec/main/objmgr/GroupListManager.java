/*
 * Keeps the ordered list of group ids shown to the user, along with counters and flags that other
 * code sets and reads. Groups enter through addGroup, which checks each group's level through the
 * object manager, or through fromBytes. toBytes packs the list together with the current levels
 * for storage. reset clears the counters, the list and both flags but keeps groupIndex and
 * selectedGroup.
 */
package com.selnotec.main.objmgr;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HexCodec;
import com.selnotec.main.misc.UniqueList;
import com.selnotec.main.objects.DepartMember;

public class GroupListManager {

	private CoService coService = null;
	private int groupIndex = 0;
	private int memberCount = 0;
	private int adminCount = 0;
	private int unreadCount = 0;
	private int mutedCount = 0;
	private int newCount = 0;
	private int typeCount = 0;
	private int lastIndex = 0;
	private UniqueList<Integer> groupIds = null;
	private int selectedGroup = 0;
	private boolean isLoaded = false;
	private boolean isSynced = false;

	public GroupListManager(CoService coService) {
		this.coService = coService;
		groupIds = new UniqueList<Integer>();
	}

	public void reset() {
		memberCount = 0;
		adminCount = 0;
		unreadCount = 0;
		mutedCount = 0;
		newCount = 0;
		typeCount = 0;
		lastIndex = 0;
		groupIds.clear();
		isLoaded = false;
		isSynced = false;
	}

	public void setMemberCount(int count) {
		memberCount = count;
	}

	public int getMemberCount() {
		return memberCount;
	}

	public void setGroupIndex(int groupIndex) {
		this.groupIndex = groupIndex;
	}

	public int getGroupIndex() {
		return groupIndex;
	}

	public void setAdminCount(int adminCount) {
		this.adminCount = adminCount;
	}

	public int getAdminCount() {
		return adminCount;
	}

	public void setUnreadCount(int unreadCount) {
		this.unreadCount = unreadCount;
	}

	public int getUnreadCount() {
		return unreadCount;
	}

	public void setMutedCount(int mutedCount) {
		this.mutedCount = mutedCount;
	}

	public void setLoaded(boolean value) {
		isLoaded = value;
	}

	public boolean isLoaded() {
		return isLoaded;
	}

	public void setNewCount(int newCount) {
		this.newCount = newCount;
	}

	public int getMutedCount() {
		return mutedCount;
	}

	public void setTypeCount(int count) {
		typeCount = count;
	}

	public int getNewCount() {
		return newCount;
	}

	public void setLastIndex(int lastIndex) {
		this.lastIndex = lastIndex;
	}

	public int getTypeCount() {
		return typeCount;
	}

	public int getGroupIdAt(int index) {
		return groupIds.get(index);
	}

	public int getLastIndex() {
		return lastIndex;
	}

	public void addGroup(int groupId) {
		// The level comes from the group's record in the object manager. Only levels 0, 1 and 2
		// are kept; a group at any other level is dropped without notice.
		byte level = DepartMember.fromProtocolType(coService.getObjectManager().getCoGroup(groupId).getLevel());
		if (level < 0 || level > 2) {
			return;
		}
		groupIds.add(groupId);
	}

	public void refresh() {
		// Runs only while isLoaded is false, and unreadCount and adminCount are zeroed before the
		// reload.
		if (!isLoaded) {
			unreadCount = 0;
			adminCount = 0;
			// The co-groups are read again from their table.
			coService.getDataManager().getCogroupDb().loadCogroups(coService.getObjectManager());
		}
	}

	public void removeGroupsOfType(int type) {
		ObjectManager objMgr = coService.getObjectManager();
		for (Integer groupId : groupIds.toList()) {
			// Converts each group's level the same way addGroup does and removes the ids whose
			// level equals type.
			if (DepartMember.fromProtocolType(objMgr.getCoGroup(groupId).getLevel()) == type) {
				groupIds.remove(groupId);
			}
		}
	}

	public boolean containsGroup(int groupId) {
		return this.groupIds.contains(groupId);
	}

	public void setSynced(boolean value) {
		isSynced = value;
	}

	// each record is a 4-byte group id followed by a 1-byte level
	public byte[] toBytes() {
		// Example: ids 7 and 9 give 10 bytes, with id 9's four bytes at offsets 5 to 8 and its
		// level at offset 9. An empty list returns null rather than an empty array.
		int count = groupIds.size();
		if (count > 0) {
			byte[] bytes = new byte[count * 5];
			for (int i = 0; i < count; ++i) {
				int groupId = groupIds.get(i);
				DepartMember departMember = coService.getObjectManager().getCoGroup(groupId);
				byte[] tmp = HexCodec.intToBytes(groupId);
				System.arraycopy(tmp, 0, bytes, i * 5, 4);
				bytes[i * 5 + 4] = DepartMember.fromProtocolType(departMember.getLevel());
			}
			return bytes;
		}
		return null;
	}

	public void fromBytes(byte[] bytes) {
		// Each record's level byte is skipped, so only the ids are restored. A null array, or a
		// length that isn't a multiple of 5 such as 7, is logged and leaves the current list
		// unchanged.
		if (bytes != null && bytes.length % 5 == 0) {
			groupIds.clear();
			byte[] tmp = new byte[4];
			int count = bytes.length / 5;
			for (int i = 0; i < count; ++i) {
				System.arraycopy(bytes, i * 5, tmp, 0, 4);
				int groupId = HexCodec.bytesToInt(tmp);
				groupIds.add(groupId);
			}
			return;
		}
		AppLogger.logError("非访客身份的企业群列表初始化错误");
	}

	public void setSelectedGroup(int groupId) {
		selectedGroup = groupId;
	}

	public int getSelectedGroup() {
		return selectedGroup;
	}

	public boolean isSynced() {
		return isSynced;
	}

	public void clearGroups() {
		groupIds.clear();
	}

	public int size() {
		return groupIds.size();
	}

}
