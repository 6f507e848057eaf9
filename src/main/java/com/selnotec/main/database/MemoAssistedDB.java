package com.selnotec.main.database;

/**
 * The memos shared to the user by others: memo id, owner and the memo's data.
 */
public class MemoAssistedDB extends DbBase {

	public MemoAssistedDB(CCDatabaseManager mgr) {
		super(mgr, "memo_assisted",
				"create table if not exists memo_assisted (memo_id integer primary key, owner_id integer, memo_data blob );",
				"replace into memo_assisted values (?,?,?)", 0, MemoAssistedDB.class.getName());
	}
}
