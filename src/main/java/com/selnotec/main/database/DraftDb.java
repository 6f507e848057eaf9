/*
 * Stores message drafts in the draft table keyed by hash_key, through DbBase. saveDraft replaces
 * the row for a key, getDraft and getAllDrafts return rows as five-element Object arrays in column
 * order (key, pure text, original text, edit time, content bytes), and deleteDraft removes one
 * key. Keys are embedded in SQL text with single quotes doubled.
 */
package com.selnotec.main.database;

import android.database.Cursor;

import java.util.ArrayList;

public class DraftDb extends DbBase
{
	// ========
	// members
	// ========

	private static final String createSql =
					"create table if not exists draft (hash_key nvarchar(64) primary key, " +
							"pure_text nvarchar(256), " +
							"original_text nvarchar(256), " +
							"edit_time integer, " +
							"content blob);";

	/**
	 * replace into on the hash_key primary key means saving the same key again overwrites the
	 * earlier draft.
	 */
	private static final String insertSql5 = "replace into draft values " +
					"(?,?,?,?,?)";

	// columns
	private static final String[] columns = new String[]{"hash_key", "pure_text", "original_text", "edit_time", "content"};
	private static int hashKeyColumn = 0;
	private static int pureTextColumn = 0;
	private static int originalTextColumn = 0;
	private static int editTimeColumn = 0;

	// ========
	// init and release
	// ========

	public DraftDb(CCDatabaseManager mgr)
	{
		// Version 3 under the key DraftDB: when the stored number differs, ensureTable drops the
		// draft table, discarding saved drafts, before recreating it.
		super(mgr, "draft", createSql, insertSql5, 3, "DraftDB");
	}

	// ========
	// public functions
	// ========

	public void saveDraft(String hashKey, String pureText, String originalText, int editTime, byte[] content)
	{
		Object[] paras = new Object[]{
			hashKey,
			pureText,
			originalText,
			editTime,
			content
		};

		super.insert(paras);
	}

	public Object[] getDraft(String hashKey)
	{
		Object[] result;
		Cursor cursor;

		// escape quotes of the key inside the sql literal
		String sqlStr = "select * from draft where hash_key = '" + String.valueOf(hashKey).replace("'", "''") + "'";
		// A key such as a'b becomes 'a''b' in the literal, and a null key becomes the text null
		// through String.valueOf.
		cursor = rawQuery(sqlStr);
		if (cursor == null)
		{
			return null;
		}

		// rawQuery returns null for no rows, so the cursor has at least one row here, and hash_key
		// as primary key allows at most one.
		cursor.moveToFirst();

		result = new Object[5];
		result[0] = cursor.getString(cursor.getColumnIndex("hash_key"));
		result[1] = cursor.getString(cursor.getColumnIndex("pure_text"));
		result[2] = cursor.getString(cursor.getColumnIndex("original_text"));
		result[3] = cursor.getInt(cursor.getColumnIndex("edit_time"));
		result[4] = cursor.getBlob(cursor.getColumnIndex("content"));
		cursor.close();
		return result;
	}

	public ArrayList<Object[]> getAllDrafts()
	{
		ArrayList<Object []> result = new ArrayList<>();
		Object[] paras;
		Cursor cursor;

		String sqlStr = "select * from draft";
		cursor = rawQuery(sqlStr);
		if (cursor == null)
		{
			// No rows gives an empty list, not null, unlike getDraft.
			return result;
		}

		// A fresh cursor starts before the first row, so the first moveToNext lands on row 0 and
		// the loop visits each row once.
		while (cursor.moveToNext())
		{
			paras = new Object[5];
			paras[0] = cursor.getString(cursor.getColumnIndex("hash_key"));
			paras[1] = cursor.getString(cursor.getColumnIndex("pure_text"));
			paras[2] = cursor.getString(cursor.getColumnIndex("original_text"));
			paras[3] = cursor.getInt(cursor.getColumnIndex("edit_time"));
			paras[4] = cursor.getBlob(cursor.getColumnIndex("content"));

			result.add(paras);
		}

		cursor.close();
		return result;
	}

	public void deleteDraft(String hashKey, boolean inSecondary)
	{
		// commands, quotes of the key escaped inside the sql literal
		String sqlStr = "delete from draft where hash_key == '" + String.valueOf(hashKey).replace("'", "''") + "'";

		// transaction
		if (inSecondary)
		{
			// The delete is wrapped in a helper transaction only when inSecondary is true;
			// otherwise it runs on its own.
			helper.beginTransaction(false);
		}

		execWrite(sqlStr, null);

		if (inSecondary)
		{
			helper.endTransaction();
		}
	}
}
