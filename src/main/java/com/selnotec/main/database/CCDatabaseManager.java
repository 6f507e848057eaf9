/*
 * Owns one SQLite database file per user folder and hands out the table objects built on it.
 * open() builds the file name, closes any earlier helper and opens writable and readable handles
 * through the inner OpenHelper. It then constructs each fixed table object with this manager and
 * has initTables() create their tables in one transaction. The getters only return those fields,
 * so they give null until an open() has reached the constructions. Per-session tables (message,
 * web-app, URL and image tables) are instead built on first request and cached in maps.
 * beginTransaction and endTransaction share the writeTransaction flag, so each end applies to the
 * handle chosen by the latest begin.
 */
package com.selnotec.main.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.NonNull;

import com.selnotec.main.chatMsg.ChatMessage;
import com.selnotec.main.core.FileManager;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.environment.DbVersionPrefs;

import java.util.ArrayList;
import java.util.Hashtable;

public class CCDatabaseManager {
	
	/**
	 * Table objects reach it through getContext(); open() overwrites it, and setContext() replaces
	 * it without reopening anything.
	 */
	private Context context = null;
	/**
	 * Derived from the folder path in open(); stays empty when the path cannot be split at the
	 * expected markers.
	 */
	private String userName = "";
	private OpenHelper openHelper = null;
	/**
	 * Both handles come from the same OpenHelper, and isDbOpen() counts the database as open only
	 * when both are non-null and open.
	 */
	private SQLiteDatabase writableDb = null;
	private SQLiteDatabase readableDb = null;
	
	/**
	 * Set by each beginTransaction and read by endTransaction to pick which handle to commit and
	 * end.
	 */
	private boolean writeTransaction = false;
	
	private SearchResultDB searchResultDb = null;
	private UserDb userDb = null;
	private FriendDB friendDb = null;
	private FriendSpDB friendSpDb = null;
	private RecentlyListDB recentlyListDb = null;
	private CogroupTable cogroupDb = null;
	private LoginDataDB loginDataDb = null;
	private CogroupSpTable cogroupSpDb = null;
	private MsgSendingDB msgSendingDb = null;
	private ImageSendingDB imageSendingDb = null;
	private WebFileDao webFileDao = null;
	private OfflineFileIdDB offlineFileIdDb = null;
	private WebFileResDao webFileResDb = null;
	private WebFileTransponDao webFileTransponDb = null;
	private UploadFileRegistingDb uploadFileRegistingDb = null;
	
	/**
	 * Maps a session id string to its MsgTable and is filled lazily; it stays null until open()
	 * runs, which getMsgTable and getValidMsgTableNames treat as not opened.
	 */
	private Hashtable<String, MsgTable> urlTables = null;
	private Hashtable<String, SnapchatInfoDb> chatTables = null;
	
	/**
	 * Keyed by the int that ChatTarget.parseId returns, so different strings that parse to the
	 * same id share one ResUrlDb.
	 */
	private Hashtable<Integer, ResUrlDb> msgTables = null;
	
	private SendFailMsgDB sendFailMsgDb = null;
	
	private DisGroupDb disGroupDb = null;
	private NormalGroupDB normalGroupDb = null;
	
	private ObjectPropertyDB objectPropertyDb = null;
	
	
	/**
	 * Uses the same lazy per-key scheme as msgTables, for the tables named img_<key>.
	 */
	private Hashtable<Integer, ImageTable> imageTables = null;
	private ShareFileDB shareFileDb = null;
	/**
	 * Holds WebAppDao objects keyed by hash key; entries are appended with putLast and dropped by
	 * removeMsgTable.
	 */
	private HashList<Integer, WebAppDao> msgTableCache = null;
	
	private OfficeAssistantDB officeAssistantDb = null;
	private AppGuideDao appGuideDao = null;
	private AppGuideDB appGuideDb = null;
	
	private MemorandumDB memorandumDb = null;
	private MemorandumLabelDB memorandumLabelDb = null;
	private MemoAssistedDB memoAssistedDb = null;
	
	private WebAttachDao webAttachDao = null;;
	
