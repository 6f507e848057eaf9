/*
 * Carries a group's details in a Bundle, mostly under short numeric string keys, with per-member
 * entries keyed by a prefix plus an index such as "22/" + i. fromGroupInfo copies one GroupDetail,
 * its member list and some account-manager state into a new packet. fromCurrent picks the group
 * from the session's msgKey, and sendCurrent and sendGroupInfo build the packet and hand it to the
 * service. A receiver rebuilds the packet with fromBundle and reads fields through the public
 * getters, most of which return 0, false or null for keys that were never written.
 */
package com.selnotec.main.processPM;

import android.os.Bundle;

import com.selnotec.main.core.CoService;
import com.selnotec.main.objects.GroupDetail;
import com.selnotec.main.objects.ItemData;
import com.selnotec.main.objmgr.GroupListManager;

import java.util.HashSet;
import java.util.LinkedList;

public class GroupInfoPacket extends ProcessPMBase{
	/**
	 * Scalar fields are written first, then the member loop fills the indexed keys. Whether
	 * members are filtered depends on allowSearch, which is decided from the group's sequence and
	 * verified flag before the loop starts.
	 */
	private static GroupInfoPacket fromGroupInfo(GroupDetail group,CoService chatService) {
		GroupListManager groupListMgr = chatService.getObjectManager().getAccountManager();
        GroupInfoPacket ret = GroupInfoPacket.create();
        ret.setPublic(group.getSubscribed());
        ret.setGroupName(group.getName());
        ret.setAnnouncement(group.getSignature());
        ret.setId(group.getId());
        ret.setOwnerName(group.getNickname());
        ret.setOwnerAccount(group.getAccountName());
        ret.setIcon(group.getAvatarPath());
        // The sort order comes from the account manager's selected group, not from the group being
        // packed.
        ret.setSortOrder(chatService.getObjectManager().getAccountManager().getSelectedGroup());
        ret.setTag(group.getDigitId());
        ret.setAutoJoin(groupListMgr.isSynced());
        ret.setRemark(group.getRemark());
        ret.setFlagByte(group.getRoleA());
        ret.setEnabled38(group.getRoleB()==1);
        ret.setEnabled39(group.getRoleC()==1);
        
    	// The cast keeps only the low 8 bits, so a sequence of 256 also counts as 0x00 and turns
    	// searching on.
    	byte searchFlag = (byte) group.getSequence();
		LinkedList<ItemData> userList = group.getItemList();
        // Searching is on only when the sequence byte is 0 and the group is not verified.
        boolean allowSearch = searchFlag == 0x00 && !group.getVerified();
        ret.setAllowSearch(allowSearch);
        int userNum = userList.size();
        final HashSet<Integer> QualifiedList = group.getMemberSet();
        
    	// friendNum is the compact index for members actually written; it falls behind i whenever
    	// a member is skipped.
    	int friendNum = 0;
    	for (int i=0;i<userNum;++i)
    	{
    		ItemData friend = userList.get(i);
    		if (allowSearch)
    		{
    			// In search mode every member's id is recorded under "46/" + i at its original
    			// position, before the member-set filter below drops anyone.
    			ret.setLevelEntry(i, friend.getItemId());
    		}
    		// when searching, only members in the member set are listed
    		if (allowSearch && !QualifiedList.contains(friend.getItemId()))
    		{
    			continue;
    		}
    		// Example: ids 5, 7 and 9 with member set {7} in search mode give "46/0".."46/2" = 5,
    		// 7, 9 and "47/" = 3, plus a single entry at index 0 with id 7 and "21/" = 1.
    		ret.setSubValue(friendNum, friend.getItemId());
            ret.setNameEntry(friendNum,friend.getInfoName());
            ret.setSeq(friendNum,friend.getInfoLevel());
            ret.setNameTextEntry(friendNum,friend.getInfoUrl());
			
            ret.setFlag(friendNum, friend.getInfoType());
            ret.setFlagAlt(friendNum, friend.getTypeFlag());
            ret.setFlagIndexed(friendNum, friend.getExtFlag());
            friendNum++;
    	}
    	if (allowSearch)
    	{
    		// The total is stored only in search mode, so outside it getLevel reads 0.
    		ret.setLevel(userNum);
    	}
        
        // Stores the number of written entries, which is the bound for reading the "22/", "23/",
        // "27/", "29/" and "33/" to "35/" keys; without search it equals the full member count.
        ret.setUnreadCount(friendNum);
        
        ret.setNotifyEnabled(group.getSilent());
        ret.setMuted(group.getPending());
        
        ret.setVerifyEnabled(group.getVerified());
        
        ret.setMemberCount(group.getLimit());
        
        ret.setGroupLevel(group.getPosition());
        // The list is cleared only after every entry has been written into the bundle.
        userList.clear();
        
        return ret;
	}
	
    /**
     * Returns null when msgKey is -1, meaning no group is selected, so callers must check the
     * result.
     */
    public static GroupInfoPacket fromCurrent(CoService chatService) {
    	GroupInfoPacket ret = null;
        int selectedGroup = chatService.getSessionState().msgKey;
        if (selectedGroup!=-1) {
            ret = fromGroupInfo(chatService.getObjectManager().loadLoginUser(selectedGroup), chatService);
        }

        return ret;
    }
    

