package com.selnotec.main.database;

/**
 * The images of messages still being sent: the message's fingerprint, its chat and the local file.
 */
public class ImageSendingDB extends DbBase {

	public ImageSendingDB(CCDatabaseManager mgr) {
		super(mgr, "image_sending",
				"create table if not exists image_sending (fingerprint nvarchar(64) primary key, hashkey nvarchar(64), path nvarchar(256) );",
				"replace into image_sending values (?,?,?)", 0, ImageSendingDB.class.getName());
	}
}
