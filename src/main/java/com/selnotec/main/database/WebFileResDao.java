/*
 * Records file id to local path pairs in the web_file_res table. saveFilePath logs each pair and
 * writes it as one row.
 */
package com.selnotec.main.database;

import com.selnotec.main.misc.AppLogger;

public class WebFileResDao extends DbBase {

	private static int idIndex;
	private static int pathIndex;

	public WebFileResDao(final CCDatabaseManager dbHelper) {
		super(dbHelper, "web_file_res", "create table if not exists web_file_res (_id nvarchar(256), _path nvarchar(256) );",
				"replace into web_file_res values (?,?)", 0, WebFileResDao.class.getName());
	}

	public void saveFilePath(final String fileID_, final String filePath_) {
		AppLogger.logDebug("db, insert, fileID=" + fileID_ + " filePath=" + filePath_);
		// Values bind by position, id into _id and path into _path.
		super.insert(new Object[] { fileID_, filePath_ });
	}

	private static final String[] columnNames = new String[] { "_id", "_path" };
	

}