	private DraftDb draftDb = null;
	private RTVRecordDB rtvRecordDb = null;
	private UpdateTimeDb updateTimeDb = null;
	private NetdiskFileDB netdiskFileDb = null;
	private NetdiskDirDownTable netdiskDirDownTable = null;

	private OADefineStyleDB oaDefineStyleDb = null;
	private OAOptStateDB oaOptStateDb = null;
	
	private CompanyDb companyDb = null;
	private EnterpriseMemberDB enterpriseMemberDb = null;
	
	private NetdiskPdlDB netdiskPdlDb = null;
	private ShortVideoFileDb shortVideoFileDb = null;
	private ShortVideoFileIdDb shortVideoFileIdDb = null;
	private SnapchatInfoDb snapchatInfoDb = null;

	private CustomEmoticonTable customEmoticonTable = null;
	
	/*#####################################################################################*/
	/*######################## opens and closes the database connection. ##################*/
	/*#####################################################################################*/

	/**
	 * Gets a writable or readable database object from given Context, if the database is not
	 * existed or updated, creates and updates the database, then open the database and
	 *  store the returned database object to the member openHelper.
	 * @param context: the given context.
	 * @param path: the folder in which the db file is stored
	 * @param isTest: whether the database is the test build's db
	 * @return: the result code of the open operation, 0 stands for success, 7 if the
	 *          writable database cannot be opened, 3 if the readable database cannot be opened.
	 */
	public int open(Context context, String path, boolean isTest) {
		// Set first so the context is already in place for the table objects constructed below.
		this.context = context;
		// Releases any previous helper before a new file is opened. The helper is closed only when
		// both handles report open, but the reference is cleared either way.
		closeOpenHelper();
		// The name is the folder path, then "cc_data", then "_test" for test builds, then a fixed
		// number and ".bin"; e.g. path "/sd/user/u1/data/" with isTest false gives
		// "/sd/user/u1/data/cc_data53.bin".
		String fileName = path + "cc_data" + (isTest ? "_test" : "") + 53 + ".bin";
		DbUpgrader.deleteMismatchedDbFiles(path);
		
		FileManager.createFolder(path);
		
		userName = "";
		try {
			// The name starts 6 characters past the index of "/user/" and ends at "/data/", so
			// "/sd/user/u1/data/" yields "u1". Any exception from substring, such as when "/data/"
			// is absent, is swallowed and the empty name is kept.
			userName = path.substring(path.indexOf("/user/") + 6, path.indexOf("/data/"));
		}
		catch(Exception e) {
		}
		
		// When the check returns false, the per-user prefs record the current elapsed seconds as
		// the delete-chat query time. Those prefs are keyed by userName, so the name has to be
		// derived before this step.
		if (!FileManager.checkAndDeleteEmptyFile(fileName)) {
			AppLogger.logInfo("database","createOrOpenDatabase, db file is not found, reset SP.");
			DbVersionPrefs.getInstance(context, userName).setQueryDelChatTime(TimeUtil.getElapsedSeconds());
		}

		int returnValue = 0;

		// Version 1 is passed to the helper; a file stored with another version goes through
		// onUpgrade or onDowngrade when a handle is first requested.
		openHelper = new OpenHelper(context, fileName, null, 1);

		// Open db for writing.
		try {
			writableDb = openHelper.getWritableDatabase();
		}
		catch (SQLiteException exception) {
			// On failure the method returns before any table object is built, so the getters keep
			// what an earlier open left, or null.
			returnValue = 7;
			return returnValue;
		}		

		// Open db for reading.
		try {
			readableDb = openHelper.getReadableDatabase();
		}
		catch (SQLiteException exception) {
			returnValue = 3;
			return returnValue;
		}
		
		// Each table object receives this manager, through which it can reach the handles, the
		// context and the transaction methods; all of them must exist before initTables() runs.
		searchResultDb = new SearchResultDB(this);
		userDb = new UserDb(this);
		friendDb = new FriendDB(this);
		friendSpDb = new FriendSpDB(this);
		recentlyListDb = new RecentlyListDB(this);
		cogroupDb = new CogroupTable(this);
		loginDataDb = new LoginDataDB(this);
		cogroupSpDb = new CogroupSpTable(this);
		msgSendingDb = new MsgSendingDB(this);
		imageSendingDb = new ImageSendingDB(this);
		webFileDao = new WebFileDao(this);
		offlineFileIdDb = new OfflineFileIdDB(this);
		webFileResDb = new WebFileResDao(this);
		webFileTransponDb = new WebFileTransponDao(this);
		uploadFileRegistingDb =new UploadFileRegistingDb(this);
		sendFailMsgDb = new SendFailMsgDB(this);
		disGroupDb = new DisGroupDb(this);
		normalGroupDb = new NormalGroupDB(this);
		objectPropertyDb = new ObjectPropertyDB(this);
		
		// The per-session caches start empty on every open, so cached objects from an earlier open
		// are dropped and rebuilt on demand.
		msgTableCache = new HashList<Integer, WebAppDao>();
		urlTables = new Hashtable<String, MsgTable>();
		chatTables = new Hashtable<String, SnapchatInfoDb>();
		msgTables = new Hashtable<Integer, ResUrlDb>();
		imageTables = new Hashtable<Integer, ImageTable>();
		shareFileDb = new ShareFileDB(this);
		officeAssistantDb = new OfficeAssistantDB(this);
		appGuideDao = new AppGuideDao(this);
		appGuideDb = new AppGuideDB(this);
		
		memorandumDb = new MemorandumDB(this);
		memorandumLabelDb = new MemorandumLabelDB(this);
		memoAssistedDb = new MemoAssistedDB(this);
		webAttachDao = new WebAttachDao(this);
		draftDb = new DraftDb(this);
		rtvRecordDb = new RTVRecordDB(this);
		updateTimeDb = new UpdateTimeDb(this);
		netdiskFileDb = new NetdiskFileDB(this);
		netdiskDirDownTable = new NetdiskDirDownTable(this);
		oaDefineStyleDb = new OADefineStyleDB(this);
		oaOptStateDb = new OAOptStateDB(this);
		companyDb = new CompanyDb(this);
		enterpriseMemberDb = new EnterpriseMemberDB(this);
		
		netdiskPdlDb = new NetdiskPdlDB(this);
		shortVideoFileDb = new ShortVideoFileDb(this);
		shortVideoFileIdDb = new ShortVideoFileIdDb(this);
		snapchatInfoDb = new SnapchatInfoDb(this);
		customEmoticonTable = new CustomEmoticonTable(this);
		
		// Must follow the constructions above, because it calls ensureTable on each of those
		// objects.
		initTables();

		return returnValue;
	}	
	
