/*
 * Stores department tree nodes from ObjectManager in the cogroup table and rebuilds them from it.
 * saveCogroup writes one row per id with replace semantics. loadCogroups walks all rows, fills the
 * matching DepartMember and links each node to its parent. Column positions are read once into
 * static fields, guarded by DbBase's initialized flag, so all instances share them.
 */
package com.selnotec.main.database;

import android.database.Cursor;

import com.selnotec.main.misc.ByteCodec;
import com.selnotec.main.objects.DepartMember;
import com.selnotec.main.objmgr.ObjectManager;

/**
 * a class provides operations of cogroup table of the database including insert and query the table.
 */
public class CogroupTable extends DbBase {
	/**
	 * The order must match the 13 placeholders of the insert statement and the column order of the
	 * create statement.
	 */
	private static final String[] COLUMNS = new String[]{"id", "name", "lasttime", "parent_id",
		"note", "last_chat", "user_rank", "member_list", "is_expand", "sort_index",
		"last_speaker_id", "last_speaker_name", "enterprise_id"};
	
	/**
	 * Static fields filled on the first load and reused by every later load.
	 */
	private static int idIndex;
	private static int nameIndex;
	private static int lastTimeIndex;
	private static int parentIdIndex;
	private static int noteIndex;
	private static int lastChatIndex;
	private static int userRankIndex;
	private static int memberListIndex;
	private static int isExpandIndex;
	private static int sortIndexIndex;
	private static int lastSpeakerIdIndex;
	private static int lastSpeakerNameIndex;
	private static int enterpriseIdIndex;
	
	/**
	 * constructor
	 */
	public CogroupTable(CCDatabaseManager helper) {
		// Passes version 2 to DbBase together with the table name and the create and insert
		// statements.
		super(
			helper,
			"cogroup",
			// create
			"create table if not exists cogroup (id integer primary key, name nvarchar(256), lasttime integer, parent_id integer, note nvarchar(256), last_chat nvarchar(256), user_rank integer, member_list blob,is_expand integer,sort_index integer, last_speaker_id integer, last_speaker_name nvarchar(256), enterprise_id integer );",
			// insert
			"replace into cogroup values (?,?,?,?,?,?,?,?,?,?,?,?,?)",
			2,
			CogroupTable.class.getName()
		);
	}	
	
	/**
	 * insert the cogroup with the given id into the cogroup table
	 * @param id: the id of the cogroup to be inserted.
	 */
	public void saveCogroup(ObjectManager objectManager, int id) {
		DepartMember department = objectManager.getCoGroup(id);
		
		// Values are positional. parent_id holds getSiblingId(), note holds getSearchKey(),
		// user_rank holds getLevel(), is_expand holds getSubtreeSize() and sort_index holds
		// getTreeRank(). enterprise_id holds what clearUnreadCount() returns. Because id is the
		// primary key, saving the same id again replaces the earlier row.
		super.insert(new Object[] {
			department.getId(),
			ByteCodec.encode(department.getName()),
			department.getLastTime(),
			department.getSiblingId(),
			department.getSearchKey(),
			ByteCodec.encode(department.getLastChat()),
			department.getLevel(),
			department.getRawBytes(),
			department.getSubtreeSize(),
			department.getTreeRank(),
			department.getLastSpeakerId(),
			department.getLastSpeakerName(),
			department.clearUnreadCount()
		});
	}
	
	/**
	 * 从数据库中依次读取部门数据
	 */
	public void loadCogroups(ObjectManager objectManager) {
		Cursor cursor = query("cogroup", COLUMNS);
		if (cursor == null) {
			return;
		}
		
		// With zero rows, getCount() is 0 and the loop below reads nothing.
		cursor.moveToFirst();
		
		if (!isInitialized()) {
			idIndex = cursor.getColumnIndex("id");
			nameIndex = cursor.getColumnIndex("name");
			lastTimeIndex = cursor.getColumnIndex("lasttime");
			parentIdIndex = cursor.getColumnIndex("parent_id");
			noteIndex = cursor.getColumnIndex("note");
			lastChatIndex = cursor.getColumnIndex("last_chat");
			userRankIndex = cursor.getColumnIndex("user_rank");
			memberListIndex = cursor.getColumnIndex("member_list");
			isExpandIndex = cursor.getColumnIndex("is_expand");
			sortIndexIndex = cursor.getColumnIndex("sort_index");
			lastSpeakerIdIndex = cursor.getColumnIndex("last_speaker_id");
			lastSpeakerNameIndex = cursor.getColumnIndex("last_speaker_name");
			enterpriseIdIndex = cursor.getColumnIndex("enterprise_id");
			
			markInitialized();
		}
		
		
		for (int i = 0; i < cursor.getCount(); i++) {
			int id = cursor.getInt(idIndex);
			
			DepartMember department = objectManager.getCoGroup(id);
			department.setName(ByteCodec.decode(cursor.getString(nameIndex)));
			department.setLastTime(cursor.getInt(lastTimeIndex));
			int parentId = cursor.getInt(parentIdIndex);
			department.setSiblingId(parentId);
			// A parent_id of -1 marks a row with no parent. Otherwise the parent's DepartMember is
			// fetched by id and gets this id added as a child, whether or not the parent's own row
			// has been read yet.
			if (parentId != -1) {
				DepartMember parentDepart = objectManager.getCoGroup(parentId);
				parentDepart.addChildId(id);
			}

			department.setSearchKey(cursor.getString(noteIndex));
			// A null last_chat becomes "" instead of being decoded.
			String lastChat = cursor.getString(lastChatIndex) == null ? "" : 
					ByteCodec.decode(cursor.getString(lastChatIndex));
			department.setLastChat(lastChat);
			department.setLevel(cursor.getInt(userRankIndex));
			department.setSubtreeSize(cursor.getInt(isExpandIndex));
			department.setTreeRank(cursor.getInt(sortIndexIndex));
			department.setLastSpeakerId(cursor.getInt(lastSpeakerIdIndex));
			department.setLastSpeakerName(cursor.getString(lastSpeakerNameIndex));
			
			// enterprise_id is read back through setParentId, pairing with the value that
			// saveCogroup stores in that column.
			department.setParentId(cursor.getInt(enterpriseIdIndex));

			cursor.moveToNext();
		}
		
		cursor.close();
	}	
}
