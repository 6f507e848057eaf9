/*
 * Holds a list of users under base command 55. Each user's fields go under a field name with the
 * position appended, such as "nick0" and "uid0", while "length" records how many positions there
 * are. A sender fills positions 0 to length-1 and sets the length, and a reader loops over
 * getLength positions. desc and state are single values for the whole message.
 */
package com.selnotec.main.processPM;

import android.os.Bundle;

public class UserListMessage extends TypedProcessMessage {

	public String getIconFileUrl(int i) {
		return m_bundle.getString("icon_file_url" + i);
	}

	public void setIconFileUrl(int i, String url) {
		m_bundle.putString("icon_file_url" + i, url);
	}

	public String getIconFile(int i) {
		return m_bundle.getString("icon_file" + i);
	}

	public void setIconFile(int i, String iconFile) {
		m_bundle.putString("icon_file" + i, iconFile);
	}

	public String getIconId(int i) {
		return m_bundle.getString("icon_id" + i);
	}

	public void setIconId(int i, String iconId) {
		m_bundle.putString("icon_id" + i, iconId);
	}

	public String getNick(int i) {
		return m_bundle.getString("nick" + i);
	}

	public void setNick(int i, String nick) {
		m_bundle.putString("nick" + i, nick);
	}

	public int getDigitId(int i) {
		return m_bundle.getInt("digit_id" + i);
	}

	public void setDigitId(int i, int id) {
		m_bundle.putInt("digit_id" + i, id);
	}
	
	public int getUid(int i) {
		return m_bundle.getInt("uid" + i);
	}

	public void setUid(int i, int uid) {
		m_bundle.putInt("uid" + i, uid);
	}

	/**
	 * 0 when unset, so a reader looping up to this count reads no entries.
	 */
	public int getLength() {
		return m_bundle.getInt("length");
	}

	/**
	 * Nothing ties this count to the stored entries, so it must match the positions actually
	 * filled.
	 */
	public void setLength(int i) {
		m_bundle.putInt("length", i);
	}

	public String getDesc() {
		return m_bundle.getString("desc");
	}

	public void setDesc(String desc) {
		m_bundle.putString("desc", desc);
	}

	public void setState(boolean state) {
		m_bundle.putBoolean("state", state);
	}

	public boolean isState() {
		return m_bundle.getBoolean("state");
	}

	private UserListMessage(int subCmd) {
		super(subCmd);
	}

	private UserListMessage(Bundle bundle) {
		super(bundle);
	}

	public static UserListMessage fromBundle(Bundle bundle) {
		return new UserListMessage(bundle);
	}
	
	/**
	 * Only this factory and fromBundle can create instances, because both constructors are
	 * private.
	 */
	public static UserListMessage create(int subCmd) {
		UserListMessage PM = new UserListMessage(55);
		PM.setSubCMD(subCmd);
		return PM;
	}
}
