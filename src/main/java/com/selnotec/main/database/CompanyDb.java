/*
 * Maps company records between ContactRecord objects and the "l" SQLite table through DbBase.
 * saveCompany flattens one record into a 21-value array bound by position to insertSql4, and
 * loadCompanies reads every row back into the record that ObjectManager returns for its id. The
 * column indexes are static and are resolved from the first non-empty cursor, so all instances
 * share them. Three boolean flags are stored inverted (true as 0), and the info column carries the
 * extra text after ByteCodec encoding, so save and load must be changed together.
 */
package com.selnotec.main.database;

import android.database.Cursor;
import android.support.annotation.NonNull;

import com.selnotec.main.misc.ByteCodec;
import com.selnotec.main.objects.ContactRecord;
import com.selnotec.main.objmgr.ObjectManager;

/**
 *  Company db
 *
 */

public class CompanyDb extends DbBase
{
	/**
	 * Table name used by the create, insert and delete statements; DbBase.ensureTable also drops
	 * the table by this name when the stored version differs.
	 */
	private static final String tableName7 = "l";

	private static final String createSql4 = "create table if not exists " + tableName7 + " (id integer primary key, "
										+ "full_name nvarchar(256), "
										+ "simple_name nvarchar(128), "
										+ "join_time integer, "
										+ "status integer, "
										+ "logo nvarchar(256), "
										+ "root_group_id integer, "
										+ "creator_id integer, "
										+ "creator_name nvarchar(256), "
										+ "ceo_id integer, "
										+ "ceo_name nvarchar(256), "
										+ "staff_num integer, "
										+ "telephone nvarchar(50), "
										+ "fax nvarchar(50), "
										+ "email nvarchar(256), "
										+ "address nvarchar(256), "
										+ "info blob,"
										+ "is_open_security_code integer,"
										+ "is_open_water_mark integer,"
										+ "water_mark_flag integer,"
										+ "third_encrypt_switch integer);";

	/**
	 * replace into overwrites any row with the same id primary key, so saving a company twice
	 * leaves one row; the 21 placeholders match the 21 columns of createSql4 in order.
	 */
	private static final String insertSql4 = "replace into " + tableName7 + " values "
													+ "(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

	// columns
	private static int idColumn = 0;
	private static int fullNameColumn = 0;
	private static int simpleNameColumn = 0;
	private static int joinTimeColumn = 0;
	private static int statusColumn = 0;
	private static int logoColumn = 0;
	private static int rootGroupIdColumn = 0;
	private static int creatorIdColumn = 0;
	private static int creatorNameColumn = 0;
	private static int ceoIdColumn = 0;
	private static int ceoNameColumn = 0;
	private static int staffNumColumn = 0;
	private static int telephoneColumn = 0;
	private static int faxColumn = 0;
	private static int emailColumn = 0;
	private static int addressColumn = 0;
	private static int infoColumn = 0;

	/**
	 * Indexes for the last four columns, which hold three inverted booleans and one integer; like
	 * the others they stay 0 until resolveColumns runs.
	 */
	private static int isOpenSecurityCodeColumn = 0;
	private static int isOpenWaterMarkColumn = 0;
	private static int waterMarkFlagColumn = 0;
	private static int thirdEncryptSwitchColumn = 0;

	/**
	 * Projection for loadCompanies in table order; values are read through the resolved indexes
	 * rather than by this order.
	 */
	private static final String[] columns = new String[]{"id", "full_name",
								"simple_name", "join_time", "status",
								"logo", "root_group_id", "creator_id",
								"creator_name", "ceo_id", "ceo_name", "staff_num",
								"telephone", "fax", "email", "address",
								"info", "is_open_security_code", "is_open_water_mark",
								"water_mark_flag", "third_encrypt_switch"};

	// ========
	// init and release
	// ========

	public CompanyDb(CCDatabaseManager mgr)
	{
		// Version 3 and the class-name key reach DbUpgrader.upgradeTable through ensureTable: when
		// the stored number differs, for example 0 on first run, the table is dropped and
		// recreated empty.
		super(mgr, tableName7, createSql4, insertSql4, 3, CompanyDb.class.getName());
	}

	// ========
	// utilities
	// ========

	private void resolveColumns(Cursor cursor)
	{
		// Indexes are looked up only on the first call per instance; because the fields are
		// static, another instance's first call reassigns them from the same table.
		if (!isInitialized())
		{
			idColumn = cursor.getColumnIndex("id");
			fullNameColumn = cursor.getColumnIndex("full_name");
			simpleNameColumn = cursor.getColumnIndex("simple_name");
			joinTimeColumn = cursor.getColumnIndex("join_time");
			statusColumn = cursor.getColumnIndex("status");
			logoColumn = cursor.getColumnIndex("logo");
			rootGroupIdColumn = cursor.getColumnIndex("root_group_id");
			creatorIdColumn = cursor.getColumnIndex("creator_id");
			creatorNameColumn = cursor.getColumnIndex("creator_name");
			ceoIdColumn = cursor.getColumnIndex("ceo_id");
			ceoNameColumn = cursor.getColumnIndex("ceo_name");
			staffNumColumn = cursor.getColumnIndex("staff_num");
			telephoneColumn = cursor.getColumnIndex("telephone");
			faxColumn = cursor.getColumnIndex("fax");
			emailColumn = cursor.getColumnIndex("email");
			addressColumn = cursor.getColumnIndex("address");
			infoColumn = cursor.getColumnIndex("info");

			isOpenSecurityCodeColumn = cursor.getColumnIndex("is_open_security_code");
			isOpenWaterMarkColumn = cursor.getColumnIndex("is_open_water_mark");
			waterMarkFlagColumn = cursor.getColumnIndex("water_mark_flag");
			thirdEncryptSwitchColumn = cursor.getColumnIndex("third_encrypt_switch");
		}

		markInitialized();
	}

