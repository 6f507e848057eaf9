/*
 * Provides the shared plumbing for single-table classes: init stores the table's SQL text and
 * version key and takes the write and read handles from CCDatabaseManager, and every other method
 * works through those handles. ensureTable runs the per-table version check before the create
 * statement, so a changed version drops the table first. Writes go through execWrite, which turns
 * any exception into a false return. The two query methods wrap the read in a helper transaction
 * and return null for errors and empty results alike. Calls from a thread other than
 * CoService.mainThreadId are logged with a stack but still executed.
 */
package com.selnotec.main.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Process;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;

public class DbBase
{
	// ========
	// members
	// ========

	// database manager
	CCDatabaseManager	helper		= null;

	// databases
	private SQLiteDatabase		writeDb				= null;
	private SQLiteDatabase		readDb				= null;

	// table name
	private String						tableName			= null;

	// create table sql
	private String						createSql			= null;

	// preference key of version
	private String						versionKey		= null;

	// version SN
	private int								version				= 0;

	// insert sql for this cell
	private String						insertSql			= null;

	// initialized
	private boolean						initialized		= false;

	// ========
	// init and release
	// ========

	DbBase(){}

	DbBase(CCDatabaseManager database,
								String tbName, String createTbCmd, String insertCmd,
								int version, String preferKey)
	{
		// init must run before any other method, because helper and both database handles start
		// out null.
		init(database, tbName, createTbCmd, insertCmd, version, preferKey);
	}

	void init(CCDatabaseManager database,
								String tbName, String createTbCmd, String insertCmd,
								int version, String preferKey)
	{
		helper = database;

		tableName = tbName;
		createSql = createTbCmd;
		insertSql = insertCmd;
		versionKey = preferKey;
		this.version = version;

		// The handles are read once here and are not refreshed later.
		writeDb = database.getWritableDb();
		readDb = database.getReadableDb();
	}

	// ========
	// public functions
	// ========

	public void ensureTable()
	{
		// set version
		DbUpgrader.upgradeTable(tableName, versionKey, version);

		// create tables and items
		execWrite(createSql, null);
	}

	public void dropTable()
	{
		String sqlStr = "drop table if exists " + tableName;

		// drop table
		execWrite(sqlStr, null);
	}

	public void clearTable()
	{
		String sqlStr = "delete from " + tableName;

		// delete all items
		execWrite(sqlStr, null);
	}

	//DATABASE_UPDATE
	boolean insert(Object[] valueSet)
	{
		// Binds valueSet in order to the subclass's insert statement; its length must equal the
		// number of ? placeholders, otherwise execSQL throws and the call returns false.
		return execWrite(insertSql, valueSet);
	}

	//DATABASE_UPDATE
	boolean execWrite(String cmd, Object[] paras)
	{
		// The thread check only logs; the write still runs on any thread.
		if (Process.myTid() != CoService.mainThreadId)
		{
			AppLogger.logError("database", "DBbase, execSQLWriteDB, Bad cmd=" + cmd);
			AppLogger.logCallerStack();
		}

		try
		{
			if (paras == null)
			{
				// Any exception is logged and reported as a false return.
				writeDb.execSQL(cmd);
			}
			else
			{
				writeDb.execSQL(cmd, paras);
			}

			return true;
		}

		catch (Exception ex)
		{
			// The failure is reported only through this log entry and the false return below.
			AppLogger.logError("database", "DBBase, execWrite, error = " + ex.getMessage() + ", cmd=" + cmd);
		}

		return false;
	}

	Cursor query(String tbName, String[] columns)
	{
		// With no selection, every row of tbName is returned with the given columns.
		return queryTable(tbName, columns, null, null);
	}

	// DATABASE_READ
	Cursor queryTable(String tbName,
				String[] columns, String param, String[] paramSet)
	{
		Cursor cursor;

		if (Process.myTid() != CoService.mainThreadId)
		{
			AppLogger.logError("database", "DBbase, execSQLWriteDB, Bad cmd=readAllKeys, table=" + tbName);
			AppLogger.logCallerStack();
		}

		// transaction
		helper.beginTransaction(false);

		try
		{
			cursor = readDb.query(tbName, columns, param, paramSet,
										null, null, null);
		}

		catch (Exception e)
		{
			e.printStackTrace();
			helper.endTransaction();

			return null;
		}

		// The transaction ends here, so the getCount call below runs outside it.
		helper.endTransaction();

		if (cursor == null)
		{
			return null;
		}

		try
		{
			// An empty result is closed and mapped to null, so callers cannot tell an empty table
			// from a failed query; a non-null return always has at least one row and must be
			// closed by the caller.
			if (cursor.getCount() == 0)
			{
				cursor.close();
				return null;
			}
			else
			{
				return cursor;
			}
		}

		catch (Exception ex)
		{
			AppLogger.logError("database", "DBBase, readAllKeys, error = " + ex.getMessage() + ", tbName=" + tbName);
			cursor.close();
		}

		return null;
	}

	// DATABASE_READ
	Cursor rawQuery(String cmd)
	{
		Cursor cursor;

		if (Process.myTid() != CoService.mainThreadId)
		{
			AppLogger.logError("database", "DBbase, execSQLWriteDB, Bad cmd=readAllKeys, cmd=" + cmd);
			AppLogger.logCallerStack();
		}

		// transaction
		helper.beginTransaction(false);

		try
		{
			// cmd runs without bound parameters, so any literal it embeds must already be escaped,
			// as DraftDb does for quotes.
			cursor = readDb.rawQuery(cmd, null);
		}

		catch (Exception e)
		{
			e.printStackTrace();
			helper.endTransaction();

			return null;
		}

		helper.endTransaction();

		if (cursor == null)
		{
			return null;
		}

		try
		{
			// check
			if (cursor.getCount() == 0)
			{
				cursor.close();
				return null;
			}
			else
			{
				return cursor;
			}
		}

		catch (Exception ex)
		{
			AppLogger.logError("database", "DBBase, readAllKeysByCmd, error = " + ex.getMessage() + ", cmd=" + cmd);
			cursor.close();
		}

		return null;
	}

	// ========
	// others
	// ========

	void markInitialized()
	{
		// The flag is per instance and is only ever set to true; subclasses use it to resolve
		// column indexes once.
		initialized = true;
	}

	boolean isInitialized()
	{
		return initialized;
	}
}
