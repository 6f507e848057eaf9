/*
 * Persists discussion groups from ObjectManager in the disgroup table through DbBase. saveGroup
 * looks the group up by id and replaces its row, while loadGroups copies every stored row back
 * into the group object ObjectManager returns for each id. The name and last chat text pass
 * through ByteCodec encode on write and decode on read, so those two columns must be handled
 * together. Column indexes are static and are resolved on the first load per instance.
 */
package com.selnotec.main.database;

import android.database.Cursor;

import com.selnotec.main.misc.ByteCodec;
import com.selnotec.main.objects.DiscussionGroup;
import com.selnotec.main.objmgr.ObjectManager;

/**
 *  Discussion group database
 *
 */

public class DisGroupDb extends DbBase
{
	// ========
	// members
	// ========

	// create table sql
	private static final String createSql = "create table if not exists disgroup (id integer primary key, "
										+ "name nvarchar(256), "
			 							+ "lasttime integer, "
			 							+ "last_chat nvarchar(256), "
										+ "member_list blob, "
										+ "last_speaker_id integer, "
										+ "last_speaker_name nvarchar(256) );";

	/**
	 * replace into keeps one row per id; the seven placeholders follow the column order of
	 * createSql.
	 */
	private static final String insertSql2 = "replace into disgroup values "
										+ "(?,?,?,?,?,?,?)";

	// columns
	private static final String[] columns = new String[]{"id", "name",
								"lasttime", "last_chat", "member_list",
								"last_speaker_id", "last_speaker_name"};
	private static int idColumn				= 0;
	private static int nameColumn			= 0;
	private static int lasttimeColumn		= 0;
	private static int lastChatColumn		= 0;
	private static int memberListColumn	= 0;
	private static int lastSpeakerIdColumn			= 0;
	private static int lastSpeakerNameColumn		= 0;

	// ========
	// init and release
	// ========

	public DisGroupDb(CCDatabaseManager mgr)
	{
		// Version 0 with the class name as key: while no other number is stored under that key,
		// ensureTable does not drop this table.
		super(mgr, "disgroup", createSql, insertSql2, 0, DisGroupDb.class.getName());
	}

	// ========
	// public functions
	// ========

	//DATABASE_UPDATE
	public void saveGroup(ObjectManager objMgr, int disGroupID)
	{
		// The group is read from objMgr rather than passed in, so its current in-memory state is
		// what gets saved.
		DiscussionGroup disGroup = objMgr.getFriendSp(disGroupID);
		// member_list is bound to null, and the speaker name is stored without encoding, unlike
		// name and last_chat.
		Object[] paras = new Object[]{
			disGroup.getId(),
			ByteCodec.encode(disGroup.getName()),
			disGroup.getLastTime(),
			ByteCodec.encode(disGroup.getLastChat()),
			null,
			disGroup.getLastSpeakerId(),
			disGroup.getLastSpeakerName()
		};

		super.insert(paras);
	}

	public void loadGroups(ObjectManager objMgr)
	{
		DiscussionGroup disGroup;

		// cursor
		Cursor cursor = query("disgroup", columns);
		// Null covers both an empty table and a read error; objMgr is left unchanged in either
		// case.
		if (cursor == null)
		{
			return;
		}

		// fill group
		cursor.moveToFirst();

		// column indexes
		if (!isInitialized())
		{
			// Indexes are resolved after moveToFirst and before the loop; because the fields are
			// static, every instance reads rows through the same indexes.
			idColumn = cursor.getColumnIndex("id");
			nameColumn = cursor.getColumnIndex("name");
			lasttimeColumn = cursor.getColumnIndex("lasttime");
			lastChatColumn = cursor.getColumnIndex("last_chat");
			memberListColumn = cursor.getColumnIndex("member_list");
			lastSpeakerIdColumn = cursor.getColumnIndex("last_speaker_id");
			lastSpeakerNameColumn = cursor.getColumnIndex("last_speaker_name");
			markInitialized();
		}

		for (int i = 0; i < cursor.getCount(); i++)
		{
			int disGroupID = cursor.getInt(idColumn);

			disGroup = objMgr.getFriendSp(disGroupID);
			// The name is decoded on read because saveGroup encodes it; last_speaker_name below is
			// read as stored.
			disGroup.setName(ByteCodec.decode(cursor.getString(nameColumn)));

			disGroup.setLastTime(cursor.getInt(lasttimeColumn));
			disGroup.setLastChat(ByteCodec.decode(cursor.getString(lastChatColumn)));
			disGroup.setLastSpeakerId(cursor.getInt(lastSpeakerIdColumn));
			disGroup.setLastSpeakerName(cursor.getString(lastSpeakerNameColumn));

			cursor.moveToNext();
		}

		cursor.close();
	}

	//DATABASE_UPDATE
	public void deleteGroup(int disGroupID)
	{
		// write
		String sqlStr = "delete from disgroup where id == " + disGroupID;

		// transaction
		helper.beginTransaction(false);
		// The int id is concatenated directly, and the transaction is ended whether or not the
		// delete succeeds.
		execWrite(sqlStr, null);

		helper.endTransaction();
	}

	//DATABASE_UPDATE
	public void deleteAll()
	{
		// write
		String sqlStr = "delete from disgroup";

		// transaction
		helper.beginTransaction(true);
		// Unlike deleteGroup, this transaction is begun with true; the statement removes every row
		// but keeps the table.
		execWrite(sqlStr, null);

		helper.endTransaction();
	}
}
