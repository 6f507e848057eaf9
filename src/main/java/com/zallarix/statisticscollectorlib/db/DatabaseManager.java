/*
 * Owns the SQLite file used by the statistics tables and the five table objects built on it.
 * openDatabase must run before any getter is used. It closes any earlier database, opens the
 * helper, takes the writable and readable handles, builds each table object from those handles and
 * creates any missing tables. The table objects call beginTransaction and endTransaction in pairs
 * around deletes. One shared flag records which handle the current transaction is on, and every
 * transaction ended here is committed.
 */
package com.zallarix.statisticscollectorlib.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zallarix.statisticscollectorlib.misc.ClientConfig;
import com.zallarix.statisticscollectorlib.util.Logger2;

public class DatabaseManager {

    private DbHelper dbHelper = null;
    private SQLiteDatabase writableDb = null;
    private SQLiteDatabase readableDb = null;
    private boolean writableTransaction = false;

    private UserInfoDb userInfoDb = null;
    private CountEventDb countEventDb = null;
    private ValueEventDb valueEventDb = null;
    private StatisticsDb statisticsDb = null;
    private ImageStatDataDb imageStatDataDb = null;

    public void openDatabase(Context ctx, String fileBaseDir, boolean isDebug) {
        closeDatabase();
        ClientConfig.setBaseDir(fileBaseDir);

        //参数,版本号码,为1。
        String fileName = fileBaseDir + "statistics" + (isDebug ? "_test" : "") + 0 + ".bin";
        // fileName joins fileBaseDir directly with no separator. With base dir /data/app/ and
        // isDebug true it is /data/app/statistics_test0.bin.
        Logger2.log("DatabaseManager createOrOpenDatabase: ", fileName);

        dbHelper = new DbHelper(ctx, fileName, null, 1);
        writableDb = dbHelper.getWritableDatabase();
        readableDb = dbHelper.getReadableDatabase();

        // Table objects capture the handles in their constructors, so they are built only after
        // both handles are set.
        userInfoDb = new UserInfoDb(this);
        countEventDb = new CountEventDb(this);
        valueEventDb = new ValueEventDb(this);
        statisticsDb = new StatisticsDb(this);
        imageStatDataDb = new ImageStatDataDb(this);
        createTables();
    }

    private void createTables() {
        // All five creates run in one transaction. execSql catches its own errors, so a failing
        // create is only logged and the others still commit.
        writableDb.beginTransaction();
        userInfoDb.createTable();
        countEventDb.createTable();
        valueEventDb.createTable();
        statisticsDb.createTable();
        imageStatDataDb.createTable();
        writableDb.setTransactionSuccessful();
        writableDb.endTransaction();

    }

    public boolean isOpen() {
        return writableDb != null
                && readableDb != null
                && writableDb.isOpen()
                && readableDb.isOpen();
    }

    /**
     * Closing the helper closes its database, so isOpen returns false afterwards. The handle
     * fields and table objects are left in place.
     */
    public void closeDatabase() {
        if (isOpen()) {
            endTransaction();
            dbHelper.close();
        }
        dbHelper = null;
    }

    public SQLiteDatabase getWritableDatabase() {
        return writableDb;
    }

    public SQLiteDatabase getReadableDatabase() {
        return readableDb;
    }

    public void beginTransaction(boolean isWrite) {

        // The flag is remembered so endTransaction finishes the same handle. A failure to begin is
        // only logged.
        writableTransaction = isWrite;

        try {
            if (writableTransaction) {
                writableDb.beginTransaction();
            } else {
                readableDb.beginTransaction();
            }
        } catch (Exception ex) {
            Logger2.error("DatabaseManager beginTransaction Exception: " + ex.getMessage());
        }
    }

    public void endTransaction() {
        try {
            if (writableTransaction) {
                writableDb.setTransactionSuccessful();
                writableDb.endTransaction();
            } else {
                readableDb.setTransactionSuccessful();
                readableDb.endTransaction();
            }

        } catch (Exception ex) {
            Logger2.error("DatabaseManager endTransaction Exception: " + ex.getMessage());
        }
    }
    public UserInfoDb getUserInfoDb() {
        return userInfoDb;
    }

    public CountEventDb getCountEventDb() {
        return countEventDb;
    }

    public ValueEventDb getValueEventDb() {
        return valueEventDb;
    }

    public StatisticsDb getStatisticsDb() {
        return statisticsDb;
    }

    public ImageStatDataDb getImageStatDataDb() {
        return imageStatDataDb;
    }


    /**
     * Schema work is done by createTables with create-if-not-exists, so these callbacks are empty.
     * Overriding onDowngrade keeps a lower requested version from raising the default error.
     */
    private static class DbHelper extends SQLiteOpenHelper {

        public DbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }

}