	/**
	 * To make sure new tables are created if the version is updated or the database is newly
	 * created.
	 */
	private void initTables() {
		// The fixed tables are ensured inside one write transaction that is marked successful
		// after the last call. Per-session tables are not ensured here; each is ensured on its
		// first lookup.
		writableDb.beginTransaction();
		
		searchResultDb.ensureTable();
		userDb.ensureTable();
		friendDb.ensureTable();
		friendSpDb.ensureTable();
		recentlyListDb.ensureTable();
		cogroupDb.ensureTable();
		loginDataDb.ensureTable();
		cogroupSpDb.ensureTable();
		msgSendingDb.ensureTable();
		imageSendingDb.ensureTable();
		webFileDao.ensureTable();
		offlineFileIdDb.ensureTable();
		webFileResDb.ensureTable();
		webFileTransponDb.ensureTable();
		uploadFileRegistingDb.ensureTable();
		sendFailMsgDb.ensureTable();
		disGroupDb.ensureTable();
		normalGroupDb.ensureTable();
		objectPropertyDb.ensureTable();
		
		shareFileDb.ensureTable();
		officeAssistantDb.ensureTable();
		appGuideDao.ensureTable();
		appGuideDb.ensureTable();
		memorandumDb.ensureTable();
		memorandumLabelDb.ensureTable();
		memoAssistedDb.ensureTable();
		webAttachDao.ensureTable();
		draftDb.ensureTable();
		rtvRecordDb.ensureTable();
		updateTimeDb.ensureTable();
		netdiskFileDb.ensureTable();
		netdiskDirDownTable.ensureTable();
		oaDefineStyleDb.ensureTable();
		oaOptStateDb.ensureTable();
		companyDb.ensureTable();
		enterpriseMemberDb.ensureTable();
		netdiskPdlDb.ensureTable();
		
		shortVideoFileDb.ensureTable();
		shortVideoFileIdDb.ensureTable();
		snapchatInfoDb.ensureTable();
		customEmoticonTable.ensureTable();
		
		writableDb.setTransactionSuccessful();
		writableDb.endTransaction();
	}
	
