package com.selnotec.main.database;

import android.database.Cursor;
import android.text.TextUtils;

import com.selnotec.main.misc.ByteCodec;
import com.selnotec.main.objects.FriendList;
import com.selnotec.main.objmgr.ObjectManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's friend groups (type 100): name, status and the member ids, written as
 * comma-separated text.
 */
public class FriendSpDB extends DbBase {

	private static final String createSql = "create table if not exists friendsp (id integer primary key, "
			+ "name nvarchar(256), status integer, members text );";

	private static final String insertSql = "replace into friendsp values (?,?,?,?)";

	private static final String[] columns = new String[]{"id", "name", "status", "members"};

	public FriendSpDB(CCDatabaseManager mgr) {
		super(mgr, "friendsp", createSql, insertSql, 0, FriendSpDB.class.getName());
	}

	public void saveFriendSp(ObjectManager objMgr, int id) {
		FriendList sp = objMgr.getFriend(id);
		super.insert(new Object[]{sp.getId(), ByteCodec.encode(sp.getName()), sp.getStatus(),
				TextUtils.join(",", sp.getMemberIds())});
	}

	public void loadFriendSps(ObjectManager objMgr) {
		Cursor cursor = query("friendsp", columns);
		if (cursor == null) {
			return;
		}
		int idIndex = cursor.getColumnIndex("id");
		int nameIndex = cursor.getColumnIndex("name");
		int statusIndex = cursor.getColumnIndex("status");
		int membersIndex = cursor.getColumnIndex("members");
		cursor.moveToFirst();
		for (int i = 0; i < cursor.getCount(); i++) {
			FriendList sp = objMgr.getFriend(cursor.getInt(idIndex));
			sp.setName(ByteCodec.decode(cursor.getString(nameIndex)));
			sp.setStatus(cursor.getInt(statusIndex));
			List<Integer> ids = new ArrayList<>();
			String members = cursor.getString(membersIndex);
			if (!TextUtils.isEmpty(members)) {
				for (String member : members.split(",")) {
					ids.add(Integer.parseInt(member));
				}
			}
			sp.loadMembers(ids);
			cursor.moveToNext();
		}
		cursor.close();
	}

	public void deleteById(int id) {
		execWrite("delete from friendsp where id == ?", new Object[]{id});
	}
}
