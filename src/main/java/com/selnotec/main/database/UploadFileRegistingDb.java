/*
 * Records an upload in progress as one row built from a WebFileMsgData, written through the base
 * class's replace statement. msg_data is the primary key, so saving the same message key again
 * overwrites its row.
 */
package com.selnotec.main.database;

import com.selnotec.main.task.WebFileMsgData;

public class UploadFileRegistingDb extends DbBase {
    /**
     * Lists the seven columns in table order, matching the seven placeholders in the replace
     * statement.
     */
    static private final String[] COLUMNS = new String[]{
            "msg_data",
            "finger_print",
            "hashkey",
            "file_name",
            "file_id",
            "create_time",
            "file_size",
    };

    static private int msgDataIndex;
    static private int fingerPrintIndex;
    static private int hashkeyIndex;
    static private int fileNameIndex;
    static private int fileIdIndex;
    static private int createTimeIndex;
    static private int fileSizeIndex;

    public UploadFileRegistingDb(CCDatabaseManager manager) {
        super(manager, "uploadFileRegisting",
                "create table if not exists uploadFileRegisting (msg_data nvarchar(512) primary key, finger_print nvarchar(256), hashkey nvarchar(256), file_name nvarchar(256), file_id nvarchar(256), create_time integer, file_size integer );",
                "replace into uploadFileRegisting values (?,?,?,?,?,?,?)",
                0, UploadFileRegistingDb.class.getName());
    }

    /**
     * Because columns fill by position, the sender uid lands in hashkey, the local path in
     * file_name and the progress in create_time.
     */
    public void saveUploadFile(WebFileMsgData webFileMsgData) {
        // Values bind by position, not by column name. The message key fills msg_data, the
        // message's fingerprint fills finger_print, and so on down the seven columns in table order.
        super.insert(new Object[]{
                webFileMsgData.getMsgKey(),
                webFileMsgData.getChatMsg().getFingerprint(),
                webFileMsgData.getSenderUid(),
                webFileMsgData.getLocalPath(),

                webFileMsgData.getFileId(),
                webFileMsgData.getProgress(),
                webFileMsgData.getFileSize(),
        });
    }
}
