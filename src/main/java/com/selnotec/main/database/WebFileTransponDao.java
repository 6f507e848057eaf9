/*
 * Keeps ChatSessionEntry records in the webfileTransponding table keyed by key_id.
 * saveTransponding writes an entry's fields as one row. loadTransponding rebuilds one entry by
 * key, and loadAllTranspondings builds a new entry for every row. Column indexes live in static
 * fields resolved once by initColumnIndexes, which each loader calls before reading.
 */
package com.selnotec.main.database;

import android.database.Cursor;

import com.selnotec.main.core.CoService;
import com.selnotec.main.objects.other.ChatSessionEntry;

import java.util.LinkedList;
import java.util.List;

public class WebFileTransponDao extends DbBase {

	private static int keyIdIndex;
	private static int fakeNsIdIndex;
	private static int oriNsIdIndex;
	private static int hashkeyIndex;
	private static int fingerPrintIndex;
	private static int oriKeyIdIndex;
	
	private static final String[] columnNames = new String[] {"key_id","fake_ns_id","ori_ns_id","hashkey","fingerPrint","ori_key_id"};
	public WebFileTransponDao(final CCDatabaseManager dbHelper) {
		super(dbHelper, "webfileTransponding", "create table if not exists webfileTransponding (key_id integer primary key, fake_ns_id integer" +
				", ori_ns_id integer, hashkey nvarchar(256), fingerPrint nvarchar(256), ori_key_id integer  );",
				"replace into webfileTransponding values (?,?,?,?,?,?)", 0, WebFileTransponDao.class.getName());
	}

	public void saveTransponding(final ChatSessionEntry entry) {

		// Pairing follows column order: id to key_id, type to fake_ns_id, unread to ori_ns_id,
		// title to hashkey, last message to fingerPrint and pinned order to ori_key_id. Both
		// loaders read the values back the same way.
		super.insert(new Object[] { entry.getId(), entry.getType(), entry.getUnread(),
				entry.getTitle(), entry.getLastMessage(), entry.getPinnedOrder()});
	}

	public void deleteTransponding(int keyID) {
		String sql = "delete from " + "webfileTransponding" + " where key_id == " + keyID;
		// The delete runs in its own helper transaction; a key with no row deletes nothing.
		helper.beginTransaction(true);
		this.execWrite(sql, null);
		helper.endTransaction();
	}

	private void initColumnIndexes(final Cursor cursor) {
		if (!isInitialized()) {
			fakeNsIdIndex = cursor.getColumnIndex("fake_ns_id");
			oriNsIdIndex = cursor.getColumnIndex("ori_ns_id");
			hashkeyIndex = cursor.getColumnIndex("hashkey");
			fingerPrintIndex = cursor.getColumnIndex("fingerPrint");
			oriKeyIdIndex = cursor.getColumnIndex("ori_key_id");
			markInitialized();
		}
	}
	/**
	 * returns null when the query yields no cursor or no row; the entry's id is the requested key, not
	 * a column value
	 */
	public ChatSessionEntry loadTransponding(final CoService coService, int oriKey){
		Cursor cursor = null;

		cursor = super.rawQuery("select * from " + "webfileTransponding" + " where key_id == " + oriKey);
		if(cursor == null) return null;
		initColumnIndexes(cursor);

		if (!cursor.moveToFirst()) {
			cursor.close();
			return null;
		}
		ChatSessionEntry entry = new ChatSessionEntry(coService, oriKey);

		entry.setType(cursor.getInt(fakeNsIdIndex));

		entry.setUnread(cursor.getInt(oriNsIdIndex));

		entry.setTitle(cursor.getString(hashkeyIndex));

		entry.setLastMessage(cursor.getString(fingerPrintIndex));

		entry.setPinnedOrder(cursor.getInt(oriKeyIdIndex));
		cursor.close();

		return entry;
	}

	public List<ChatSessionEntry> loadAllTranspondings(final CoService coService){
		Cursor cursor = null;

		cursor = super.query("webfileTransponding", columnNames);
		// No cursor yields null, while an empty table yields an empty list, so callers must handle
		// both results.
		if(cursor == null) return null;

		initColumnIndexes(cursor);

		LinkedList<ChatSessionEntry> list_ = new LinkedList<>();

		cursor.moveToFirst();
		for (int i = 0; i < cursor.getCount(); ++i) {
			final int keyId = cursor.getInt(keyIdIndex);
			// Each entry is newly constructed with the service and the row's key, so repeated
			// calls return distinct objects.
			ChatSessionEntry entry  = new ChatSessionEntry(coService, keyId);

			entry.setType(cursor.getInt(fakeNsIdIndex));

			entry.setUnread(cursor.getInt(oriNsIdIndex));

			entry.setTitle(cursor.getString(hashkeyIndex));

			entry.setLastMessage(cursor.getString(fingerPrintIndex));

			entry.setPinnedOrder(cursor.getInt(oriKeyIdIndex));

			list_.add(entry);

			cursor.moveToNext();
		}

		cursor.close();
		return list_;

	}
}
