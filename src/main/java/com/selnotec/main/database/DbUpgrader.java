/*
 * Keeps the on-disk database in step with code versions. deleteMismatchedDbFiles removes database
 * files whose name carries a version other than 53. upgradeDb walks from the old to the new
 * version one step at a time, running each step's statements in their own transaction and deleting
 * the database on an unexpected SQL error, while downgradeDb deletes the file outright.
 * upgradeTable handles a single table by comparing a per-user stored number and dropping the table
 * when it differs. A statement may hold one |regex| placeholder, which loadSqlStatements expands
 * into one statement per matching table in sqlite_master.
 */
package com.selnotec.main.database;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.selnotec.main.core.CoService;
import com.selnotec.main.core.FileManager;
import com.selnotec.main.environment.DbVersionPrefs;
import com.selnotec.main.misc.ActionTimer;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.CollectionUtils;
import com.selnotec.main.misc.IoUtils;
import com.selnotec.main.misc.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *  Db version upgrader, only used by package database
 *
 */

class DbUpgrader
{
	// table name pattern of sql
	private static Pattern				placeholderPattern			= null;

	static void deleteMismatchedDbFiles(String dbPath)
	{
		if (TextUtils.isEmpty(dbPath))
		{
			return;
		}

		// A missing, empty or non-directory path returns without touching anything.
		File dbDir = new File(dbPath);
		if (!dbDir.exists() || !dbDir.isDirectory())
		{
			return;
		}

		File[] fileList = dbDir.listFiles();
		if (fileList == null || fileList.length == 0)
		{
			AppLogger.logInfo("dbUpgrade", "onFileUpgrade, no DB file.");
			return;
		}

		// pattern of db file name
		Pattern dbFilePattern =
							Pattern.compile("cc_data(_test)?([\\d]+)\\.bin(-journal)?", Pattern.CASE_INSENSITIVE);
		// current db version
		String curVersion = String.valueOf(53);

		// Example with current version 53: cc_data52.bin and cc_data_test52.bin-journal give group
		// 2 "52" and are deleted, cc_data53.bin is kept, and the match ignores letter case.
		for (File dbFile : fileList)
		{
			if (!dbFile.isFile())
			{
				continue;
			}

			// only check db files
			String fileName = dbFile.getName();
			Matcher matcher = dbFilePattern.matcher(fileName);
			// find can match inside a longer name, so the match length must equal the name length;
			// x_cc_data52.bin matches a substring and is skipped.
			if (!matcher.find() || matcher.group().length() != fileName.length())
			{
				continue;
			}

			// delete db files of another version
			String fileVersion = matcher.group(2);
			if (fileVersion != null && !fileVersion.equals(curVersion))
			{
				AppLogger.logInfo("dbUpgrade", "onFileUpgrade, delete un-match db, fileName=" + fileName +
											", version=" + fileVersion);
				FileManager.deleteFile(dbFile.getAbsolutePath());
			}
		}
	}

