/*
 * Stores count events in the countEvent table and reads the latest ones back for one user. The
 * table has no key, so the replace-into insert always adds a new row, and rows are removed by
 * exact time value. Reads turn each row into a CountEvent bound to the same manager and cache
 * column positions on the first non-empty result.
 */
package com.zallarix.statisticscollectorlib.db;

import android.database.Cursor;
import android.database.DatabaseUtils;

import com.zallarix.statisticscollectorlib.model.CountEvent;

import java.util.ArrayList;

public class CountEventDb extends BaseDb {

    private static final String[] columnNames = {"user_id", "event_id", "entrance_id", "net", "time", "property",};

    /**
     * These indexes are static and shared by all instances. Each instance fills them once in
     * queryRecentByUser, guarded by isInitialized.
     */
    private static int userIdColumn;
    private static int eventIdColumn;
    private static int entranceIdColumn;
    private static int netColumn;
    private static int timeColumn;
    private static int propertyColumn;

    public CountEventDb(DatabaseManager manager) {
        super(manager,
                "countEvent",
                "create table if not exists countEvent (user_id nvarchar(256), event_id integer, entrance_id integer, net integer, time integer, property blob);",
                "replace into countEvent values (?,?,?,?,?,?)",
                0,
                "CountEventDB");
    }

    public boolean insertCountEvent(CountEvent entity) {

        // Values are bound by position and must follow the column order of the create statement.
        // The property string is stored as bytes in the platform default charset.
        return super.insert(new Object[]{
                entity.getUserId(),
                entity.getEventId(),
                entity.getEntranceId(),
                entity.getNet(),
                entity.getTime(),
                entity.getProperty().getBytes()
        });
    }

    public void deleteByTime(long time) {

        // Removes every row whose time equals the argument exactly, for any user.
        String sqlStr = "delete from countEvent where time == " + time;
        manager.beginTransaction(false);
        execSql(sqlStr, null);
        manager.endTransaction();
    }

    public ArrayList<CountEvent> queryRecentByUser(String userId, int limit) {

        ArrayList<CountEvent> countEventArrayList = new ArrayList<CountEvent>();
        // The user id is quoted by sqlEscapeString, so o'k becomes 'o''k', and a null id becomes
        // the text null. Rows come newest first by time, at most limit of them; limit 5 with 8
        // matching rows gives the 5 latest.
        String sqlStr = "select * from countEvent where user_id == " + DatabaseUtils.sqlEscapeString(String.valueOf(userId)) + " order by time desc limit " + limit;
        Cursor cursor = rawQuery(sqlStr);
        // No matching rows gives an empty list, not null.
        if (cursor == null)
            return countEventArrayList;

        if (!isInitialized()) {
            userIdColumn = cursor.getColumnIndex("user_id");
            eventIdColumn = cursor.getColumnIndex("event_id");
            entranceIdColumn = cursor.getColumnIndex("entrance_id");
            netColumn = cursor.getColumnIndex("net");
            timeColumn = cursor.getColumnIndex("time");
            propertyColumn = cursor.getColumnIndex("property");
            markInitialized();
        }

        cursor.moveToFirst();
        for (int i = 0; i < cursor.getCount(); i++) {

            String rowUserId = cursor.getString(userIdColumn);

            int eventId = cursor.getInt(eventIdColumn);
            int entranceId = cursor.getInt(entranceIdColumn);
            int net = cursor.getInt(netColumn);
            long time = cursor.getLong(timeColumn);
            byte[] propertyBytes = cursor.getBlob(propertyColumn);
            // A null blob becomes an empty property.
            String property = (propertyBytes == null) ? "" : new String(propertyBytes);

            CountEvent countEvent = new CountEvent(manager);
            countEvent.setUserId(rowUserId);
            countEvent.setEventId(eventId);
            countEvent.setEntranceId(entranceId);
            countEvent.setNet(net);
            countEvent.setTime(time);
            countEvent.setProperty(property);
            countEventArrayList.add(countEvent);
            cursor.moveToNext();
        }
        cursor.close();
        return countEventArrayList;
    }
}