    public static void sendCurrent(CoService chatService)
    {
    	GroupInfoPacket sp = GroupInfoPacket.fromCurrent(chatService);
        // Nothing is sent when fromCurrent returned null.
        if (sp!=null) {
        	chatService.sendPm(sp);
        }
    }
    
    public static void sendGroupInfo(GroupDetail group, CoService chatService)
    {
    	// fromGroupInfo always returns a packet, so no null check is needed here; this path sends
    	// with sendPmForced rather than sendPm.
    	GroupInfoPacket sp = GroupInfoPacket.fromGroupInfo(group, chatService);
    	chatService.sendPmForced(sp);
    }
    
	public static GroupInfoPacket create() {
		// Packets made by create carry command 0.
		return new GroupInfoPacket(0);
	}

	public static GroupInfoPacket fromBundle(Bundle b) {
		return new GroupInfoPacket(b);
	}

	private GroupInfoPacket(int cmd) {
		super(cmd);
	}

	public GroupInfoPacket(Bundle b) {
		super(b);
	}
	
	private void setGroupLevel(int groupLevel)
	{
		m_bundle.putInt("51/",groupLevel);
	}
	
	public int getGroupLevel()
	{
		return m_bundle.getInt("51/",0);
	}

	private void setGroupName(String groupName)
	{
		m_bundle.putString("1",groupName);
	}
	
	public String getGroupName()
	{
		return m_bundle.getString("1");
	}
	
	private void setNotifyEnabled(boolean notify)
	{
		m_bundle.putBoolean("40/",notify);
	}
	
	public boolean isNotifyEnabled()
	{
		// Reads false when never set, as do the other getters below that give no explicit default.
		return m_bundle.getBoolean("40/");
	}

   private void setVerifyEnabled(boolean verify)
   {
	   m_bundle.putBoolean("50/",verify);
   }
   
   public boolean isVerifyEnabled()
   {
	   return m_bundle.getBoolean("50/");
   }
	
	private void setMemberCount(int count)
	{
		m_bundle.putInt("49/",count);
	}
	
	public int getMemberCount()
	{
		return m_bundle.getInt("49/");
	}
	
	private void setMuted(boolean muted)
	{
		m_bundle.putBoolean("48/",muted);
	}
	
	public boolean isMuted()
	{
		return m_bundle.getBoolean("48/");
	}
	
	private void setLevel(int level)
	{
		m_bundle.putInt("47/",level);
	}
	
	public int getLevel()
	{
		return m_bundle.getInt("47/");
	}
	
	private void setLevelEntry(int index,int level)
	{
		// The index is appended to the "46/" prefix; these entries exist only in packets built in
		// search mode.
		m_bundle.putInt("46/" + index, level);
	}
	
	public int getLevelEntry(int index)
	{
		return m_bundle.getInt("46/" + index);
	}
	
	private void setAllowSearch(boolean allowSearch)
	{
		m_bundle.putBoolean("45/",allowSearch);
	}
	
	public boolean isAllowSearch()
	{
		return m_bundle.getBoolean("45/",false);
	}
	
	public void setPublic(boolean isPublic)
	{
		m_bundle.putBoolean("44/",isPublic);
	}
	
	public boolean isPublic()
	{
		return m_bundle.getBoolean("44/");
	}

	public void setAnnouncement(String announcement)
	{
		m_bundle.putString("2",announcement);
	}
	public String getAnnouncement()
	{
		return m_bundle.getString("2");
	}
	
	public void setDescription(String description)
	{
		m_bundle.putString("3",description);
	}
	public String getDescription()
	{
		return m_bundle.getString("3");
	}
	public void setJoinType(byte joinType)
	{
		m_bundle.putByte("17", joinType);
	}
	public byte getJoinType()
	{
		return m_bundle.getByte("17");
	}
	public void setWelcome(String welcome)
	{
		m_bundle.putString("16", welcome);
	}
	public String getWelcome()
	{
		return m_bundle.getString("16");
	}
	public void setStatus(byte status)
	{
		m_bundle.putByte("18", status);
	}
	public byte getStatus()
	{
		return m_bundle.getByte("18");
	}
	
	public void setRole(byte role)
	{
		m_bundle.putByte("19", role);
	}

	public void setCreateTime(long createTime)
	{
		m_bundle.putLong("41/", createTime);
	}
	public long getCreateTime()
	{
		return m_bundle.getLong("41/");
	}

	public byte getRole()
	{
		// Defaults to 1 when no role has been stored, unlike getJoinType and getStatus, which read
		// 0.
		return m_bundle.getByte("19", (byte)1);
	}
	
	private void setId(int id)
	{
		m_bundle.putInt("4", id);
	}
	
	public int getId()
	{
		return m_bundle.getInt("4");
	}
	
	private void setOwnerName(String ownerName)
	{
		m_bundle.putString("5", ownerName);
	}
	
