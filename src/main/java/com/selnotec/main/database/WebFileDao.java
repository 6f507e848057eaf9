/*
 * Stores cloud file list entries in the webfile table and turns rows back into ChatMessage2
 * objects registered with the cloud background list. saveFile maps a message's fields onto the
 * twenty-three columns, and readFiles reverses that mapping. loadAllFiles and queryFiles differ
 * only in which rows they select, while maxKeyId and minNsId read one extreme row each. Every
 * reader calls initColumnIndexes first, because the static indexes stay 0 until a cursor fills
 * them.
 */
package com.selnotec.main.database;

import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.selnotec.main.chatMsg.ChatMessage2;
import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.SizeUtils;
import com.selnotec.main.objmgr.background.WebFileListBg;

import java.util.Iterator;
import java.util.List;

public class WebFileDao extends DbBase {

	private static int keyIdIndex;
	private static int fingerPrintIndex;
	private static int nsIdIndex;
	private static int fileIdIndex;
	private static int fileNameIndex;
	private static int typeIndex;
	private static int digitIdIndex;
	private static int createTimeIndex;
	private static int fileSizeIndex;
	private static int folderInfoSizeIndex;
	private static int fileDownloadedSizeIndex;
	private static int downloadStateIndex;
	private static int percentIndex;
	private static int filePathIndex;
	private static int tmpFilePathIndex;
	private static int saveStateIndex;
	private static int remainTimeIndex;
	private static int hashkeyIndex;
	private static int sendIdIndex;
	private static int recIdIndex;
	private static int netModeIndex;
	private static int senderNameIndex;
	private static int fileTypeIndex;

	public WebFileDao(final CCDatabaseManager dbHelper) {
		super(
				dbHelper,
				"webfile",
				"create table if not exists webfile (key_id integer primary key, finger_print nvarchar(256), ns_id integer, file_id nvarchar(256), file_name nvarchar(256)"
						+ ", type integer, digit_id integer, create_time integer, file_size integer, folder_info_size integer"
						+ ", file_downloaded_size integer, download_state integer, percent integer, file_path nvarchar(256), tmp_file_path nvarchar(256)"
						+ ", save_state integer, remain_time integer, hashkey nvarchar(32), send_id integer, rec_id integer, net_mode integer"
						+ ", sender_name nvarchar(256), file_type integer"
						+ " );",
				"replace into webfile values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", 1, WebFileDao.class.getName());
	}

	public void saveFile(final ChatMessage2 file) {

		// Order is positional against the table. Chat id becomes key_id, message key becomes
		// finger_print, session type becomes ns_id, text becomes file_id, and so on down to
		// duration in file_type. readFiles must keep the same pairing.
		super.insert(new Object[] { file.getChatId(), file.getMessageKey(), file.getSessionType(),
				file.getText(), file.getPath(), file.getStatus(), file.getDirection(),
				file.getFlags(), file.getTimestamp(), file.getSendTime(),
				file.getReceiveTime(), file.getContentType(), file.getEncryptFlag(),
				file.getExtra(), file.getSummary(), file.getProgress(), file.getRetryTimes(),
				file.getSessionId(), file.getSenderType(), file.getReceiverType(), file.getPriority(), file.getDesc(),
				file.getDurationSec() });
	}

	public void deleteFileById(int keyID) {
		String sql = "delete from " + "webfile" + " where key_id == " + keyID;
		helper.beginTransaction(false);
		this.execWrite(sql, null);
		helper.endTransaction();
	}

	public void deleteFilesByIds(List<Integer> keysID) {

		// One transaction covers the whole list. An empty list only opens and closes it.
		helper.beginTransaction(false);
		Iterator<Integer> it = keysID.iterator();
		while (it.hasNext()) {
			int key_id = it.next();
			String sql = "delete from " + "webfile" + " where key_id == " + key_id;
			this.execWrite(sql, null);
		}
		helper.endTransaction();
	}

	private static final String[] columnNames = new String[] {"key_id","finger_print","ns_id","file_id",
		"file_name","type","digit_id","create_time","file_size","folder_info_size","file_downloaded_size",
		"download_state","percent","file_path","tmp_file_path","save_state","remain_time","hashkey",
		"send_id","rec_id","net_mode","sender_name","file_type"};

