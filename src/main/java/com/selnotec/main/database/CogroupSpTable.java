package com.selnotec.main.database;

import android.database.Cursor;

import com.selnotec.main.misc.ByteCodec;
import com.selnotec.main.objects.DepartTree;
import com.selnotec.main.objmgr.ObjectManager;

/**
 * a class provides operations of cogroup_sp table of the database including insert and query the table.
 */
public class CogroupSpTable extends DbBase {
	/**
	 * The static indices below are shared by every instance, which is valid because each load
	 * queries these same columns.
	 */
	private static final String[] COLUMNS = new String[] {"id", "name", "cid_arr"};

	private static int idIndex;
	private static int nameIndex;
	private static int cidArrIndex;
	
	public CogroupSpTable(CCDatabaseManager helper) {
		super(
			helper,
			"cogroup_sp",
			// create
			"create table if not exists cogroup_sp (id integer primary key, name nvarchar(32), cid_arr blob );",
			// insert
			"replace into cogroup_sp values (?,?,?)",
			0,
			CogroupSpTable.class.getName()
		);
	}

	/**
	 * 从数据库中依次读取离线列表数据
	 */
	public void loadCogroupSp(ObjectManager objectManager) {
		Cursor cursor = query("cogroup_sp", COLUMNS);
		if (cursor == null) {
			return;
		}
		
		if (!isInitialized()) {
			idIndex = cursor.getColumnIndex("id");
			nameIndex = cursor.getColumnIndex("name");
			cidArrIndex = cursor.getColumnIndex("cid_arr");
			markInitialized();
		}

		cursor.moveToFirst();
		
		for (int i = 0; i < cursor.getCount(); i++) {
			int id = cursor.getInt(idIndex);
			DepartTree departTree = objectManager.getOfflineItem(id);
			
			departTree.setName(ByteCodec.decode(cursor.getString(nameIndex)));
			// cid_arr holds the bytes that saveCogroupSp wrote from toBytes, and fromBytes
			// restores them.
			departTree.fromBytes(cursor.getBlob(cidArrIndex));

			cursor.moveToNext();
		}
		
		cursor.close();
	}	
	

	/**
	 * insert the item with the given id into the cogroup sp table
	 * @param id: the id of the item to be inserted.
	 */
	public void saveCogroupSp(ObjectManager objectManager, int id) {
		DepartTree offlineItem = objectManager.getOfflineItem(id);
		// The name goes through ByteCodec and is decoded the same way on load.
		super.insert(new Object[] {
				offlineItem.getId(),
				ByteCodec.encode(offlineItem.getName()),
				offlineItem.toBytes()});
	}
}
