/*
 * Caches shared-file details in share_file, one row per share code, with the name and the size
 * both stored as text. putShareFile overwrites by code, and getShareFile returns the first
 * matching row as a {code, name, size} array.
 */
package com.selnotec.main.database;

import android.database.Cursor;

public class ShareFileDB extends DbBase
{
	private static final String createSql = "create table if not exists share_file (code nvarchar(20) primary key, name nvarchar(256), size nvarchar(30) );";
	private static final String insertSql = "replace into share_file values (?,?,?)";
	private static final String[] columns = {"code", "name", "size"};

	public ShareFileDB(CCDatabaseManager sqLiteHelper)
	{
		super(sqLiteHelper, "share_file", createSql, insertSql, 0, ShareFileDB.class.getName());
	}

	public void putShareFile(String code, String name, String size)
	{
		// code is the primary key, so putting the same code again replaces the name and size.
		super.insert(new Object[] {code, name, size});
	}

	/**
	 * 返回分享文件的code, name, size
	 * */
	public String[] getShareFile(String code)
	{
		Cursor cursor;
		String codeStr, nameStr, sizeStr;

		// Single quotes are doubled for the SQL literal; a null code searches for the text "null".
		cursor = rawQuery("select * from share_file where code == '" + String.valueOf(code).replace("'", "''") + "'");
		if (null == cursor)
		{
			return null;
		}

		cursor.moveToFirst();
		// Caching after moveToFirst works because getColumnIndex depends only on the result's
		// columns, not the row position.
		cacheColumnIndexes(cursor);

		codeStr = cursor.getString(codeIndex);
		nameStr = cursor.getString(nameIndex);
		sizeStr = cursor.getString(sizeIndex);

		cursor.close();

		// The array order is {code, name, size}, all as stored strings.
		return new String[] {codeStr, nameStr, sizeStr};
	}

	private void cacheColumnIndexes(Cursor cursor)
	{
		if (!isInitialized())
		{
			codeIndex = cursor.getColumnIndex("code");
			nameIndex = cursor.getColumnIndex("name");
			sizeIndex = cursor.getColumnIndex("size");
			markInitialized();
		}
	}

	private static int codeIndex;
	private static int nameIndex;
	private static int sizeIndex;
}
