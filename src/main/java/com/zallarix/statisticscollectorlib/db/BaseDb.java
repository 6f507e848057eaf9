/*
 * Gives one table wrapper access to the SQLite handles of a DatabaseManager. A subclass passes its
 * table name, create statement and positional insert statement to the constructor, then calls
 * createTable once and uses insert, execSql, query, queryWhere or rawQuery. Writes go through the
 * writable handle and reads through the readable one. Both are taken from the manager when the
 * object is built, so the manager must already have opened its database. Errors are logged and
 * returned as false or null instead of thrown. The read helpers return only cursors holding at
 * least one row.
 */
package com.zallarix.statisticscollectorlib.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zallarix.statisticscollectorlib.util.Logger2;

public class BaseDb {
    protected DatabaseManager manager = null;
    private SQLiteDatabase writableDb = null;
    private SQLiteDatabase readableDb = null;

    private String tableName = null;

    private String dbName = null;
    private int flags = 0;
    private String createSql = null;
    private String insertSql = null;

    private boolean initialized = false;

    protected void init(DatabaseManager dbMgr,
                        String name,
                        String create,
                        String insert,
                        int flags,
                        String dbname) {

        manager = dbMgr;

        tableName = name;
        createSql = create;
        insertSql = insert;

        dbName = dbname;
        this.flags = flags;

        // The handles are captured once, here. If the manager later reopens its database, this
        // object keeps the old handles, which is why DatabaseManager builds new table objects on
        // every open.
        writableDb = manager.getWritableDatabase();
        readableDb = manager.getReadableDatabase();
    }

    BaseDb(DatabaseManager dbMgr,
                  String name,
                  String create,
                  String insert,
                  int flags,
                  String dbLabel) {
        init(dbMgr, name, create, insert, flags, dbLabel);
    }

    void createTable() {
        execSql(createSql, null);
    }

    protected boolean insert(Object[] objList) {
        return execSql(insertSql, objList);
    }

    /**
     * Runs the statement on the writable handle, binding args by position when they are given. Any
     * exception is logged and reported as false instead of being thrown.
     */
    protected boolean execSql(String sqlStr, Object[] args) {

        boolean success = true;
        try {

            if (args == null) {
                writableDb.execSQL(sqlStr);
            } else {
                writableDb.execSQL(sqlStr, args);
            }
        } catch (Exception e) {
            Logger2.error("execSQLWriteDB exception:" + e.getMessage());
            success = false;
        }
        return success;
    }

    protected Cursor query(String tableName, String[] columns) {
        return queryWhere(tableName, columns, null, null);
    }

    /**
     * Returns null both when no rows match and when counting the rows fails. Callers therefore get
     * either null or a cursor with at least one row, and they must close that cursor.
     */
    protected Cursor queryWhere(String name, String[] columns, String selection, String[] whereArgs) {
        Cursor cursor = readableDb.query(name, columns, selection, whereArgs, null, null, null);
        if (cursor == null)
            return null;
        try {
            if (cursor.getCount() == 0) {
                cursor.close();
                return null;
            }
        } catch (Exception ex) {
            Logger2.error("DBBase, readAllKeys, error = "
                    + ex.getMessage()
                    + ", tbName="
                    + name);
            cursor.close();
            cursor = null;
        }
        return cursor;
    }

    /**
     * Same contract as queryWhere, but for a full SQL string with no bind arguments.
     */
    protected Cursor rawQuery(String sqlStr) {

        Cursor cursor = null;
        try {
            cursor = readableDb.rawQuery(sqlStr, null);
        } catch (Exception ex) {
            Logger2.error("DBbase readAllKeyByCmd error");
            manager.endTransaction();
            return null;
        }
        if (cursor == null)
            return null;
        try {
            if (cursor.getCount() == 0) {
                cursor.close();
                return null;
            }
        } catch (Exception e) {
            Logger2.error("DBBase, readAllKeysByCmd, error = "
                    + e.getMessage()
                    + ", cmd="
                    + sqlStr);
            cursor.close();
            cursor = null;
        }
        return cursor;
    }

    /**
     * Subclasses call this after caching column indexes on their first non-empty read, so later
     * reads skip the lookups.
     */
    public void markInitialized() {
        initialized = true;
    }

    public boolean isInitialized() {
        return initialized;
    }
}
