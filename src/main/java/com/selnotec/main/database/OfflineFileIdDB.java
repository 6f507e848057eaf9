/*
 * Maps a message key id to an offline file id in the offlinefileid table. putFileId overwrites the
 * row for a key id. loadFileIds reads all rows and, through applyFileIds, sets the ack id on the
 * matching message in the cloud background list.
 */
package com.selnotec.main.database;

import android.database.Cursor;

import com.selnotec.main.chatMsg.ChatMessage2;
import com.selnotec.main.objmgr.ObjectManager;
import com.selnotec.main.objmgr.background.WebFileListBg;

public class OfflineFileIdDB extends DbBase
{
	public OfflineFileIdDB(CCDatabaseManager sqLiteHelper) 
	{
		super(sqLiteHelper, "offlinefileid", createSql, insertSql, 0, OfflineFileIdDB.class.getName());
	}
	
	public void putFileId(int keyId, int fileId)
	{
		// key_id is the primary key, so storing a second file id for the same key replaces the
		// first.
		super.insert(new Object[] {
			Integer.valueOf(keyId),
			Integer.valueOf(fileId)
		});
	}
	
	private void cacheColumnIndexes(Cursor cursor)
	{
		if (!isInitialized())
		{
			keyIdIndex = cursor.getColumnIndex("key_id");
			imFileIdIndex = cursor.getColumnIndex("im_file_id");
			
			markInitialized();
		}
	}
	
	private void applyFileIds(WebFileListBg webFileListBg, Cursor cursor)
	{
		int i;
		int keyId, fileId;
		ChatMessage2 aMsg;
		
		cursor.moveToFirst();
		// The loop is driven by getCount after moveToFirst, so a table with zero rows does
		// nothing.
		for (i = 0; i < cursor.getCount(); i ++)
		{
			keyId = cursor.getInt(keyIdIndex);
			fileId = cursor.getInt(imFileIdIndex);
			
			aMsg = webFileListBg.getMsgById(keyId);
			// Rows whose key id has no message in the list are skipped and left in the table.
			if (null != aMsg)
			{
				aMsg.setAckId(fileId);
			}
			
			cursor.moveToNext();
		}
	}
	
	public void loadFileIds(ObjectManager objectManager)
	{
		Cursor cursor;
		WebFileListBg webFileListBg;
		
		webFileListBg = objectManager.getCloudBG();
		cursor = super.query("offlinefileid", columns);
		if (null == cursor)
		{
			return;
		}
		
		// Indexes must be cached before applyFileIds reads columns through them.
		cacheColumnIndexes(cursor);
		
		applyFileIds(webFileListBg, cursor);
		
		cursor.close();
	}
	
	private static int keyIdIndex;
	private static int imFileIdIndex;
	
	private static final String createSql = "create table if not exists offlinefileid (key_id integer primary key, im_file_id integer );";
	private static final String insertSql = "replace into offlinefileid values (?,?)";
	private static final String[] columns = {"key_id", "im_file_id"};
}