	/**
	 * The lookups run only for the first cursor, so later cursors must share the same column
	 * layout; every caller selects all columns of webfile.
	 */
	private void initColumnIndexes(final Cursor cursor) {
		if (!isInitialized()) {
			
			keyIdIndex = cursor.getColumnIndex("key_id");
			fingerPrintIndex = cursor.getColumnIndex("finger_print");
			nsIdIndex = cursor.getColumnIndex("ns_id");
			fileIdIndex = cursor.getColumnIndex("file_id");
			fileNameIndex = cursor.getColumnIndex("file_name");
			typeIndex = cursor.getColumnIndex("type");
			digitIdIndex = cursor.getColumnIndex("digit_id");
			createTimeIndex = cursor.getColumnIndex("create_time");
			fileSizeIndex = cursor.getColumnIndex("file_size");
			folderInfoSizeIndex = cursor.getColumnIndex("folder_info_size");
			fileDownloadedSizeIndex = cursor.getColumnIndex("file_downloaded_size");
			downloadStateIndex = cursor.getColumnIndex("download_state");
			percentIndex = cursor.getColumnIndex("percent");
			filePathIndex = cursor.getColumnIndex("file_path");
			tmpFilePathIndex = cursor.getColumnIndex("tmp_file_path");
			saveStateIndex = cursor.getColumnIndex("save_state");
			remainTimeIndex = cursor.getColumnIndex("remain_time");
			hashkeyIndex = cursor.getColumnIndex("hashkey");
			sendIdIndex = cursor.getColumnIndex("send_id");
			recIdIndex = cursor.getColumnIndex("rec_id");
			netModeIndex = cursor.getColumnIndex("net_mode");
			senderNameIndex = cursor.getColumnIndex("sender_name");
			fileTypeIndex = cursor.getColumnIndex("file_type");
			
			markInitialized();
		}
	}

	@NonNull
	private HashList<Integer, ChatMessage2> readFiles(final Cursor cursor) {
		HashList<Integer, ChatMessage2> list = new HashList<>();

		cursor.moveToFirst();
		final WebFileListBg bgFilelist = CoService.getInstance().getObjectManager().getCloudBG();

		for (int i = 0; i < cursor.getCount(); ++i) {

			final int keyId = cursor.getInt(keyIdIndex);

			// The message is created or updated in the cloud list from key_id, ns_id, send_id and
			// rec_id. send_id is also written to sender type further down.
			ChatMessage2 msg = bgFilelist.updateOrCreateMsg(keyId, cursor.getInt(nsIdIndex), cursor.getInt(sendIdIndex), cursor.getInt(recIdIndex));
			
			msg.setMessageKey(cursor.getString(fingerPrintIndex));
			msg.setText(cursor.getString(fileIdIndex));
			msg.setPath(cursor.getString(fileNameIndex));
			msg.setStatus(cursor.getInt(typeIndex));

			msg.setDirection(cursor.getInt(digitIdIndex));
			msg.setFlags(cursor.getInt(createTimeIndex));

			msg.setTimestamp(cursor.getLong(fileSizeIndex));

			long size = msg.getTimestamp();
			// The remote URL field gets the formatted form of the file_size value just stored as
			// timestamp.
			msg.setRemoteUrl(SizeUtils.formatSize(size));
			msg.setSendTime(cursor.getLong(folderInfoSizeIndex));

			msg.setReceiveTime(cursor.getLong(fileDownloadedSizeIndex));

			msg.setContentType(cursor.getInt(downloadStateIndex));

			msg.setEncryptFlag(cursor.getInt(percentIndex));

			msg.setExtra(cursor.getString(filePathIndex));

			msg.setSummary(cursor.getString(tmpFilePathIndex));

			msg.setProgress(cursor.getInt(saveStateIndex));

			msg.setRetryTimes(cursor.getInt(remainTimeIndex));

			msg.setSessionId(cursor.getString(hashkeyIndex));

			msg.setSenderType(cursor.getInt(sendIdIndex));

			msg.setPriority(cursor.getInt(netModeIndex));

			msg.setDesc(cursor.getString(senderNameIndex));
			msg.setDurationSec(cursor.getInt(fileTypeIndex));

			list.putLast(keyId, msg);
			bgFilelist.registerKey(msg);

			cursor.moveToNext();
		}

		return list;
	}

