package com.selnotec.main.database;

import com.selnotec.main.chatMsg.ChatMessage;

/**
 * The images of messages still being sent: the message's fingerprint, its chat and the local file.
 */
public class ImageSendingDB extends DbBase {

	public ImageSendingDB(CCDatabaseManager mgr) {
		super(mgr, "image_sending",
				"create table if not exists image_sending (fingerprint nvarchar(64) primary key, hashkey nvarchar(64), path nvarchar(256) );",
				"replace into image_sending values (?,?,?)", 0, ImageSendingDB.class.getName());
	}

	/** The image of msg (at path, in the chat of hashKey) starts its upload. */
	public void addUploadTask(ChatMessage msg, String path, String name, String thumbPath, int original, String hashKey) {
		insert(new Object[] {msg.getFingerprint(), hashKey, path});
	}

	/** The image of the message of that fingerprint is uploaded. */
	public void clearUploadRecord(String fingerprint) {
		execWrite("delete from image_sending where fingerprint = ?", new Object[] {fingerprint});
	}
}
