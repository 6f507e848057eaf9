/*
 * Stores timed value events in the valueEvent table and reads the latest ones for a user. Each
 * UserEvent becomes a nine-column row holding its start and end times, a real value and a status.
 * The table has no key, so each insert adds a row. Rows are deleted by exact start time. Reads
 * rebuild UserEvent objects bound to the same manager and cache column positions on the first
 * non-empty result.
 */
package com.zallarix.statisticscollectorlib.db;

import android.database.Cursor;
import android.database.DatabaseUtils;

import com.zallarix.statisticscollectorlib.model.UserEvent;

import java.util.ArrayList;

public class ValueEventDb extends BaseDb {

    private static final String[] columnNames = {"user_id", "event_id", "entrance_id", "net", "start_time", "end_time", "value", "status", "property",};

    /**
     * Static positions shared by all instances; each instance fills them once, by name.
     */
    private static int userIdColumn;
    private static int eventIdColumn;
    private static int entranceIdColumn;
    private static int netColumn;
    private static int startTimeColumn;
    private static int endTimeColumn;
    private static int valueColumn;
    private static int statusColumn;
    private static int propertyColumn;

    public ValueEventDb(DatabaseManager manager) {
        super(manager,
                "valueEvent",
                "create table if not exists valueEvent (user_id nvarchar(256), event_id integer, entrance_id integer, net integer, start_time integer, end_time integer, value real, status integer, property blob);"
                , "replace into valueEvent values (?,?,?,?,?,?,?,?,?)",
                0,
                "ValueEventDB");
    }


    public boolean insertValueEvent(UserEvent userEvent) {

        // Nine values in the create statement's column order. value goes into a real column, and
        // property is stored as bytes of the default charset.
        return super.insert(new Object[]{
                userEvent.getUserId(),
                userEvent.getEventId(),
                userEvent.getEntranceId(),
                userEvent.getNet(),
                userEvent.getStartTime(),
                userEvent.getEndTime(),
                userEvent.getValue(),
                userEvent.getStatus(),
                userEvent.getProperty().getBytes()
        });
    }

    public void deleteByStartTime(long startTime) {
        // Deletes every row with this exact start time, whatever the user.
        String sqlStr = "delete from valueEvent where start_time == " + startTime;
        manager.beginTransaction(false);
        execSql(sqlStr, null);
        manager.endTransaction();
    }

    public ArrayList<UserEvent> queryRecentByUser(String userId, int limit) {
        ArrayList<UserEvent> userEventArrayList = new ArrayList<UserEvent>();

        // The id is escaped with sqlEscapeString, and a null id becomes the text null. Rows are
        // sorted by start_time descending, so limit 3 returns the three most recently started
        // events.
        String sqlStr = "select * from valueEvent where user_id == " + DatabaseUtils.sqlEscapeString(String.valueOf(userId)) + " order by start_time desc limit " + limit;
        Cursor cursor = rawQuery(sqlStr);
        // No rows gives an empty list.
        if (cursor == null)
            return userEventArrayList;

        if (!isInitialized()) {
            userIdColumn = cursor.getColumnIndex("user_id");
            eventIdColumn = cursor.getColumnIndex("event_id");
            entranceIdColumn = cursor.getColumnIndex("entrance_id");
            netColumn = cursor.getColumnIndex("net");
            startTimeColumn = cursor.getColumnIndex("start_time");
            endTimeColumn = cursor.getColumnIndex("end_time");
            valueColumn = cursor.getColumnIndex("value");
            statusColumn = cursor.getColumnIndex("status");
            propertyColumn = cursor.getColumnIndex("property");
            markInitialized();
        }

        cursor.moveToFirst();

        // Iterates exactly getCount rows, moving to the next row after each one.
        for (int i = 0; i < cursor.getCount(); i++) {
            String rowUserId = cursor.getString(userIdColumn);
            int eventId = cursor.getInt(eventIdColumn);
            int entranceId = cursor.getInt(entranceIdColumn);
            int net = cursor.getInt(netColumn);
            long startTime = cursor.getLong(startTimeColumn);
            long endTime = cursor.getLong(endTimeColumn);
            // value is read back as a double from the real column.
            double value = cursor.getDouble(valueColumn);
            int status = cursor.getInt(statusColumn);
            byte[] propertyBytes = cursor.getBlob(propertyColumn);
            // A null blob gives an empty property.
            String property = (propertyBytes == null) ? "" : new String(propertyBytes);

            UserEvent userEvent = new UserEvent(manager);
            userEvent.setUserId(rowUserId);
            userEvent.setEventId(eventId);
            userEvent.setEntranceId(entranceId);
            userEvent.setNet(net);
            userEvent.setStartTime(startTime);
            userEvent.setEndTime(endTime);
            userEvent.setValue(value);
            userEvent.setStatus(status);
            userEvent.setProperty(property);
            userEventArrayList.add(userEvent);
            cursor.moveToNext();
        }
        cursor.close();
        return userEventArrayList;
    }

}