	static void upgradeDb(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		AppLogger.logInfo("dbUpgrade", "onDBUpgrade, begin, " + oldVersion + " -> " + newVersion);
		ActionTimer actTimer = ActionTimer.getInstance();
		actTimer.markTime(db);

		// Each pass applies exactly one version step; from 50 to 53 it loads and runs steps 51, 52
		// and 53 in order, advancing oldVersion after each.
		while (oldVersion < newVersion)
		{
			int curVersion = oldVersion + 1;
			List<String> sqlList = loadSqlStatements(db, curVersion);
			// A step with no statements is logged and counted as applied.
			if (CollectionUtils.isEmptyCollection(sqlList))
			{
				AppLogger.logWarn("dbUpgrade", "onDBUpgrade, " + oldVersion + " -> " + curVersion +
											", no Sql available.");
				oldVersion = curVersion;
				continue;
			}

			// execute
			try
			{
				actTimer.markTime(sqlList);

				// All statements of one step share a transaction, so a failing statement rolls
				// back the whole step because setTransactionSuccessful is never reached.
				db.beginTransaction();
				for (String sqlStr : sqlList)
				{
					db.execSQL(sqlStr);
				}
				db.setTransactionSuccessful();
				db.endTransaction();

				AppLogger.logInfo("dbUpgrade", "onDBUpgrade, " + oldVersion + " -> " + curVersion +
											", size=" + sqlList.size() + ", " + actTimer.getElapsedTime(sqlList) + "ms.");
			}
			catch (SQLException ex)
			{
				try
				{
					// Ends the open transaction after the failure; any exception from ending it is
					// ignored so the handling below still runs.
					db.endTransaction();
				}
				catch (Exception e)
				{
				}

				String errorMsg = ex.getMessage();
				// A missing table counts as a finished step and the loop moves on, with that
				// step's earlier statements already rolled back.
				if (!TextUtils.isEmpty(errorMsg) && errorMsg.contains("no such table"))
				{
					AppLogger.logWarn("dbUpgrade", "onDBUpgrade, " + oldVersion + " -> " + curVersion +
													", , no such table, " + errorMsg);
					oldVersion = curVersion;
					continue;
				}

				AppLogger.logErrorWithThrowable("onDBUpgrade", ex);
				AppLogger.logError("dbUpgrade", "onDBUpgrade, " + oldVersion + " -> " + curVersion +
											", errorMsg: " + errorMsg);
				// Any other SQL error deletes the database and journal files and returns, so later
				// steps are not run.
				handleUpgradeError(db, ex);
				return;
			}

			oldVersion = curVersion;
		}

		AppLogger.logInfo("dbUpgrade", "onDBUpgrade, end, timeCost=" + actTimer.getElapsedTime(db) + "ms.");
	}

	static void downgradeDb(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Equal versions are a no-op; any real downgrade deletes the database files, since this
		// class runs no downgrade statements.
		if (oldVersion == newVersion)
		{
			return;
		}

		ActionTimer actTimer = ActionTimer.getInstance();
		AppLogger.logInfo("dbUpgrade", "onDBDowngrade, start, " + oldVersion + " -> " + newVersion);
		actTimer.markTime(db);

		// database downgrade is not supported, the db file is deleted
		handleUpgradeError(db, null);

		AppLogger.logInfo("dbUpgrade", "onDBDowngrade, end, " +
									actTimer.getElapsedTime(db) + "ms.");
	}

	private static void handleUpgradeError(@NonNull SQLiteDatabase db, @Nullable Throwable ex)
	{
		// ex is null for downgrades, which are logged as not-defined.
		String errorMsg = ex == null ? "not-defined" : ex.getMessage();

		AppLogger.logError("dbUpgrade", "onDBUpgradeError, error: " + errorMsg);

		// database transaction journal file
		FileManager.deleteFile(db.getPath() + "-journal");

		// database file
		String dbFilePath = db.getPath();
		if (TextUtils.isEmpty(dbFilePath))
		{
			AppLogger.logWarn("dbUpgrade", "onDBUpgradeError, file path is null.");
			return;
		}

		// deleteFile is called on the database path only when checkAndDeleteEmptyFile returns
		// true, and that flag is logged.
		boolean existFlag = FileManager.checkAndDeleteEmptyFile(dbFilePath);
		if (existFlag)
		{
			FileManager.deleteFile(dbFilePath);
		}

		AppLogger.logDebug("dbUpgrade", "onDBUpgradeError, delete db file, exist: " + existFlag +
								", path: " + StringUtils.sizeSummary((Object) dbFilePath));
	}

