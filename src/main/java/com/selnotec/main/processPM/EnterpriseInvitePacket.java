/*
 * Wraps a Bundle as command 30 with a caller-chosen sub-command, and stores an enterprise id,
 * per-index staff invite flags and a two-level table of URL keys. Indexed values go under string
 * keys built from a prefix plus an index. Packets are built by the factories or rebuilt from a
 * received Bundle, and each getter reads back the key its setter wrote.
 */
package com.selnotec.main.processPM;

import android.os.Bundle;

public class EnterpriseInvitePacket extends TypedProcessMessage {

	public static EnterpriseInvitePacket createWithMessage(int cmd,
			String promptText) {
		// The prompt text goes under "m_hk" through setHashKey; create skips this step and sets
		// only the sub-command.
		EnterpriseInvitePacket ret = new EnterpriseInvitePacket(30);
		ret.setSubCMD(cmd);
		ret.setHashKey(promptText);
		return ret;
	}

	public static EnterpriseInvitePacket create(int cmd) {
		EnterpriseInvitePacket ret = new EnterpriseInvitePacket(30);
		ret.setSubCMD(cmd);
		return ret;
	}

	public static EnterpriseInvitePacket fromBundle(Bundle b) {
		return new EnterpriseInvitePacket(b);
	}

	private EnterpriseInvitePacket(int cmd) {
		super(cmd);
	}

	public EnterpriseInvitePacket(Bundle b) {
		super(b);

	}

	private void setHashKey(String account) {
		m_bundle.putString("m_hk", account);
	}

	public void setEnterpriseId(int enterpriseId) {
		m_bundle.putInt("enterprise_id", enterpriseId);
	}

	public int getEnterpriseId() {
		// Returns 2, not 0, when no enterprise id has been stored.
		return m_bundle.getInt("enterprise_id", 0x00000002);
	}

	public void setStaffInvite(int index, boolean isInvite) {
		// The key is the prefix plus the index, so index 3 is stored as "staff_invite3"; an index
		// that was never set reads back as false.
		m_bundle.putBoolean("staff_invite" + index, isInvite);
	}

	public boolean isStaffInvite(int index) {
		return m_bundle.getBoolean("staff_invite" + index, false);
	}
	
	/**
	 * The count is stored on its own key; nothing here ties it to how many urlKey entries were
	 * written, so it must be set to match them.
	 */
	public void setUrlKeySize(int urlKeySize){
		m_bundle.putInt("urlKeySize",urlKeySize);
	}
	
	public int getUrlKeySize(){
		return m_bundle.getInt("urlKeySize",0);
	}

	public void setUrlKey(int index,String urlKey){
		m_bundle.putString("urlKey"+index,urlKey);
	}
	
	public String getUrlKey(int index){
		return m_bundle.getString("urlKey"+index);
	}
	
	public void setUrlKeySizePerKey(int index,int urlKeySize){
		m_bundle.putInt("urlKeySizePerKey"+index,urlKeySize);
	}
	
	public int getUrlKeySizePerKey(int index){
		return m_bundle.getInt("urlKeySizePerKey"+index,0);
	}
	
	public void setUrlPerKey(int indexKey,int indexPerKey,String key){
		// The slash keeps the two indices apart: (1, 12) gives "urlPerKey1/12" and (11, 2) gives
		// "urlPerKey11/2", which would both be "urlPerKey112" without it.
		m_bundle.putString("urlPerKey"+indexKey+"/"+indexPerKey,key);
	}
	
	public String getUrlPerKey(int indexKey,int indexPerKey){
		return m_bundle.getString("urlPerKey"+indexKey+"/"+indexPerKey);
	}

}
