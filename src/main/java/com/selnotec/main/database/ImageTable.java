/*
 * Keeps one table of chat images per chat key, named img_<key>, with id, name, time, url, chat
 * sequence, picture index and uid. CCDatabaseManager.getImageTable builds and caches the
 * instances. Inserts go through DbBase's replace statement, readImage maps rows to ChatImage, and
 * takeImage removes the row it returns.
 */
package com.selnotec.main.database;

import android.database.Cursor;
import android.support.annotation.NonNull;

import com.selnotec.main.misc.UrlUtils;
import com.selnotec.main.objects.ChatImage;

import java.util.ArrayList;

public class ImageTable extends DbBase {
	private String tableName = "img_";
	
	public ImageTable(CCDatabaseManager helper, int key) {
		// The key is appended before init(), so the create and insert statements use the per-key
		// name.
		tableName += key;
		
		String createTable = "create table if not exists " + tableName + " " +
				"(image_id nvarchar(128) primary key, " + 
				"image_name nvarchar(128), " + 
				"image_time integer, " + 
				"image_url nvarchar(128), " +
				"image_chat_seq integer, " +
				"image_pic_idx integer, " +
				"image_uid integer);";
		
		String insert = "replace into " + tableName + " values(?,?,?,?,?,?,?)";
		
		init(helper, tableName, createTable, insert, 1, ImageTable.class.getName());
	}
	
	public void insertImage(ChatImage image) {
		// image_id comes from getIndex(); as the primary key, a repeated index replaces the
		// earlier row.
		super.insert(new Object[] {
				image.getIndex(),
				image.getName(),
				image.getTime(),
				image.getUrl(),
				image.getChatSeq(),
				image.getPicIdx(),
				image.getUid()});
	}
	
	public ChatImage takeImage(String name, int time) {
		// quotes are doubled so the name stays a single SQL literal
		String sql = "select * from " + tableName + " where " + 
				"image_name == '" + String.valueOf(name).replace("'", "''") + "' and image_time == " + time;
		Cursor cursor = rawQuery(sql);
		if (cursor == null) {
			return null;
		}
		
		cursor.moveToFirst();
		// The first row matching name and time is converted, then deleted by its image_id, so the
		// image is taken out of the table as it is returned.
		ChatImage result = readImage(cursor);
		cursor.close();
		
		sql = "delete from " + tableName + " where image_id == " + result.getIndex();
		helper.beginTransaction(false);
		execWrite(sql, (Object[])null);
		helper.endTransaction();
		return result;
	}

	@NonNull
	private ChatImage readImage(Cursor cursor) {
		String name = cursor.getString(cursor.getColumnIndex("image_name"));
		int time = cursor.getInt(cursor.getColumnIndex("image_time"));
		String url = cursor.getString(cursor.getColumnIndex("image_url"));
		int chatSeq = cursor.getInt(cursor.getColumnIndex("image_chat_seq"));
		int picIdx = cursor.getInt(cursor.getColumnIndex("image_pic_idx"));
		int uid = cursor.getInt(cursor.getColumnIndex("image_uid"));
		// The stored url passes through UrlUtils.normalizeUrl before the ChatImage is built.
		ChatImage image = new ChatImage(uid, name, UrlUtils.normalizeUrl(url), time, chatSeq, picIdx);
		return image;
	}
	
	/**
	 * Despite its name, the argument is the full SQL statement; a null cursor yields an empty
	 * list.
	 */
	private ArrayList<ChatImage> queryImages(String suffix) {
		ArrayList<ChatImage> images = new ArrayList<>();
		Cursor cursor = rawQuery(suffix);
		if (cursor == null) {
			return images;
		}
		
		while (cursor.moveToNext()) {
			ChatImage image = readImage(cursor);
			images.add(image);
		}
		
		cursor.close();
		
		return images;
	}
	
	public ArrayList<ChatImage> getAllImages() {
		// Rows come highest chat sequence first, and within one sequence highest picture index
		// first.
		return queryImages("select * from " + tableName + " order by image_chat_seq desc,image_pic_idx desc");
	}

	public ArrayList<ChatImage> getRecentImages(int nImages) {		
		// Uses the getAllImages order cut to nImages rows; e.g. nImages 20 returns at most 20
		// rows.
		return queryImages("select * from " + tableName + " order by image_chat_seq desc,image_pic_idx desc limit " + nImages);
	}

}
