/*
 * Persists chat messages that are still being sent in the msg_sending table, keyed by a sending
 * key and carrying a second hash key. putMsg flattens a ChatMessage into fourteen columns.
 * loadMsgs reads every row, in cursor order, into a HashList that maps the send key to {hash key,
 * message}. readMsg rebuilds each message, and for auto-save messages it looks up the matching
 * record in the helper's chat-info table, deleting the row when none exists. Column indexes are
 * cached once in static fields guarded by the base class's initialized flag.
 */
package com.selnotec.main.database;

import android.database.Cursor;

import com.selnotec.main.chatMsg.ChatMessage;
import com.selnotec.main.chatMsg.data.ChatMsgInfo;
import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.HashList;

public class MsgSendingDB extends DbBase
{
    private static String tableName3 = "msg_sending";
    private static final String createSql3 = "create table if not exists " + tableName3 + " (" +
            "send_key nvarchar(36) primary key, " +
            "send_hashkey nvarchar(36), " +
            "send_uid integer, " +
            "rec_type integer, " +
            "rec_id integer, " +
            "cli_time integer, " +
            "ser_time integer, " +
            "msg_id integer, " +
            "is_read integer, " +
            "send_state integer, " +
            "data blob, " +
            "fingerprint nvarchar(36), " +
            "old_fingerprint nvarchar(36), " +
            "msg_type integer" +
            ");";
    /**
     * Fourteen placeholders, one per column of the create statement above.
     */
    private static String insertSql3 = "replace into " + tableName3 +
            " values (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

    public MsgSendingDB(CCDatabaseManager sqLiteHelper)
    {
        // Calls init with the same arguments a super constructor would take: table name, create
        // and replace statements, version 1 and class name.
        init(sqLiteHelper, tableName3, createSql3, insertSql3, 1, MsgSendingDB.class.getName());
    }


    public void putMsg(String msgSendingHashKey, String hashKey, ChatMessage msg)
    {
        // The order must match the create statement. send_state holds getSubType(), while is_read
        // and msg_type hold booleans as 1 or 0, the latter being the auto-save flag that readMsg
        // turns back into a boolean.
        super.insert(new Object[]
                {
                msgSendingHashKey,
                hashKey,
                Integer.valueOf(msg.getSendId()),
                Integer.valueOf(msg.getChatType()),
                Integer.valueOf(msg.getPeerId()),
                Integer.valueOf(msg.getClientTime()),
                Integer.valueOf(msg.getTimestamp()),
                Integer.valueOf(msg.getSeqNo()),
                msg.isRead() ? 1 : 0,
                Integer.valueOf(msg.getSubType()),
                msg.getPayload(),
                msg.getFingerprint(),
                msg.getReplyFingerprint(),
                msg.isAutoSaveEnabled() ? 1 : 0
                });
    }

    public void removeMsg(String sendingKey)
    {
        String strSql = "delete from " + tableName3 +
                " where send_key == '" + String.valueOf(sendingKey).replace("'", "''") + "'";
        helper.beginTransaction(false);
        execWrite(strSql, null);
        helper.endTransaction();
    }


    public HashList<String, Object[]> loadMsgs(CoService coService)
    {
        Object[] hashKeyAndMsg;
        String sendKey;
        String sendHashKey;
        ChatMessage msg;
        Cursor cursor = super.query(tableName3, columns);
        if (cursor == null)
        {
            // A null cursor yields null, whereas a table with zero rows yields an empty HashList,
            // so callers must handle both.
            return null;
        }

        cacheColumnIndexes(cursor);

        HashList<String, Object[]> result = new HashList<String, Object[]>();

        // The cursor starts before the first row, so moveToNext visits every row, starting with
        // the first.
        while (cursor.moveToNext())
        {
            sendKey = cursor.getString(sendKeyIndex);
            sendHashKey = cursor.getString(sendHashkeyIndex);
            msg = readMsg(cursor, coService);

            hashKeyAndMsg = new Object[]{sendHashKey, msg};
            // putLast appends, keeping the cursor's row order, with sendKey as the lookup key.
            result.putLast(sendKey, hashKeyAndMsg);

            msg.parseData();
        }

        cursor.close();

        return result;
    }


