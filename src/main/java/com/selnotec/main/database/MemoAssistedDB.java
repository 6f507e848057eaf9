package com.selnotec.main.database;

import android.database.Cursor;

/**
 * The memo list's sort rule, one row per user id.
 */
public class MemoAssistedDB extends DbBase {

	public MemoAssistedDB(CCDatabaseManager mgr) {
		super(mgr, "memo_assisted",
				"create table if not exists memo_assisted (owner_id integer primary key, sort_rule integer );",
				"replace into memo_assisted values (?,?)", 1, MemoAssistedDB.class.getName());
	}

	public void saveSortRule(int uid, int rule) {
		insert(new Object[]{uid, rule});
	}

	/**
	 * 0 when the user has saved no rule.
	 */
	public int loadSortRule(int uid) {
		Cursor cursor = queryTable("memo_assisted", new String[]{"sort_rule"}, "owner_id = ?", new String[]{String.valueOf(uid)});
		if (cursor == null) {
			return 0;
		}
		cursor.moveToFirst();
		int rule = cursor.getInt(0);
		cursor.close();
		return rule;
	}
}