	// ========
	// public functions
	// ========

	public void deleteCompany(int id)
	{
		// transaction
		helper.beginTransaction(false);
		// The id is concatenated as a quoted literal; SQLite's integer affinity on the id column
		// lets the text compare equal to the stored integer.
		execWrite("delete from " + tableName7 +
								" where id == '" + id + "'", null);

		// Ends the transaction begun above even when the delete fails, since execWrite reports
		// failure by returning false rather than throwing.
		helper.endTransaction();
	}

	//DATABASE_UPDATE
	public void saveCompany(@NonNull ContactRecord company)
	{
		String extra = company.getExtra();
		// A null extra becomes an empty string so encode and getBytes always get input, and rows
		// saved here always have a non-null info blob.
		if (extra == null)
		{
			extra = "";
		}

		// Values are bound by position, so each getter lands in the column at the same index of
		// createSql4: getLevel goes to join_time, getSex to status, getAddress to fax and
		// getCompany to address; starred, muted and online are written as 0 when true and 1 when
		// false.
		Object[] paras = new Object[]{
				company.getId(),
				company.getName(),
				company.getNickname(),
				company.getLevel(),
				company.getSex(),
				company.getSignature(),
				company.getAge(),
				company.getFlags(),
				company.getRemark(),
				company.getState(),
				company.getAvatarUrl(),
				company.getGroupId(),
				company.getPhone(),
				company.getAddress(),
				company.getEmail(),
				company.getCompany(),
				ByteCodec.encode(extra).getBytes(),
				company.isStarred() ? 0 : 1,
				company.isMuted() ? 0 : 1,
				company.getRank(),
				company.isOnline() ? 0 : 1
		};

		super.insert(paras);
	}

	public void loadCompanies(ObjectManager objMgr)
	{
		ContactRecord company;
		int companyId;
		String extra;

		// cursor
		Cursor cursor = query(tableName7, columns);
		// query returns null both for an empty table and for a failed read, and in either case
		// objMgr is left unchanged.
		if (cursor == null)
		{
			return;
		}

		// column indexes
		resolveColumns(cursor);

		// A non-null cursor has at least one row, so moveToFirst lands on row 0 and the loop
		// advances one row per pass up to getCount.
		cursor.moveToFirst();

		for (int i = 0; i < cursor.getCount(); i++)
		{
			companyId = cursor.getInt(idColumn);
			// The record is filled in place; nothing is returned, so callers read the results
			// through objMgr.
			company = objMgr.getEnterprise(companyId);

			company.setName(cursor.getString(fullNameColumn));
			company.setNickname(cursor.getString(simpleNameColumn));

			company.setLevel(cursor.getInt(joinTimeColumn));
			// status is narrowed to a byte, so a stored value outside -128 to 127 wraps; for
			// example 200 reads back as -56.
			company.setSex((byte) cursor.getInt(statusColumn));
			company.setSignature(cursor.getString(logoColumn));

			company.setAge(cursor.getInt(rootGroupIdColumn));
			company.setFlags(cursor.getInt(creatorIdColumn));
			company.setRemark(cursor.getString(creatorNameColumn));

			company.setState(cursor.getInt(ceoIdColumn));
			company.setAvatarUrl(cursor.getString(ceoNameColumn));
			company.setGroupId(cursor.getInt(staffNumColumn));

			company.setPhone(cursor.getString(telephoneColumn));
			company.setEmail(cursor.getString(emailColumn));
			company.setCompany(cursor.getString(addressColumn));
			// fax is read into setAddress and address into setCompany, mirroring the positions
			// saveCompany bound them to.
			company.setAddress(cursor.getString(faxColumn));

			// The blob bytes become a String in the platform default charset and are then decoded,
			// reversing the encode and getBytes in saveCompany.
			extra = new String(cursor.getBlob(infoColumn));
			company.setExtra(ByteCodec.decode(extra));

			// A stored 0 reads back as true, matching the inverted write in saveCompany.
			company.setStarred(cursor.getInt(isOpenSecurityCodeColumn) == 0);
			company.setMuted(cursor.getInt(isOpenWaterMarkColumn) == 0);
			company.setRank(cursor.getInt(waterMarkFlagColumn));
			company.setOnline(cursor.getInt(thirdEncryptSwitchColumn) == 0);

			cursor.moveToNext();
		}

		// Closes the cursor that query handed over; DbBase leaves closing any non-null cursor to
		// the caller.
		cursor.close();
	}
}