	/**
	 * @return: True if the database is opened, otherwise False.
	 */
	private boolean isDbOpen() {
		// The null checks come first, so isOpen() is never called before open() has assigned the
		// handles.
		return (writableDb != null) && (readableDb != null) && 
			   writableDb.isOpen() && readableDb.isOpen();
	}	
	
	/**
	 * Close the OpenHelper object and set openHelper variable null.
	 */
	private void closeOpenHelper() {
		if (isDbOpen()) {
			openHelper.close();
		}
		openHelper = null;
	}
	
	/*#####################################################################################*/
	/*#################################  database operations ##############################*/
	/*#####################################################################################*/

	class OpenHelper extends SQLiteOpenHelper {
		OpenHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		/**
		 * Left empty because initTables() creates the tables, and open() runs it on every open,
		 * not only when the file is new.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Both version directions are delegated to DbUpgrader with the stored and the
			// requested version.
			DbUpgrader.upgradeDb(db, oldVersion, newVersion);
		}	
		
		@Override
		public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			DbUpgrader.downgradeDb(db, oldVersion, newVersion);
		}	
	}
	
	/**
	 * @return: the writable database.
	 */
	public SQLiteDatabase getWritableDb() {
		return writableDb;
	}
	
	/**
	 * @return: the readable database.
	 */
	public SQLiteDatabase getReadableDb() {
		return readableDb;
	}
	
	/**
	 * begins a transaction on the writable or the readable database.
	 * @param writeTransaction: true to use the writable database, false for the readable one.
	 */
	public void beginTransaction(boolean writeTransaction) {
		// A later begin overwrites the flag. So if a write transaction and then a read transaction
		// are begun, the next endTransaction acts only on the readable handle.
		this.writeTransaction = writeTransaction;
		
		// Failures are logged instead of thrown, so the caller carries on even when no transaction
		// was started.
		try {
			if (this.writeTransaction) {
				writableDb.beginTransaction();
			}
			else {
				readableDb.beginTransaction();
			}
		} catch (Exception e) {
			AppLogger.logError("beginTransaction exception:" + e.getMessage());
		}
	}
	
	/**
	 * marks the transaction begun by beginTransaction as successful and ends it.
	 */	
	public void endTransaction() {
		// Success is always marked before ending, so the work done between begin and end is
		// committed; these methods offer no rollback path.
		try {
			if (writeTransaction) {		
				writableDb.setTransactionSuccessful();
				writableDb.endTransaction();
			}
			else {
				readableDb.setTransactionSuccessful();
				readableDb.endTransaction();				
			}
		} catch (Exception e) {
			AppLogger.logError("endTransaction exception:" + e.getMessage());
		}
	}
	
	public Context getContext() {
		return context;
	}
	
	/**
	 * set the context of this database object.
	 * @param context: the context to use.
	 */
	public void setContext(Context _context) {
		this.context = _context;
	}

	/**
	 * the userName is set in the open interface.
	 */
	public String getUserName() {
		// Holds the name that open() took from the folder path, or the empty string when parsing
		// failed or open() has not run.
		return userName;
	}

	public SearchResultDB getSearchResultDb() {
		return searchResultDb;
	}

	public UserDb getUserDb() {
		return userDb;
	}

	public FriendDB getFriendDb() {
		return friendDb;
	}

	public FriendSpDB getFriendSpDb() {
		return friendSpDb;
	}

	public RecentlyListDB getRecentlyListDb() {
		return recentlyListDb;
	}

	public CogroupTable getCogroupDb() {
		return cogroupDb;
	}

	public LoginDataDB getLoginDataDb() {
		return loginDataDb;
	}