	public int maxKeyId() {
		Cursor cursor = null;

		cursor = super.rawQuery("select * from " + "webfile" + " order by key_id desc limit 1");
		// Defaults to 1 when there is no cursor or the table is empty. Otherwise it is the largest
		// key_id, read from the single row of the descending order.
		int result = 1;

		if (cursor != null) {
			{
				initColumnIndexes(cursor);

				if (cursor.getCount() != 0) {
					cursor.moveToFirst();
					result = cursor.getInt(keyIdIndex);

				}
			}

			cursor.close();
		}

		return result;
	}

	public int minNsId() {
		Cursor cursor = null;

		cursor = super.rawQuery("select * from " + "webfile" + " order by ns_id asc limit 1");
		// Caps the result at -10. A smallest ns_id of -15 returns -15, but a smallest of -3 or 5
		// leaves -10, as does an empty table.
		int result = -10;

		if (cursor != null) {
			{
				initColumnIndexes(cursor);

				if (cursor.getCount() != 0) {
					cursor.moveToFirst();
					int ret = cursor.getInt(nsIdIndex);
					if(ret <= -10) {
						result = ret;
					}
				}
			}

			cursor.close();
		}

		return result;
	}

	public void loadAllFiles(){
		Cursor cursor = null;
		cursor = super.query("webfile", columnNames);
		if(cursor == null) return;
		
		initColumnIndexes(cursor);
		
		// The returned list is dropped; what matters is that readFiles updates and registers the
		// messages in the cloud list.
		readFiles(cursor);
		
		cursor.close();
	}

	public HashList<Integer, ChatMessage2> queryFiles(@Nullable String hash, int fileType, int position, boolean bLatest) {
		Cursor cursor = null;
		String sql = "select * from webfile where ";
		if(!TextUtils.isEmpty(hash)) {
			// Single quotes in the hash are doubled so it stays inside the SQL literal. A null or
			// empty hash adds no hashkey clause.
			sql = "select * from webfile where hashkey == '" + hash.replace("'", "''") + "' and ";
		}
		// A fileType of 101 adds no type filter; any other value is compared with file_type.
		if(fileType != 101){
			sql += "file_type == '" + fileType + "' and ";
		}

		if(position > 0){
			// bLatest selects create_time below position, otherwise above; position 0 or less
			// skips this filter. For example, hash a'b, type 3, position 100 and bLatest true
			// give: where hashkey == 'a''b' and file_type == '3' and create_time < '100' and ns_id
			// >= 0.
			sql += "create_time" + "" + (bLatest ? " < " : " > ") + "'" + position + "' and ";
		}

		// Always appended last, so it closes the chain of trailing "and" clauses and excludes
		// negative ns_id rows from every result.
		sql += "ns_id >= 0";
		cursor = super.rawQuery(sql);
		if(cursor == null) {
			AppLogger.logFatal("debug", "WebFileDB(readWebFileListByHashKeyAndType) : null, " + hash + " , " + fileType);
			return new HashList<>();
		}

		initColumnIndexes(cursor);

		HashList<Integer, ChatMessage2> list = readFiles(cursor);
		cursor.close();

		StringBuilder sb = new StringBuilder();
		// size is the index of the last key, so keys 4, 7, 9 log as [4,7,9], and an empty list
		// gives -1 and logs [].
		int size = list.size() - 1;
		sb.append("[");
		for(int i=0; i<size; ++i) {
			sb.append(list.keyAt(i));
			sb.append(",");
		}

		if(size >= 0) {
			sb.append(list.keyAt(size));
		}

		AppLogger.logFatal("debug", "WebFileDB(readWebFileListByHashKeyAndType) : " + hash + " , " + fileType + " , "+ sb.append("]"));
		return list;
	}



}