	/**
	 *  upgrade a table for an internal call
	 *
	 * @param tbName  table name
	 * @param tbSnKey  key of table sn
	 * @param tbSN  SN of table
	 */
	static void upgradeTable(String tbName, String tbSnKey, int tbSN)
	{
		CoService service = CoService.getInstance();
		// Version numbers are stored per user name, so each user keeps a separate record of table
		// versions.
		DbVersionPrefs dbVersionPrefs = DbVersionPrefs.getInstance(service,
								service.getDataManager().getUserName());

		// check same
		int lastSN = dbVersionPrefs.getIntOrDefault(tbSnKey, 0);
		// A key that was never stored reads as 0, so a table registered with version 0 is not
		// dropped here, while version 3 is dropped once on first run and then recorded.
		if (lastSN == tbSN)
		{
			return;
		}

		// update
		dbVersionPrefs.putInt3(tbSnKey, tbSN);
		// The new number is stored before the drop, so a failed drop is only logged and later
		// calls with the same number return early without trying again.
		String sqlStr = "drop table if exists " + tbName;

		try
		{
			// This only drops the table; DbBase.ensureTable recreates it with its create statement
			// right after.
			service.getDataManager().getWritableDb().execSQL(sqlStr);
		}
		catch (SQLException ex)
		{
			AppLogger.logError("dbUpgrade", "onTableUpgrade, error, table=" + tbName + ", " + lastSN + " -> " + tbSN +
												", " + ex.getMessage());
			return;
		}

		// output
		AppLogger.logInfo("dbUpgrade", "onTableUpgrade, table=" + tbName + ", " + lastSN + " -> " + tbSN);
	}

	private static List<String> loadSqlStatements(SQLiteDatabase db, int version)
	{
		// build command
		String[] sqlStatements = getSqlStatements(version);
		if (CollectionUtils.isEmptyArray(sqlStatements))
		{
			return null;
		}

		// Compiled once into the static field; the non-greedy group captures the text between the
		// first pair of '|' characters.
		if (placeholderPattern == null)
		{
			placeholderPattern = Pattern.compile("\\|([\\s\\S]*?)\\|");
		}

		List<String> sqlList = new ArrayList<>();
		for (String sqlStr : sqlStatements)
		{
			Matcher matcher = placeholderPattern.matcher(sqlStr);
			// A statement without a placeholder is kept unchanged.
			if (!matcher.find())
			{
				sqlList.add(sqlStr);
				continue;
			}

			// pattern of table names
			String tbNamePattern = matcher.group(1);
			List<String> tbNameList = null;
			try
			{
				// Any exception from the table query is swallowed, leaving the list null so the
				// statement is dropped.
				tbNameList = queryTableNames(db, tbNamePattern);
			}
			catch (Exception ex)
			{
			}

			// With no matching table the statement is dropped rather than run with the placeholder
			// still in it.
			if (CollectionUtils.isEmptyCollection(tbNameList))
			{
				continue;
			}

			// prefix and suffix of sql statement without the '|' delimiters
			String prefixStr = sqlStr.substring(0, matcher.start(1) - 1);
			// start(1) - 1 and end(1) + 1 step over the two '|' delimiters; "drop table |msg_.*|;"
			// with tables msg_a and msg_b yields "drop table msg_a;" and "drop table msg_b;", and
			// any later '|' pair stays in the suffix unchanged.
			String suffixStr = sqlStr.substring(matcher.end(1) + 1);

			for (String tbName : tbNameList)
			{
				sqlList.add(prefixStr + tbName + suffixStr);
			}
		}

		return sqlList;
	}

	private static List<String> queryTableNames(SQLiteDatabase db, String pattern) throws Exception
	{
		Cursor cursor = null;

		try
		{
			String sqlStr = "select name from sqlite_master where type='table'";
			cursor = db.rawQuery(sqlStr, null);
			if (cursor == null)
			{
				return null;
			}

			List<String> tbNameList = new ArrayList<>();
			cursor.moveToFirst();

			for (int i = 0; i < cursor.getCount(); i++)
			{
				String tbName = cursor.getString(0);
				// An empty pattern keeps every table; otherwise String.matches needs the whole
				// name to match, so msg_.* accepts msg_a but not old_msg_a.
				if (TextUtils.isEmpty(pattern) || (!TextUtils.isEmpty(tbName) && tbName.matches(pattern)))
				{
					tbNameList.add(tbName);
				}

				cursor.moveToNext();
			}

			return tbNameList;
		}
		finally
		{
			// Closes the cursor on every path, including when an exception propagates to the
			// caller.
			IoUtils.closeQuietly(cursor);
		}
	}

	/**
	 *  get sql statements by db version
	 *
	 * @param version  version
	 * @return  sql statements
	 */
	private static String[] getSqlStatements(int version)
	{
		return null;
	}
}