	public CogroupSpTable getCogroupSpDb() {
		return cogroupSpDb;
	}

	public WebFileDao getWebFileDao() {
		return webFileDao;
	}
	
	public ShortVideoFileDb getShortVideoFileDb() {
		return shortVideoFileDb;
	}

	public OfflineFileIdDB getOfflineFileIdDb() {
		return offlineFileIdDb;
	}

	public WebFileResDao getWebFileResDb() {
		return webFileResDb;
	}

	public WebFileTransponDao getWebFileTransponDb() {
		return webFileTransponDb;
	}
	
	public UploadFileRegistingDb getUploadFileRegistingDb() {
		return uploadFileRegistingDb;
	}	
	
	public OfficeAssistantDB getOfficeAssistantDb() {
		return officeAssistantDb;
	}

	public AppGuideDao getAppGuideDao() {
		return appGuideDao;
	}

	public AppGuideDB getAppGuideDb() {
		return appGuideDb;
	}

	public MemorandumDB getMemorandumDb() {
		return memorandumDb;
	}
	
	public MemorandumLabelDB getMemorandumLabelDb() {
		return memorandumLabelDb;
	}

	public MemoAssistedDB getMemoAssistedDb() {
		return memoAssistedDb;
	}
	
	public WebAttachDao getWebAttachDao() {
		return webAttachDao;
	}
	public DraftDb getDraftDb() {
		return draftDb;
	}

	public RTVRecordDB getRtvRecordDb() {
		return rtvRecordDb;
	}
	public UpdateTimeDb getUpdateTimeDb() {
		return updateTimeDb;
	}

	public NetdiskFileDB getNetdiskFileDb() {
		return netdiskFileDb;
	}

	public NetdiskDirDownTable getNetdiskDirDownTable() {
		return netdiskDirDownTable;
	}
	
	public OADefineStyleDB getOaDefineStyleDb() {
		return oaDefineStyleDb;
	}
	
	public OAOptStateDB getOaOptStateDb() {
		return oaOptStateDb;
	}

	public CompanyDb getCompanyDb() {
		return companyDb;
	}
	
	public EnterpriseMemberDB getEnterpriseMemberDb() {
		return enterpriseMemberDb;
	}
	public NetdiskPdlDB getNetdiskPdlDb() {
		return netdiskPdlDb;
	}
	
	public ShortVideoFileIdDb getShortVideoFileIdDb() {
		return shortVideoFileIdDb;
	}
	
	public SnapchatInfoDb getSnapchatInfoDb() {
		return snapchatInfoDb;
	}

	public CustomEmoticonTable getCustomEmoticonTable() {
		return this.customEmoticonTable;
	}
	/*#####################################################################################*/
	/*###################################  specific db operations #########################*/
	/*#####################################################################################*/

	public MsgTable getMsgTable(String realSessionId) {
		// Returns null before open(). Otherwise each realSessionId gets one MsgTable, which is
		// built and ensured on its first request and then served from urlTables.
		if (urlTables == null) {
			return null;
		}

		if (urlTables.containsKey(realSessionId)) {
			return urlTables.get(realSessionId);
		}

		MsgTable table = new MsgTable(this, realSessionId);
		table.ensureTable();
		urlTables.put(realSessionId, table);
		
		return table;
	}

	public WebAppDao getWebAppDao(int hashKey) {
		// Follows the same lazy pattern as getMsgTable, but entries go into a HashList through
		// putLast and can be removed with removeMsgTable.
		if (msgTableCache == null) {
			return null;
		}

		if (msgTableCache.containsKey(hashKey)) {
			return msgTableCache.get(hashKey);
		}

		WebAppDao table = new WebAppDao(this, hashKey);
		table.ensureTable();
		msgTableCache.putLast(hashKey, table);
		
		return table;
	}

	public void removeMsgTable(int hashKey) {
		if (msgTableCache == null) {
			return;
		}
		// Only the cached object is dropped; the database table stays, and the next getWebAppDao
		// for this key rebuilds the object and calls ensureTable again.
		msgTableCache.remove(hashKey);
	}
	
