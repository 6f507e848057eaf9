/*
 * Stores one numeric file id per video message key, and on loadAll copies each stored id onto the
 * matching message in the shared ShortVideoListBg as its ack id. saveFileId writes through the
 * base replace statement, and deleteByKeyId removes a key's row inside a transaction.
 */
package com.selnotec.main.database;

import android.database.Cursor;

import com.selnotec.main.chatMsg.VideoMessage;
import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.objmgr.background.ShortVideoListBg;

public class ShortVideoFileIdDb extends DbBase {
    static private final String[] COLUMNS = new String[]{
            "key_id",
            "im_file_id"
    };

    static private int keyIdIndex;
    static private int imFileIdIndex;

    public ShortVideoFileIdDb(CCDatabaseManager manager) {
        super(manager, "ShortVideoFileId",
                "create table if not exists ShortVideoFileId (key_id integer primary key, im_file_id integer );",
                "replace into ShortVideoFileId values (?,?)",
                0, ShortVideoFileIdDb.class.getName());
    }

    /**
     * 保存消息对应的fileId
     */
    public void saveFileId(int keyId, int fileId) {
        // key_id is the primary key, so saving the same key again replaces its previous fileId.
        super.insert(new Object[]{keyId, fileId});
    }

    public void deleteByKeyId(int keyId) {
        StringBuilder sb = new StringBuilder();
        sb.append("delete from ").append("ShortVideoFileId").append(" where ").append("key_id");
        // keyId is an int, so it is appended as a bare number with no quoting; key 42 gives where
        // key_id == 42.
        sb.append(" == " + keyId);
        String sql = sb.toString();

        helper.beginTransaction(false);
        execWrite(sql, null);
        helper.endTransaction();
    }

    private void cacheColumnIndexes(Cursor cursor) {
        if (!isInitialized()) {
            keyIdIndex = cursor.getColumnIndex("key_id");
            imFileIdIndex = cursor.getColumnIndex("im_file_id");
            markInitialized();
        }
    }

    private void applyFileIds(Cursor cursor) {
        ShortVideoListBg shortVideoListBg = CoService.getInstance().getObjectManager().getTaskBG();
        VideoMessage videoMessage;

        cursor.moveToFirst();
        final int count = cursor.getCount();
        for (int i = 0; i < count; ++i) {
            // Rows whose key gets no message from getMsg are skipped. An id therefore lands only
            // on a message the background list already holds when this runs.
            videoMessage = shortVideoListBg.getMsg(cursor.getInt(keyIdIndex));
            if (videoMessage != null)
                videoMessage.setAckId(cursor.getInt(imFileIdIndex));
            cursor.moveToNext();
        }
    }

    public void loadAll() {
        Cursor cursor = query("ShortVideoFileId", COLUMNS);
        if (cursor == null) {
            AppLogger.logError("shortVideo", "ShortVideoFileIdDB readAll cursor null");
            return;
        }

        // The indexes must be cached before applyFileIds reads through them.
        cacheColumnIndexes(cursor);
        AppLogger.logInfo("shortVideo", "ShortVideoFileIdDB readAll video size=" + cursor.getCount());

        applyFileIds(cursor);

        cursor.close();
    }
}
