/*
 * Keeps a per-user list of recordings, each row holding the user id, local path, record time and
 * file name. getRecords returns a user's rows with the cursor order reversed, and deleteRecord
 * removes rows by user and path.
 */
package com.selnotec.main.database;

import android.database.Cursor;

import com.selnotec.main.viewData.RTVRecordItemData;

import java.util.ArrayList;
import java.util.LinkedList;

public class RTVRecordDB extends DbBase
{
	public RTVRecordDB(CCDatabaseManager sqLiteHelper) 
	{
		super(sqLiteHelper, "RTVRecord", createSql, insertSql, 0, "RTVRecordDB");
	}
	
	public void putRecord(int userId, String localPath, int recordTime, String fileName)
	{
		super.insert(new Object[] {
			userId,
			localPath,
			recordTime,
			fileName
		});
	}
	
	public ArrayList<RTVRecordItemData> getRecords(int userId)
	{
		String sqlStr;
		LinkedList<RTVRecordItemData> result;
		
		// A LinkedList makes addFirst cheap; it is copied into an ArrayList on return.
		result = new LinkedList<RTVRecordItemData>();
		
		sqlStr = "select * from RTVRecord where user_id == " + userId;
		Cursor cursor = rawQuery(sqlStr);
		if (null == cursor)
		{
			// A null cursor still yields an empty list, never null.
			return new ArrayList<RTVRecordItemData>(result);
		}
		
		while (cursor.moveToNext())
		{
			String localPath = cursor.getString(cursor.getColumnIndex("local_path"));
			int recordTime = cursor.getInt(cursor.getColumnIndex("record_time"));
			String fileName = cursor.getString(cursor.getColumnIndex("file_name"));
			// addFirst reverses the cursor order; for example, rows A, B, C come back as C, B, A.
			result.addFirst(new RTVRecordItemData(localPath, fileName, recordTime));
		}
		cursor.close();
		
		return new ArrayList<RTVRecordItemData>(result);
	}
	
	public void deleteRecord(int userId, String localPath)
	{
		// Every row for this user with this path is deleted; the call is not wrapped in
		// beginTransaction/endTransaction.
		execWrite("delete from RTVRecord where user_id == " + userId + " and local_path == '" + String.valueOf(localPath).replace("'", "''") + "'", null);
	}
	
	/**
	 * The table has no primary key or unique constraint, so the replace statement always adds a
	 * row and duplicates are kept.
	 */
	private static final String createSql = "create table if not exists RTVRecord (user_id integer , local_path nvarchar(256), record_time integer, file_name nvarchar(256));";
	private static final String insertSql = "replace into RTVRecord values (?,?,?,?)";
}