	public ResUrlDb getResUrlDb(String hk) {
		// The string key is reduced to an int by ChatTarget.parseId, and that int is used both for
		// the lookup and for building the table.
		int key = ChatTarget.parseId(hk);
		if (msgTables.containsKey(key)) {
			return msgTables.get(key);
		}
		
		ResUrlDb table = new ResUrlDb(this, key);
		table.ensureTable();
		msgTables.put(key, table);
		
		return table;
		
	}

	
	public ResUrlDb getUrlTableIfExists(String hk) {
		// Creates and caches the table when none is cached, as getResUrlDb does. The difference is
		// that before open() the map is null, so this method logs and returns null.
		int key = ChatTarget.parseId(hk);
		if (msgTables == null) {
			AppLogger.logError("errorPoint", "getURLDBItExist, hk=" + hk + ", DB=null");
			return null;
		}
		if (msgTables.containsKey(key)) {
			return msgTables.get(key);
		}
		
		ResUrlDb table = new ResUrlDb(this, key);
		table.ensureTable();
		msgTables.put(key, table);
		
		return table;
	}	
	 
	@NonNull
	public ArrayList<String> getValidMsgTableNames() {
		// The returned list is empty, never null, when the method is called before open().
		ArrayList<String> result = new ArrayList<>();
		
		if (urlTables == null) {
			AppLogger.logError("msgInfo", "CCDatabaseManager(deleteValidChatObjectMsg) :msg db map error");
			return result;
		}
		
		// Everything below runs in one write transaction: the draft, send-fail, sending and
		// image-sending tables are emptied first, then the message tables are scanned.
		beginTransaction(true);
		
		getDraftDb().clearTable();
		
		getSendFailMsgDb().clearTable();
		getMsgSendingDb().clearTable();

		getImageSendingDb().clearTable();
		
		// Lists every table in the file by name from sqlite_master, read through the writable
		// handle that the clearing uses in the same pass.
		String sql = "select name from sqlite_master where type='table' order by name";
		Cursor cursor = writableDb.rawQuery(sql, null);
		String tableName;
		String[] parts;
		int itemType;
		int sessionId;
		
		
		while (cursor.moveToNext()){
			tableName = cursor.getString(0);
			if (tableName == null) {
				continue;
			}
			// Only names of the form msg_<int>_<int> are used. For example, "msg_2_1050" gives
			// item type 2 and session 1050. "msg_x_1" fails to parse and "msg_1_2_3" splits into
			// four parts, so both are skipped.
			parts = tableName.split("_");
			if (parts.length == 3 && "msg".equals(parts[0])) {
				try {
					itemType = Integer.parseInt(parts[1]);
					sessionId = Integer.parseInt(parts[2]);
				}
				catch (NumberFormatException e) {
					continue;
				}
				// The hash key is rebuilt from the two numbers. A displayable key has its table
				// emptied through getMsgTable, which also caches the table object, and is then
				// added to the result.
				String hashKey = ChatTarget.makeHashKey(itemType, sessionId);
				if (ChatMessage.isDisplayable(hashKey)) {
					getMsgTable(hashKey).clearTable();
					result.add(hashKey);
				}
			}
		}
		
		cursor.close();
		endTransaction();
		
		return result;
	}

	public MsgSendingDB getMsgSendingDb() {
		return msgSendingDb;
	}
	
	public ImageSendingDB getImageSendingDb() {
		return imageSendingDb;
	}

	public SendFailMsgDB getSendFailMsgDb() {
		return sendFailMsgDb;
	}
	public DisGroupDb getDisGroupDb() {
		return disGroupDb;
	}

	public NormalGroupDB getNormalGroupDb() {
		return normalGroupDb;
	}
	public ShareFileDB getShareFileDb() {
		return shareFileDb;
	}


	public ImageTable getImageTable(String hk) {
		// Follows the same lazy scheme as getResUrlDb: the parsed id names the table img_<key>,
		// which is built and ensured once and then reused from imageTables.
		int key = ChatTarget.parseId(hk);
		if (imageTables.containsKey(key)) {
			return imageTables.get(key);
		}
		
		ImageTable table = new ImageTable(this, key);
		table.ensureTable();
		imageTables.put(key, table);
		
		return table;
	}
}
