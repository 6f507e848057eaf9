/*
 * Records messages that failed to send in send_fail_msg_info, keyed by fingerprint, with the
 * conversation hash key and the client time. putFailMsg overwrites by fingerprint.
 * removeByFingerprint and removeBeforeTime delete rows, each inside its own write transaction.
 * getFailMsgs selects the rows for one hash key in ascending time and readFailMsgs reverses them,
 * so the result is newest first.
 */
package com.selnotec.main.database;

import android.database.Cursor;

import com.selnotec.main.chatMsg.ChatMessage;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.TimeUtil;

import java.util.LinkedList;
import java.util.List;

public class SendFailMsgDB extends DbBase
{
    private static String tableName2 = "send_fail_msg_info";
    private static String createSql2 = "create table if not exists " + tableName2 + "(" +
            "finger_print nvarchar(36) primary key, " +
            "hashkey nvarchar(36), " +
            "client_time integer " +
            ");";
    private static String insertSql2 = "replace into " + tableName2 +
            " values (?,?,?)";

    public SendFailMsgDB(CCDatabaseManager sqLiteHelper)
    {
        init(sqLiteHelper, tableName2, createSql2, insertSql2, 0, SendFailMsgDB.class.getName());
    }

    /**
     * fingerPrint and the constructor are package-private, so only code in this package creates
     * entries or reads the fingerprint.
     */
    public static class FailMsgEntry
    {
        String fingerPrint = "";
        public int clientTime = 0;

        FailMsgEntry(String fingerPrint, int clientTime)
        {
            this.fingerPrint = fingerPrint;
            this.clientTime = clientTime;
        }
    }//end class FailMsgEntry


    public void putFailMsg(String hashKey, ChatMessage msg)
    {
        // A null hash key or message is ignored without writing or logging.
        if (hashKey == null || msg == null)
        {
            return;
        }

        // The "hh" pattern formats the hour on a 12-hour clock.
        AppLogger.logDebug("SendFailMsgInfoDB, 插入消息, hk=" + hashKey + ", fp="
                + msg.getFingerprint()
                + ", time=" + TimeUtil.formatSeconds(msg.getClientTime(), "yyyy-MM-dd hh:mm:ss"));
        // Order matches finger_print, hashkey and client_time; the same fingerprint replaces its
        // earlier row.
        super.insert(new Object[]{
                msg.getFingerprint(),
                hashKey,
                Integer.valueOf(msg.getClientTime())
        });
    }

    public void removeByFingerprint(String fingerPrint)
    {
        if (fingerPrint == null)
        {
            return;
        }

        AppLogger.logDebug("SendFailMsgInfoDB, 删除消息, fp=" + fingerPrint);
        String strSql = "delete from " + tableName2 +
                " where finger_print == '" + fingerPrint.replace("'", "''") + "'";
        helper.beginTransaction(false);
        execWrite(strSql, null);
        helper.endTransaction();
    }

    public void removeBeforeTime(int clientTime)
    {
        AppLogger.logDebug("SendFailMsgInfoDB, delete msg with time, time="
                + TimeUtil.formatSeconds(clientTime, "yyyy-MM-dd hh:mm:ss"));
        // Deletes the rows whose client_time is before clientTime.
        String strSql = "delete from " + tableName2 +
                " where client_time < " + clientTime;
        // The comparison is strict, so a row stamped exactly at clientTime is kept.
        helper.beginTransaction(false);
        execWrite(strSql, null);
        helper.endTransaction();
    }


    public List<FailMsgEntry> getFailMsgs(String hashkey)
    {
        List<FailMsgEntry> result = new LinkedList<FailMsgEntry>();

        // A null or empty hash key returns an empty list without querying.
        if (hashkey == null || hashkey.equals(""))
        {
            return result;
        }

        // Rows come back in ascending client_time; readFailMsgs then reverses them.
        String strSql = "select * from " + tableName2 +
                " where hashkey == '" + hashkey.replace("'", "''") + "'" +
                " order by client_time";
        Cursor cursor = rawQuery(strSql);
        if (cursor == null)
        {
            return result;
        }

        // The fresh empty list is replaced by the one readFailMsgs builds.
        result = readFailMsgs(cursor);
        cursor.close();

        return result;
    }


    private void cacheColumnIndexes(Cursor cursor)
    {
        if (!isInitialized())
        {
            fingerPrintIndex = cursor.getColumnIndex("finger_print");
            hashKeyIndex = cursor.getColumnIndex("hashkey");
            clientTimeIndex = cursor.getColumnIndex("client_time");

            markInitialized();
        }
    }


    private List<FailMsgEntry> readFailMsgs(Cursor cursor)
    {
        int numRows = 0;
        int i = 0;
        List<FailMsgEntry> msgList = new LinkedList<FailMsgEntry>();

        // Indexes are cached here, before the first column read; hashKeyIndex is stored but not
        // read in this method.
        cacheColumnIndexes(cursor);
        cursor.moveToFirst();
        numRows = cursor.getCount();
        for (i = 0; i < numRows; ++i)
        {
            FailMsgEntry entry = new FailMsgEntry(
                    cursor.getString(fingerPrintIndex),
                    cursor.getInt(clientTimeIndex));
            // Inserting at index 0 reverses the order; for example, times 100, 200, 300 from the
            // cursor become 300, 200, 100.
            msgList.add(0, entry);
            cursor.moveToNext();
        }

        return msgList;
    }


    private static final String[] columns = {
            "finger_print",
            "hashkey",
            "client_time"
    };

    private static int fingerPrintIndex;
    private static int hashKeyIndex;
    private static int clientTimeIndex;
}
