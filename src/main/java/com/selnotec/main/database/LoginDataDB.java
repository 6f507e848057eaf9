package com.selnotec.main.database;

import android.database.Cursor;

import com.selnotec.main.core.CoService;
import com.selnotec.main.objmgr.LsParser;

/**
 * What the last login told about the session, kept for an offline start: the user id, the group
 * byte of the login reply, the debug flag and the commercial-visitor flag. One row.
 */
public class LoginDataDB extends DbBase {

	private static final String[] columns = new String[]{"uid", "group_id", "debug", "visitor"};

	public LoginDataDB(CCDatabaseManager mgr) {
		super(mgr, "login_data",
				"create table if not exists login_data (id integer primary key, uid integer, group_id integer, debug integer, visitor integer );",
				"replace into login_data values (0,?,?,?,?)", 0, LoginDataDB.class.getName());
	}

	public void saveLoginUser(CoService service) {
		LsParser session = service.getSessionState();
		super.insert(new Object[]{session.msgKey, session.groupId, session.debug ? 1 : 0, session.isValid ? 1 : 0});
	}

	public void loadLoginUser(CoService service) {
		Cursor cursor = query("login_data", columns);
		if (cursor == null) {
			return;
		}
		cursor.moveToFirst();
		LsParser session = service.getSessionState();
		if (session.msgKey == -1) {
			session.setMsgKeyIndex(cursor.getInt(cursor.getColumnIndex("uid")));
		}
		session.groupId = cursor.getInt(cursor.getColumnIndex("group_id"));
		session.debug = cursor.getInt(cursor.getColumnIndex("debug")) == 1;
		session.isValid = cursor.getInt(cursor.getColumnIndex("visitor")) == 1;
		cursor.close();
	}
}
