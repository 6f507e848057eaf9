/*
 * Keeps statistics payloads in the statistics table, each encoded by ByteCipher.encodeBytes with
 * the time it was written. insertContent stores the encoded bytes with that time and lets SQLite
 * assign the id. queryRecent decodes each row using that row's stored time, and deleteById removes
 * a row by its id.
 */
package com.zallarix.statisticscollectorlib.db;

import android.database.Cursor;

import com.zallarix.statisticscollectorlib.model.StatRecord;
import com.zallarix.statisticscollectorlib.util.ByteCipher;
import com.zallarix.statisticscollectorlib.util.Logger2;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class StatisticsDb extends BaseDb {

    private static final String tableName = "statistics";
    private static final String createSql = "create table if not exists "
            + tableName
            + " (id integer primary key autoincrement, content blob, time integer);";
    private static final String insertSql = "replace into " + tableName + " values (?,?,?)";

    private static final String[] columnNames = {"id", "content", "time",};

    private static int idColumn;
    private static int contentColumn;
    private static int timeColumn;

    public StatisticsDb(DatabaseManager manager) {
        super(manager,
                tableName,
                createSql,
                insertSql,
                0,
                "StatisticsDB");
    }

    public void insertContent(String content) {
        Logger2.debug("StatisticsDB replace encryptContent: " + System.currentTimeMillis());
        long time = System.currentTimeMillis();
        // A null id lets the autoincrement key assign the next id. The same time goes into the row
        // because decoding needs it.
        super.insert(new Object[]{
                null,
                ByteCipher.encodeBytes(content.getBytes(), time),
                time
        });
    }

    public void deleteById(long id) {

        // Removes at most one row, since id is the primary key.
        String sqlStr = "delete from statistics where id == " + id;
        manager.beginTransaction(false);
        execSql(sqlStr, null);
        manager.endTransaction();
    }

    public ArrayList<StatRecord> queryRecent(int limit) {

        ArrayList<StatRecord> statisticsDatas = new ArrayList<StatRecord>();

        // There is no order by clause, so which rows fall within the limit follows the order
        // SQLite returns, not time.
        String sqlStr = "select * from " + tableName + " limit " + limit;
        Cursor cursor = rawQuery(sqlStr);
        // With no rows this returns null rather than an empty list, so callers must check for
        // null.
        if (cursor == null)
            return null;

        if (!isInitialized()) {
            idColumn = cursor.getColumnIndex("id");
            contentColumn = cursor.getColumnIndex("content");
            timeColumn = cursor.getColumnIndex("time");
            markInitialized();
        }

        cursor.moveToFirst();

        Logger2.debug("StatisticsDB readAll cursor len: " + cursor.getCount());

        for (int i = 0; i < cursor.getCount(); i++) {
            long id = cursor.getLong(idColumn);
            byte[] contentBytes = cursor.getBlob(contentColumn);
            long time = cursor.getLong(timeColumn);

            String decryptContent = "";
            try {
                // Decodes with the row's own time and reads the result as UTF-8. A null blob or an
                // unsupported-charset failure leaves the content empty.
                decryptContent = (contentBytes == null) ? "" : new String(ByteCipher.decodeBytes(contentBytes, time), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            StatRecord statRecord = new StatRecord();
            statRecord.setId(id);
            statRecord.setContent(decryptContent);
            statRecord.setTime(time);
            statisticsDatas.add(statRecord);
            Logger2.debug("StatisticsDB readAll statisticsData: " + statRecord.getContent());
            cursor.moveToNext();
        }
        cursor.close();


        return statisticsDatas;
    }
}
