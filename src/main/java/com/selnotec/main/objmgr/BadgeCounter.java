/*
 * Tracks, per login, how far three reminder kinds (types 5, 6 and 7) have got, reading and writing
 * the counts through VersionControlPrefs for that login. needsReminder and setCount do nothing
 * useful until load has run. reset forgets the login, so the next load reads the counts again.
 */
package com.selnotec.main.objmgr;

import android.content.Context;
import android.text.TextUtils;

import com.selnotec.main.environment.VersionControlPrefs;

public class BadgeCounter{

	private int count5 = 0;
	private int count6 = 0;
	private int count7 = 0;
	private boolean loaded = false;
	private String currentKey = null;

	public BadgeCounter(Context context) {
		VersionControlPrefs.forApp(context);
	}

	public void load(Context context, String login) {
		if (context == null) {
			return;
		}
		if (TextUtils.isEmpty(login)) {
			return;
		}
		// When the login is the same as last time, the in-memory counts are kept and the
		// preferences are not read again.
		if (login.equals(currentKey)) {
			return;
		}
		currentKey = login;
		VersionControlPrefs settings = VersionControlPrefs.forKey(context, login);
		count5 = settings.getMemoDialog();
		count6 = settings.getConferenceBubble();
		count7 = settings.getAttendanceManage();
		loaded = true;
	}

	/**
	 * Type 5 reminds until its count reaches 1, type 6 until 2 and type 7 until 5. Any other type,
	 * or a counter not yet loaded, gives false.
	 */
	public boolean needsReminder(int type) {
		switch (type) {
			case 5:
				return loaded && 1 > count5;
			case 6:
				return loaded && 2 > count6;
			case 7:
				return loaded && 5 > count7;
		}
		return false;
	}

	/**
	 * Sets the count straight to its threshold and saves it, so needsReminder then returns false.
	 * For example, count6 goes from 0 to 2.
	 */
	public void setCount(Context context, int type) {
		if (context == null) {
			return;
		}

		switch (type) {
			case 5:
				if (count5 != 1 && loaded) {
					count5 = 1;
					VersionControlPrefs.forKey(context, currentKey).setMemoDialog(count5);
				}
				break;
			case 6:
				if (count6 != 2 && loaded) {
					count6 = 2;
					VersionControlPrefs.forKey(context, currentKey).setConferenceBubble(count6);
				}
				break;
			case 7:
				if (count7 != 5 && loaded) {
					count7 = 5;
					VersionControlPrefs.forKey(context, currentKey).setAttendanceManage(count7);
				}
				break;
		}
	}

	public void reset() {
		currentKey = null;
		loaded = false;
		count5 = 0;
		count6 = 0;
		count7 = 0;
	}

}
