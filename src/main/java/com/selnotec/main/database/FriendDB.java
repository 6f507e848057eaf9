package com.selnotec.main.database;

import android.database.Cursor;

import com.selnotec.main.misc.ByteCodec;
import com.selnotec.main.objects.FriendEntry;
import com.selnotec.main.objmgr.ObjectManager;

/**
 * The contacts (type 0 accounts) the user knows, one row per account: name, remark and signature
 * (through ByteCodec), the avatar's file name, group type, level, sort key, status and the friend
 * and blocked flags.
 */
public class FriendDB extends DbBase {

	private static final String createSql = "create table if not exists friend (id integer primary key, "
			+ "name nvarchar(256), remark nvarchar(256), signature nvarchar(256), thumb nvarchar(256), "
			+ "group_type integer, level integer, sort_key integer, status integer, is_friend integer, "
			+ "is_blocked integer );";

	private static final String insertSql = "replace into friend values (?,?,?,?,?,?,?,?,?,?,?)";

	private static final String[] columns = new String[]{"id", "name", "remark", "signature",
			"thumb", "group_type", "level", "sort_key", "status", "is_friend", "is_blocked"};

	public FriendDB(CCDatabaseManager mgr) {
		super(mgr, "friend", createSql, insertSql, 0, FriendDB.class.getName());
	}

	public void saveFriend(ObjectManager objMgr, int id) {
		FriendEntry friend = objMgr.getAccount(id);
		super.insert(new Object[]{
				friend.getId(),
				ByteCodec.encode(friend.getName()),
				ByteCodec.encode(friend.getRemark()),
				ByteCodec.encode(friend.getSignature()),
				friend.getThumbName(),
				friend.getGroupType(),
				friend.getLevel(),
				friend.getSortKey(),
				friend.getStatus(),
				friend.isFriend() ? 1 : 0,
				friend.isBlocked() ? 1 : 0
		});
	}

	public void loadFriends(ObjectManager objMgr) {
		Cursor cursor = query("friend", columns);
		if (cursor == null) {
			return;
		}
		int[] col = new int[columns.length];
		for (int i = 0; i < columns.length; i++) {
			col[i] = cursor.getColumnIndex(columns[i]);
		}
		cursor.moveToFirst();
		for (int i = 0; i < cursor.getCount(); i++) {
			FriendEntry friend = objMgr.getAccount(cursor.getInt(col[0]));
			friend.setName(ByteCodec.decode(cursor.getString(col[1])));
			friend.setRemark(ByteCodec.decode(cursor.getString(col[2])));
			friend.setSignature(ByteCodec.decode(cursor.getString(col[3])));
			friend.setThumbName(cursor.getString(col[4]));
			friend.setGroupType(cursor.getInt(col[5]));
			friend.setLevel(cursor.getInt(col[6]));
			friend.setSortKey(cursor.getInt(col[7]));
			friend.setStatus(cursor.getInt(col[8]));
			friend.setFriend(cursor.getInt(col[9]) == 1);
			friend.setBlocked(cursor.getInt(col[10]) == 1);
			cursor.moveToNext();
		}
		cursor.close();
	}
}
