/*
 * Packs friend-group data into the inherited bundle, for a message built with id 3 and a
 * sub-command or rebuilt from a received bundle. Per-group values are stored under a key prefix
 * with the group position appended, so a sender fills positions and a reader asks for the same
 * positions. The member-id setters filter a FriendList through a FriendListBackground before
 * storing, and several array setters store nothing for empty input, so their getters return null.
 * Batch fid lists are flattened into a count key plus one key per index.
 */
package com.selnotec.main.processPM;

import android.os.Bundle;

import com.selnotec.main.objects.FriendEntry;
import com.selnotec.main.objects.FriendList;
import com.selnotec.main.objmgr.background.FriendListBackground;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class FriendSpMessage extends SpIdPM
{
	private FriendSpMessage(int pmID) {
		super(pmID);
	}

	private FriendSpMessage(Bundle bundle) {
		super(bundle);
	}

	public void setName(int nPos, String name) {
		// Each position gets its own key, e.g. position 2 is stored as "m_name2", so positions
		// never overwrite one another.
		m_bundle.putString("m_name" + nPos, name);
	}
	
	public String getName(int nPos) {
		return m_bundle.getString("m_name" + nPos);
	}
	
	public void setSpType(int nPos, int type) {
		m_bundle.putInt("m_spType" + nPos, type);
	}
	
	public int getSpType(int nPos) {
		return m_bundle.getInt("m_spType" + nPos);
	}

	/**
	 * Delegates with isNeedNormal true, so every key that is not an expanded group is kept.
	 */
	public void setMemberIds(FriendListBackground backGround, int nPos, FriendList list) {
		setMemberIds(backGround, nPos, list, true);
	}

	public void setMemberIds(FriendListBackground backGround, int nPos, FriendList list, boolean isNeedNormal) {
		// Keeps keys that are not expanded and, when isNeedNormal is false, only the collapsed
		// ones. If the list or the filtered result is empty nothing is written, and getMemberIds
		// then returns null for that position.
		int count = list.size();
		if(count == 0) {
			return;
		}
		ArrayList<Integer> ids = new ArrayList<>();
		for(int i = 0; i < count; i++) {
			int key = list.getMemberKeyAt(i);
			if(!backGround.isExpandedSp(key) && (isNeedNormal || backGround.isCollapsedSp(key))) {
				ids.add(key);
			}
		}
		if(ids.size() == 0) {
			return;
		}
		m_bundle.putIntegerArrayList("m_memberIDs" + nPos, ids);
	}
	
	public ArrayList<Integer> getMemberIds(int nPos) {
		return m_bundle.getIntegerArrayList("m_memberIDs" + nPos);
	}

	/**
	 * Unlike setMemberIds, this does not exclude expanded groups. An empty result still writes a
	 * zero-length array, so getOneSpMemberIds returns an empty array rather than null.
	 */
	public void setOneSpMemberIds(FriendListBackground backGround, FriendList list, boolean isNeedNormal) {
		int count = list.size();
		List<Integer> ids = new ArrayList<>();
		for(int i = 0; i < count; i++) {
			int key = list.getMemberKeyAt(i);
			if(isNeedNormal || backGround.isCollapsedSp(key)) {
				ids.add(key);
			}
		}
		// The result is unboxed into an int[] because the FriendEntry overload and
		// getOneSpMemberIds use the same int-array key.
		int[] x = new int[ids.size()];
		for(int i = 0; i < ids.size(); i++) {
			x[i] = ids.get(i);
		}
		m_bundle.putIntArray("m_memberIDsInOneSp", x);
	}

	/**
	 * Shares its key with the filtering overload. An empty list writes nothing, so any array
	 * stored earlier stays in place.
	 */
	public void setOneSpMemberIds(ArrayList<FriendEntry> ids) {
		int count = ids.size();
		if(count == 0) {
			return;
		}
		int[] x = new int[count];
		for(int i = 0; i < count; i++) {
			x[i] = ids.get(i).getId();
		}
		m_bundle.putIntArray("m_memberIDsInOneSp", x);
	}

	public int[] getOneSpMemberIds() {
		return m_bundle.getIntArray("m_memberIDsInOneSp");
	}

	public void setSpHashKey(String hashKey) {
		m_bundle.putString("m_sp_hashkey", hashKey);
	}
	
	public String getSpHashKey() {
		return m_bundle.getString("m_sp_hashkey");
	}
	
	public void setFriendId(int fid) {
		m_bundle.putInt("m_friId", fid);
	}
	
	public int getFriendId() {
		return m_bundle.getInt("m_friId");
	}
	
	public void setOneSpName(String name) {
		m_bundle.putString("m_one_sp_name", name);
	}
	
	public String getOneSpName() {
		return m_bundle.getString("m_one_sp_name");
	}
	
	public void setFoundSp(boolean on) {
		m_bundle.putBoolean("m_found_sp", on);
	}
	
	public boolean isFoundSp() {
		return m_bundle.getBoolean("m_found_sp");
	}

	public void setFriendChangeSpSuccess(boolean on) {
		m_bundle.putBoolean("m_is_friend_change_sp_success", on);
	}

	public boolean isFriendChangeSpSuccess() {
		return m_bundle.getBoolean("m_is_friend_change_sp_success");
	}
	
	/** 好友新的位置 */
	public void setFriendNewPosition(int position) {
		m_bundle.putInt("m_friNewPosition", position);
	}
	
	public int getFriendNewPosition() {
		return m_bundle.getInt("m_friNewPosition");
	}
	
	public void setFriendIsPush(byte isPush) {
		m_bundle.putByte("m_friendIsPush", isPush);
	}
	
	public byte getFriendIsPush() {
		return m_bundle.getByte("m_friendIsPush");
	}

	/** 批量修改Sp失败的个数 */
	public void setBatchChangeSpFailCount(int count) {
		m_bundle.putInt("batchChangeSpFailCount", count);
	}

	public int getBatchChangeSpFailCount() {
		return m_bundle.getInt("batchChangeSpFailCount");
	}

	/** 批量修改Sp的fid列表 */
	public void setBatchChangeSpFids(List<Integer> fids) {
		// Writes the count first, then one key per index; e.g. [7, 9] stores count 2,
		// "batchChangeSpFid0"=7 and "batchChangeSpFid1"=9.
		m_bundle.putInt("batchChangeSpFidCount", fids.size());
		for(int i = 0; i < fids.size(); i++) {
			m_bundle.putInt("batchChangeSpFid" + i, fids.get(i));
		}
	}

	public List<Integer> getBatchChangeSpFids() {
		List<Integer> ret = new LinkedList<>();
		// A count that was never set reads as 0, so the result is an empty list.
		int count = m_bundle.getInt("batchChangeSpFidCount");
		for(int i = 0; i < count; i++) {
			ret.add(m_bundle.getInt("batchChangeSpFid" + i));
		}
		return ret;
	}

	public void setModifyOneSpId(int id) {
		m_bundle.putInt("modify_one_sp_id", id);
	}

	public int getModifyOneSpId() {
		return m_bundle.getInt("modify_one_sp_id");
	}

	public void setModifyOneSpName(String name) {
		m_bundle.putString("modify_one_sp_name", name);
	}

	public String getModifyOneSpName() {
		return m_bundle.getString("modify_one_sp_name");
	}
	
	/**
	 * Ids here and positions in setFriendSpOrderPositions go into parallel int arrays. Empty input
	 * writes nothing, and the matching getter then returns null.
	 */
	public void setFriendSpOrderIds(ArrayList<Integer> ids) {
		int count = ids.size();
		if(count == 0) {
			return;
		}
		int[] x = new int[count];
		for(int i = 0; i < count; i++) {
			x[i] = ids.get(i);
		}
		m_bundle.putIntArray("m_friendSpOrderIds", x);
	}
	
	public int[] getFriendSpOrderIds() {
		return m_bundle.getIntArray("m_friendSpOrderIds");
	}
	
	public void setFriendSpOrderPositions(ArrayList<Integer> positions) {
		int count = positions.size();
		if(count == 0) {
			return;
		}
		int[] x = new int[count];
		for(int i = 0; i < count; i++) {
			x[i] = positions.get(i);
		}
		m_bundle.putIntArray("m_friendSpOrderPositions", x);
	}
	
	public int[] getFriendSpOrderPositions() {
		return m_bundle.getIntArray("m_friendSpOrderPositions");
	}

	public static FriendSpMessage createWithSubCmd(int subCmd) {
		// Every instance made here carries message id 3 together with the given sub-command.
		FriendSpMessage msg = new FriendSpMessage(3);
		msg.setSubCMD(subCmd);
		return msg;
	}

	public static FriendSpMessage fromBundle(Bundle bundle) {
		return new FriendSpMessage(bundle);
	}
}
