/*
 * Keeps one row per message fingerprint, holding a hash key, two integers and a flag, and maps it
 * to and from ChatMsgInfo. saveSnapchatInfo stores a ChatMsgInfo, findByFingerPrint rebuilds one
 * from the stored columns, and deleteByFingerPrint removes the row. Both lookups match on the
 * fingerprint string.
 */
package com.selnotec.main.database;

import android.database.Cursor;
import android.support.annotation.Nullable;

import com.selnotec.main.chatMsg.data.ChatMsgInfo;

public class SnapchatInfoDb extends DbBase {
    static private final String TAG = "am";
    static private final String[] COLUMNS = new String[]{
            "finger_print",
            "hash_key",
            "server_time",
            "duration",
            "start_sign",
    };

    static private int fingerPrintIndex;
    static private int hashKeyIndex;
    static private int serverTimeIndex;
    static private int durationIndex;
    static private int startSignIndex;

    public SnapchatInfoDb(CCDatabaseManager manager) {
        init(manager, "snapchat_info",
                "create table if not exists snapchat_info (finger_print nvarchar(36) primary key, hash_key nvarchar(36), server_time integer, duration integer, start_sign integer);",
                "replace into snapchat_info values (?,?,?,?,?)",
                1, SnapchatInfoDb.class.getName());
    }

    private void cacheColumnIndexes(Cursor cursor) {
        if (!isInitialized()) {
            fingerPrintIndex = cursor.getColumnIndex("finger_print");
            hashKeyIndex = cursor.getColumnIndex("hash_key");
            serverTimeIndex = cursor.getColumnIndex("server_time");
            durationIndex = cursor.getColumnIndex("duration");
            startSignIndex = cursor.getColumnIndex("start_sign");
            markInitialized();
        }
    }

    /**
     * Values bind by position: name goes to finger_print, value to hash_key, offset to server_time
     * and length to duration.
     */
    public void saveSnapchatInfo(ChatMsgInfo chatMsgInfo) {
        // The expanded flag is stored as 1 or 0 in start_sign, and findByFingerPrint turns only a
        // stored 1 back into true.
        super.insert(new Object[]{
                chatMsgInfo.getName(),
                chatMsgInfo.getValue(),
                chatMsgInfo.getOffset(),
                chatMsgInfo.getLength(),
                chatMsgInfo.isExpanded() ? 1 : 0
        });
    }

    @Nullable
    public ChatMsgInfo findByFingerPrint(String fingerPrint) {
        ChatMsgInfo chatMsgInfo = null;
        StringBuilder sb = new StringBuilder();
        sb.append("select ");
        sb.append("*");
        sb.append(" from ");
        sb.append("snapchat_info");
        sb.append(" where ");
        sb.append("finger_print");
        // 单引号转义，避免拼接出非法或被篡改的SQL
        sb.append(" == '").append(String.valueOf(fingerPrint).replace("'", "''")).append("'");
        String sql = sb.toString();

        Cursor cursor = rawQuery(sql);
        if (cursor == null)
            return null;

        // Column indexes come from this select * cursor on first use and serve every later call.
        cacheColumnIndexes(cursor);
        cursor.moveToFirst();

        String hashKey = cursor.getString(hashKeyIndex);
        // The result keeps the fingerprint passed in rather than reading it from the row, and its
        // value comes from hash_key.
        chatMsgInfo = new ChatMsgInfo(fingerPrint, hashKey);
        chatMsgInfo.setOffset(cursor.getInt(serverTimeIndex));
        chatMsgInfo.setLength(cursor.getInt(durationIndex));
        chatMsgInfo.setExpanded(cursor.getInt(startSignIndex) == 1);

        cursor.close();
        return chatMsgInfo;
    }

    public void deleteByFingerPrint(String fingerprint) {
        StringBuilder sb = new StringBuilder();
        sb.append("delete from ").append("snapchat_info").append(" where ").append("finger_print");
        // The quote doubling is the same as in findByFingerPrint. A null fingerprint becomes the
        // literal 'null' through String.valueOf.
        sb.append(" == '" + String.valueOf(fingerprint).replace("'", "''") + "'");
        String sql = sb.toString();

        execWrite(sql, null);
    }

}
