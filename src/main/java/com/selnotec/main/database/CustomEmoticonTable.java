/*
 * Keeps custom emoticons as rows of name, url and last_time keyed by name, and maps them to
 * RecordInfo objects, with the url in remark and last_time in add time. readAllEmoticons also
 * records the newest last_time for getLastTime. Bulk adds go through DbBase's replace insert,
 * while deletes and time updates run one write transaction per name through the manager.
 */
package com.selnotec.main.database;

import android.database.Cursor;

import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.viewData.RecordInfo;

import java.util.ArrayList;
import java.util.LinkedList;

public class CustomEmoticonTable extends DbBase {                                                          

	/**
	 * The largest last_time seen by the latest readAllEmoticons; 0 before any read or when the
	 * table is empty.
	 */
	private long lastTime = 0;
	CustomEmoticonTable(CCDatabaseManager helper) {
		super(
				helper,
				"custom_emoticon",
				//create
				"create table if not exists custom_emoticon (name nvarchar(256) primary key, url nvarchar(256), last_time integer );",
				// insert
				"replace into custom_emoticon values (?,?,?)",
				// version
				1,
				CustomEmoticonTable.class.getName()
		);
	}
	
	/**
	 * read custom_emoticon from database
	 * @return all emoticons stored in the table
	 */
	public LinkedList<RecordInfo> readAllEmoticons(){
		LinkedList<RecordInfo> list = new LinkedList<RecordInfo>();
		// Reset before the scan, so a row removed since the last read cannot leave an old maximum
		// behind; rows with times 100 and 250 leave 250.
		lastTime = 0;
		
		String sql = "select * from " + "custom_emoticon";
		Cursor cursor = rawQuery(sql);
		if (cursor == null) {
				 AppLogger.logVerbose("CustomEmoticonDB init readAll size = " + list.size());
			return list;
		} else {
			while (cursor.moveToNext()) {
				String name = cursor.getString(cursor.getColumnIndex("name"));
				String url = cursor.getString(cursor.getColumnIndex("url"));
				long last_time = cursor.getLong(cursor.getColumnIndex("last_time"));
				lastTime = lastTime > last_time ? lastTime : last_time;
				RecordInfo recordInfo = new RecordInfo();
				recordInfo.setName(name);         
				recordInfo.setRemark(url);
				recordInfo.setAddTime(last_time);
				list.add(recordInfo);
			}
			cursor.close();
		}
		AppLogger.logVerbose("CustomEmoticonDB init readAll size = " + list.size());
		
		return list;
	}
	
	/**
	 * add the new emoticons
	 * @param list: cache + additional
	 */
	public void addAllEmoticons(long time, LinkedList<RecordInfo> list) {
		// Every entry is stamped with the same passed time, not its own add time, and a name
		// already present is replaced.
		for (int i = 0; i < list.size(); i++) {
			RecordInfo info = list.get(i);
			super.insert(new Object[] {
					info.getName(),
					info.getRemark(),
					time
			});
		}
		AppLogger.logVerbose("CustomEmoticonDB addAll finish ,size=" + list.size());
	}
	
	/**
	 * add the additional emoticons
	 * @param list :additional emoticons
	 */
	public void addAdditionalEmoticons(LinkedList<RecordInfo> list) {
		AppLogger.logVerbose("CustomEmoticonDB addAdditional size = " + list.size());
		ArrayList<String> deletedList = new ArrayList<String>();
		for (int i = 0; i < list.size(); i++) {
			RecordInfo info = list.get(i);
			//add the emoticons
			if (info.getAddTime() != 0) {
				super.insert(new Object[] {
						info.getName(),
						info.getRemark(),
						info.getAddTime()
				});
			} 
			//record the deleted emoticons
			else {
				deletedList.add(info.getName());
			}
		}
		//delete the deleted emoticons
		deleteEmoticons(deletedList);
		AppLogger.logVerbose("CustomEmoticonDB addAdditional finish ,size=" + list.size());
	}
	
	/**
	 * delete the deleted emoticons
	 * @param list : deleted emoticons
	 */
	public void deleteEmoticons(ArrayList<String> list) {
		for (int i = 0; i < list.size(); i++) {
			// Single quotes are doubled, so the name it's becomes the literal 'it''s';
			// String.valueOf turns a null entry into "null".
			String sql = "DELETE FROM custom_emoticon WHERE name == '"
					+ String.valueOf(list.get(i)).replace("'", "''") + "'";
			// Each name gets its own begin/end pair on the writable handle, so the deletes are
			// committed one at a time.
			helper.beginTransaction(true);
			execWrite(sql, (Object[]) null);
			helper.endTransaction();
		}
		AppLogger.logVerbose("CustomEmoticonDB delete finish ，size=" + list.size());
	}

	/**
	 * 
	 * @param time : the last time to store
	 * @param list : the emoticon has been added
	 */
	public void updateLastTime(long time, ArrayList<String> list) {
		for (int i = 0; i < list.size(); i++) {
			// Sets last_time for each listed name, with one write transaction per name and the
			// same quoting as deleteEmoticons.
			String sql = "UPDATE custom_emoticon SET last_time = " + time
					+ " WHERE name = '" + String.valueOf(list.get(i)).replace("'", "''") + "'";
			helper.beginTransaction(true);
			execWrite(sql, (Object[]) null);
			helper.endTransaction();
		}
	}
	
	public long getLastTime() {
		return this.lastTime;
	}
	
	public boolean containsEmoticon(String name) {
		String sql =  "SELECT * FROM custom_emoticon WHERE name = '"+ String.valueOf(name).replace("'", "''") + "'";
		Cursor cursor = rawQuery(sql);
		boolean found = ((cursor != null) ? true : false);
		if (cursor != null) {
			cursor.close();
		}
		return found;
	}

}