    private void cacheColumnIndexes(Cursor cursor)
    {
        // The indexes are static, so the first cursor seen by any instance fixes them for all.
        if (!isInitialized())
        {
            sendKeyIndex = cursor.getColumnIndex("send_key");
            sendHashkeyIndex = cursor.getColumnIndex("send_hashkey");
            sendUidIndex = cursor.getColumnIndex("send_uid");
            recTypeIndex = cursor.getColumnIndex("rec_type");
            recIdIndex = cursor.getColumnIndex("rec_id");
            cliTimeIndex = cursor.getColumnIndex("cli_time");
            serTimeIndex = cursor.getColumnIndex("ser_time");
            msgIdIndex = cursor.getColumnIndex("msg_id");
            isReadIndex = cursor.getColumnIndex("is_read");
            sendStateIndex = cursor.getColumnIndex("send_state");
            dataIndex = cursor.getColumnIndex("data");
            fingerprintIndex = cursor.getColumnIndex("fingerprint");
            oldFingerprintIndex = cursor.getColumnIndex("old_fingerprint");
            msgTypeIndex = cursor.getColumnIndex("msg_type");

            markInitialized();
        }
    }


    /**
     * 把游标当前指向的一条数据读入ChatMessage
     */
    private ChatMessage readMsg(Cursor cursor, CoService coService)
    {
        ChatMessage msg = new ChatMessage(coService);
        msg.setSendId(cursor.getInt(sendUidIndex));
        msg.setChatType(cursor.getInt(recTypeIndex));
        msg.setPeerId(cursor.getInt(recIdIndex));
        msg.setClientTime(cursor.getInt(cliTimeIndex));
        msg.setTimestamp(cursor.getInt(serTimeIndex));
        msg.setSeqNo(cursor.getInt(msgIdIndex));
        // Only a stored 1 counts as read; any other value gives false.
        msg.setRead(cursor.getInt(isReadIndex) == 1);
        msg.setSubType(cursor.getInt(sendStateIndex));
        msg.setReplyFingerprint(cursor.getString(oldFingerprintIndex));

        // The payload blob and its fingerprint are set together in one call.
        msg.setPayloadAndFingerprint(
                cursor.getBlob(dataIndex),
                cursor.getString(fingerprintIndex));

        int msgType = cursor.getInt(msgTypeIndex);
        // msg_type 1 marks auto-save, the inverse of putMsg's 1/0 encoding.
        msg.setAutoSaveEnabled(msgType == 1);

        // 解析数据
        msg.parseData();

        if (msg.isAutoSaveEnabled())
        {
            // Auto-save messages depend on a companion record in the helper's chat-info table,
            // found by fingerprint.
            ChatMsgInfo info = helper.getSnapchatInfoDb().findByFingerPrint(msg.getFingerprint());
            if (info == null)
            {
                // 缓存中没有找到, 从本地数据库中删除掉
                removeMsg(cursor.getString(sendKeyIndex));
            }
            else
            {
                msg.setHelper(info);
            }
        }

        return msg;
    }


    /**
     * Same order as the create statement, so cursor columns line up with the cached indexes.
     */
    private static final String[] columns = {
            "send_key",
            "send_hashkey",
            "send_uid",
            "rec_type",
            "rec_id",
            "cli_time",
            "ser_time",
            "msg_id",
            "is_read",
            "send_state",
            "data",
            "fingerprint",
            "old_fingerprint",
            "msg_type"
    };

    private static int sendKeyIndex;
    private static int sendHashkeyIndex;
    private static int sendUidIndex;
    private static int recTypeIndex;
    private static int recIdIndex;
    private static int cliTimeIndex;
    private static int serTimeIndex;
    private static int msgIdIndex;
    private static int isReadIndex;
    private static int sendStateIndex;
    private static int dataIndex;
    private static int fingerprintIndex;
    private static int oldFingerprintIndex;
    private static int msgTypeIndex;
}