	public String getOwnerName()
	{
		return m_bundle.getString("5");
	}

	private void setOwnerAccount(String account)
	{
		m_bundle.putString("6", account);
	}
	
	public String getOwnerAccount()
	{
		return m_bundle.getString("6");
	}
	
	private void setIcon(String icon)
	{
		m_bundle.putString("24/", icon);
	}
	
	public String getIcon()
	{
		return m_bundle.getString("24/");
	}
	
	private void setSortOrder(int sortOrder)
	{
		m_bundle.putInt("9",sortOrder);
	}
	
	public void setAvatar(String avatar)
	{
		m_bundle.putString("10",avatar);
	}
	
	public String getAvatar()
	{
		return m_bundle.getString("10");
	}
	
	public void setAutoJoin(boolean sync)
	{
		m_bundle.putBoolean("11",sync);
	}
	
	public boolean isAutoJoin()
	{
		return m_bundle.getBoolean("11", false);
	}
	
	public void setTag(String tag)
	{
		m_bundle.putString("12",tag);
	}
	
	public String getTag()
	{
		return m_bundle.getString("12");
	}
	
	private void setRemark(String remark)
	{
		m_bundle.putString("13", remark);
	}
	
	public String getRemark()
	{
		return m_bundle.getString("13");
	}
	
	public void setLimit(int limit)
	{
		m_bundle.putInt("14",limit);
	}
	
	public int getLimit()
	{
		return m_bundle.getInt("14", 0);
	}
	
	public void setLink(String link)
	{
		m_bundle.putString("42/",link);
	}
	
	public String getLink()
	{
		return m_bundle.getString("42/");
	}
	
	public void setRead(boolean read)
	{
		m_bundle.putBoolean("15",read);
	}
	
	public boolean isRead()
	{
		return m_bundle.getBoolean("15",false);
	}
	
	private void setUnreadCount(int unreadFriends)
	{
		m_bundle.putInt("21/", unreadFriends);
	}
	
	public int getUnreadCount()
	{
		// fromGroupInfo fills this with the number of member entries written, which is the count a
		// reader iterates over.
		return m_bundle.getInt("21/");
	}
	
	private void setSubValue(int index,int v)
	{
		m_bundle.putInt("22/" + index, v);
	}
	
	public int getSubValue(int index)
	{
		// An index that was never written reads as 0, so reading past getUnreadCount returns 0
		// instead of failing.
		return m_bundle.getInt("22/" + index);
	}
	
	private void setNameEntry(int index,String v)
	{
		m_bundle.putString("23/" + index, v);
	}
	
	public String getNameEntry(int index)
	{
		return m_bundle.getString("23/" + index);
	}
	
	public String getNameTextEntry(int index)
	{
		return m_bundle.getString("27/" + index);
	}
	
	private void setNameTextEntry(int index,String v)
	{
		m_bundle.putString("27/" + index, v);
	}
	
	public int getSeq(int index)
	{
		return m_bundle.getInt("29/" + index);
	}
	
	private void setSeq(int index,int v)
	{
		m_bundle.putInt("29/" + index, v);
	}
	
	private void setFlag(int index,byte v)
	{
		m_bundle.putByte("33/" + index, v);
	}
	
	public byte getFlag(int index)
	{
		return m_bundle.getByte("33/" + index,(byte)0);
	}
	
	private void setFlagAlt(int index,byte v)
	{
		m_bundle.putByte("34/" + index, v);
	}
	
	public byte getFlagAlt(int index)
	{
		return m_bundle.getByte("34/" + index,(byte)0);
	}
	
	public void setFlagIndexed(int index,byte v)
	{
		m_bundle.putByte("35/" + index, v);
	}
	
	public byte getFlagIndexed(int index)
	{
		return m_bundle.getByte("35/" + index);
	}

	/**
	 * fromGroupInfo fills this with the group's role A byte.
	 */
	public void setFlagByte(byte b)
	{
		m_bundle.putByte("36/", b);
	}
	
	public byte getFlagByte()
	{
		return m_bundle.getByte("36/");
	}
	
	public void setEnabled37(boolean e)
	{
		m_bundle.putBoolean("37/", e);
	}
	
	public boolean isEnabled37()
	{
		return m_bundle.getBoolean("37/",false);
	}
	
	/**
	 * fromGroupInfo sets this to true only when role B equals 1; key "39/" is set the same way
	 * from role C.
	 */
	public void setEnabled38(boolean e)
	{
		m_bundle.putBoolean("38/", e);
	}
	
	public boolean isEnabled38()
	{
		return m_bundle.getBoolean("38/",false);
	}
	
	public void setEnabled39(boolean e)
	{
		m_bundle.putBoolean("39/", e);
	}
	
	public boolean isEnabled39()
	{
		return m_bundle.getBoolean("39/",false);
	}
	
	/**
	 * fromGroupInfo never writes this key or "37/", so both read false unless a caller sets them.
	 */
	public void setEnabled43(boolean e)
	{
		m_bundle.putBoolean("43/", e);
	}
	
	public boolean isEnabled43()
	{
		return m_bundle.getBoolean("43/",false);
	}
}
