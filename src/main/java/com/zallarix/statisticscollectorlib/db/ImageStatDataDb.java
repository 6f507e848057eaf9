/*
 * Keeps image statistics records in the imageStatData table. Each ImageEventRecord is written as
 * one thirteen-column row, all rows can be read back newest first, and the whole table can be
 * cleared. The create statement, the insert arguments, the index cache and the copy loop all list
 * the columns in the same order. Adding or moving a column means changing all of them together.
 * The table has no key, so inserting the same record twice stores two rows.
 */
package com.zallarix.statisticscollectorlib.db;

import android.database.Cursor;

import com.zallarix.statisticscollectorlib.model.ImageEventRecord;
import com.zallarix.statisticscollectorlib.util.Logger2;

import java.util.ArrayList;

public class ImageStatDataDb extends BaseDb {
    private static final String tableName = "imageStatData";
    /**
     * Thirteen columns: uid, time and net_type are integers and the rest are text.
     */
    private static final String createSql = "create table if not exists "
            + tableName
            + " "
            + "(uid integer, "
            + "time integer, "
            + "server_num nvarchar(256), "
            + "log_name nvarchar(256), "
            + "client_id nvarchar(256), "
            + "event_id nvarchar(256), "
            + "label_id nvarchar(256), "
            + "platform nvarchar(256), "
            + "net_type integer, "
            + "ip nvarchar(256), "
            + "pic_ip nvarchar(256), "
            + "count_dimension nvarchar(256), "
            + "countValue nvarchar(256) "
            + ");";
    /**
     * Thirteen placeholders, bound in table column order by insertImageStatData.
     */
    private static final String insertSql = "replace into " + tableName + " values (?,?,?,?,?,?,?,?,?,?,?,?,?)";

    /**
     * Static positions shared by every instance, filled on the first non-empty queryAll of each
     * instance.
     */
    private static int uidColumn;
    private static int timeColumn;
    private static int serverNumColumn;
    private static int logNameColumn;
    private static int clientIdColumn;
    private static int eventIdColumn;
    private static int labelIdColumn;
    private static int platformColumn;
    private static int netTypeColumn;
    private static int ipColumn;
    private static int picIpColumn;
    private static int countDimensionColumn;
    private static int countValueColumn;

    ImageStatDataDb(DatabaseManager manager) {
        super(manager, tableName, createSql,
                insertSql,
                0,
                "ImageStatDataDB");
    }

    public boolean insertImageStatData(ImageEventRecord imageStatData) {

        // The argument order matches the column order of the create statement. SQLite accepts
        // mismatched types, so a wrong order would silently store values in the wrong columns.
        return super.insert(new Object[]{
                imageStatData.getUid(),
                imageStatData.getTime(),
                imageStatData.getServerNum(),
                imageStatData.getLogName(),
                imageStatData.getClientId(),
                imageStatData.getEventId(),
                imageStatData.getLabelId(),
                imageStatData.getPlatform(),
                imageStatData.getNetType(),
                imageStatData.getIp(),
                imageStatData.getPicIp(),
                imageStatData.getCountDimension(),
                imageStatData.getCountValue()
        });
    }


    /**
     * Clears every row inside a transaction that endTransaction always commits.
     */
    public void deleteAll() {
        String sqlStr = "delete from " + tableName;
        manager.beginTransaction(false);
        execSql(sqlStr, null);
        manager.endTransaction();
    }

    public ArrayList<ImageEventRecord> queryAll() {

        ArrayList<ImageEventRecord> imageStatDatas = new ArrayList<ImageEventRecord>();
        // There is no limit, so every stored row is loaded at once, latest time first.
        String sqlStr = "select * from " + tableName + " order by time desc ";
        Cursor cursor = rawQuery(sqlStr);
        // An empty table gives an empty list after a debug log.
        if (cursor == null) {
            Logger2.debug("ImageStatDataDB readAll cursor =null ");
            return imageStatDatas;
        }

        if (!isInitialized()) {
            // Indexes are looked up by name, so they stay correct whatever order select * returns
            // the columns in.
            uidColumn = cursor.getColumnIndex("uid");
            timeColumn = cursor.getColumnIndex("time");
            serverNumColumn = cursor.getColumnIndex("server_num");
            logNameColumn = cursor.getColumnIndex("log_name");
            clientIdColumn = cursor.getColumnIndex("client_id");
            eventIdColumn = cursor.getColumnIndex("event_id");
            labelIdColumn = cursor.getColumnIndex("label_id");
            platformColumn = cursor.getColumnIndex("platform");
            netTypeColumn = cursor.getColumnIndex("net_type");
            ipColumn = cursor.getColumnIndex("ip");
            picIpColumn = cursor.getColumnIndex("pic_ip");
            countDimensionColumn = cursor.getColumnIndex("count_dimension");
            countValueColumn = cursor.getColumnIndex("countValue");
            markInitialized();
        }

        cursor.moveToFirst();

        // Walks exactly getCount rows, advancing after each one. Every record is bound to this
        // manager.
        for (int i = 0; i < cursor.getCount(); i++) {
            ImageEventRecord imageEventRecord = new ImageEventRecord(manager);

            imageEventRecord.setUid(cursor.getInt(uidColumn));
            imageEventRecord.setTime(cursor.getLong(timeColumn));
            imageEventRecord.setServerNum(cursor.getString(serverNumColumn));
            imageEventRecord.setLogName(cursor.getString(logNameColumn));
            imageEventRecord.setClientId(cursor.getString(clientIdColumn));
            imageEventRecord.setEventId(cursor.getString(eventIdColumn));
            imageEventRecord.setLabelId(cursor.getString(labelIdColumn));
            imageEventRecord.setPlatform(cursor.getString(platformColumn));
            imageEventRecord.setNetType(cursor.getInt(netTypeColumn));
            imageEventRecord.setIp(cursor.getString(ipColumn));
            imageEventRecord.setPicIp(cursor.getString(picIpColumn));
            imageEventRecord.setCountDimension(cursor.getString(countDimensionColumn));
            imageEventRecord.setCountValue(cursor.getString(countValueColumn));
            imageStatDatas.add(imageEventRecord);
            cursor.moveToNext();
        }
        cursor.close();
        return imageStatDatas;

    }

}
