/*
 * Saves download attachment records to the webAttach table and restores them into the attachment
 * manager of the given service. saveAttachment writes every field of one attachment as a row.
 * loadAttachments reads all rows and copies each onto the attachment the manager returns for that
 * row's file id. Column indexes are resolved once by initColumnIndexes and kept in static fields,
 * so they are filled before the first row is read.
 */
package com.selnotec.main.database;

import android.database.Cursor;

import com.selnotec.main.core.CoService;
import com.selnotec.main.objects.other.WebAttachment;
import com.selnotec.main.objmgr.background.WebAttachmentMgr;

public class WebAttachDao extends DbBase {

	private static int fileIdIndex;
	private static int fileNameIndex;
	private static int typeIndex;
	private static int createTimeIndex;
	private static int fileSizeIndex;
	private static int doneSizeIndex;
	private static int filePathIndex;
	private static int tmpFilePathIndex;
	private static int stateIndex;
	
	private static final String[] columnNames = new String[] {"file_id","file_name",
		"type","create_time","file_size","done_size","file_path","tmp_file_path","state"};
	public WebAttachDao(final CCDatabaseManager dbHelper) {
		super(dbHelper, "webAttach", "create table if not exists webAttach (file_id nvarchar(256), file_name nvarchar(256)" +
				", type integer, create_time integer, file_size integer, done_size integer" +
				", file_path nvarchar(256), tmp_file_path nvarchar(256), state integer );", "replace into webAttach values (?,?,?,?,?,?,?,?,?)",
				0, WebAttachDao.class.getName());
	}
	
	public void saveAttachment(final WebAttachment attach){
		
		// Values follow the create-table column order exactly, because the statement binds them by
		// position.
		super.insert(new Object[] { 
				attach.getFileID(), 
				attach.getFileName(), 
				attach.getType(), 
				attach.getCreateTime(), 
				attach.getFileSize(),
				attach.getDoneSize(),
				attach.getFilePath(),
				attach.getTmpFilePath(),
				attach.getState()});
	}

	/**
	 * Runs its lookups only while the inherited initialized flag is unset. Afterwards the stored
	 * indexes are reused for every cursor, which relies on each query returning the same column
	 * layout.
	 */
	private void initColumnIndexes(final Cursor cursor) {
		if (!isInitialized()) {
			fileIdIndex = cursor.getColumnIndex("file_id");
			fileNameIndex = cursor.getColumnIndex("file_name");
			typeIndex = cursor.getColumnIndex("type");
			createTimeIndex = cursor.getColumnIndex("create_time");
			fileSizeIndex = cursor.getColumnIndex("file_size");
			doneSizeIndex = cursor.getColumnIndex("done_size");
			filePathIndex = cursor.getColumnIndex("file_path");
			tmpFilePathIndex = cursor.getColumnIndex("tmp_file_path");
			stateIndex = cursor.getColumnIndex("state");
			
			markInitialized();
		}
	}
	
	public void loadAttachments(final CoService coService){
		Cursor cursor = null;
		final WebAttachmentMgr attachMgr = coService.getBackgroundTaskManager();
		
		cursor = super.query("webAttach",columnNames);
		if(cursor == null) return;
		
		initColumnIndexes(cursor);
		cursor.moveToFirst();
		// On an empty table getCount is 0, no attachment is touched, and the cursor is still
		// closed.
		for(int i=0; i<cursor.getCount(); ++i){
			String fileID = cursor.getString(fileIdIndex);
			WebAttachment attach = attachMgr.getAttachment(fileID);
			attach.setFileName(cursor.getString(fileNameIndex));
			attach.setType(cursor.getInt(typeIndex));
			attach.setCreateTime(cursor.getInt(createTimeIndex));
			attach.setFileSize(cursor.getLong(fileSizeIndex));
			attach.setDoneSize(cursor.getLong(doneSizeIndex));
			attach.setFilePath(cursor.getString(filePathIndex));
			attach.setTmpFilePath(cursor.getString(tmpFilePathIndex));
			attach.setState(cursor.getInt(stateIndex));
			
			cursor.moveToNext();
		}
		cursor.close();
	}
	
}
