/*
 * Persists netdisk file entries as rows of the netdisk_file table, keyed by the triple id, pdl_uid
 * and is_pdl_root. insertFile flattens a TaskInfo into the 26 positional values of the replace
 * statement. readEntries maps each row back onto a TaskInfo obtained from the enterprise
 * background list, so the value order in insertFile must follow the column order of the create
 * statement. Deletions rebuild the same key triple from a string key through TaskInfo's decode
 * helpers. Column positions are cached in static fields by bindColumns on the first cursor seen,
 * and both query methods call it before reading any index.
 */
package com.selnotec.main.database;

import com.selnotec.main.misc.HashList;
import com.selnotec.main.objects.other.TaskInfo;
import com.selnotec.main.objmgr.ObjectManager;
import com.selnotec.main.objmgr.background.NetdiskListBackground;

import java.util.List;

public class NetdiskFileDB extends DbBase {
    /**
     * Column positions are cached once by bindColumns and shared by every instance of this class.
     * They hold usable values only after isInitialized reports true.
     */
    private static int idIndex;
    private static int pdlUidIndex;
    private static int pdlRootIndex;
    private static int fileIdIndex;
    private static int fileNameIndex;
    private static int fileSizeIndex;
    private static int fileTypeIndex;
    private static int categoryTypeIndex;
    private static int createTimeIndex;
    private static int trashTimeIndex;
    private static int dirIdIndex;
    private static int grpIdIndex;
    private static int pDirIdIndex;
    private static int parentKeyIdIndex;
    private static int sharedIndex;
    private static int favoriteIndex;
    private static int trashFlagIndex;
    private static int stateIndex;
    private static int doneSizeIndex;
    private static int filePathIndex;
    private static int tmpFilePathIndex;
    private static int optTimeIndex;
    private static int taskOptResultIndex;
    private static int percentageIndex;
    private static int pdlIndex;
    private static int taskFileNameIndex;

    /**
     * These are the columns requested by loadFiles. readEntries looks columns up by name rather
     * than by position, so this order only needs to contain every name bindColumns resolves.
     */
    private static final String[] netdiskColumns = {
            "id", "pdl_uid", "is_pdl_root", "file_id", "file_name",
            "file_size", "file_type", "category_type", "create_time",
            "trash_time", "dir_id", "grp_id", "p_dir_id",
            "parent_key_id", "is_shared", "is_favorite", "trash_flag",
            "state", "done_size", "file_path", "tmp_file_path",
            "opt_time", "task_opt_result", "percentage", "is_pdl", "task_file_name"
    };

    /**
     * The replace statement has one placeholder per column, 26 in all. A row whose id, pdl_uid and
     * is_pdl_root match an existing row replaces it instead of adding a duplicate.
     */
    public NetdiskFileDB(CCDatabaseManager mgr) {
        super(mgr,
                "netdisk_file",
                "create table if not exists netdisk_file " +
                        "(id integer , " +
                        "pdl_uid integer, " +
                        "is_pdl_root integer, " +
                        "file_id nvarchar(256), " +
                        "file_name nvarchar(256), " +
                        "file_size integer, " +
                        "file_type integer, " +
                        "category_type integer, " +
                        "create_time integer, " +
                        "trash_time integer, " +
                        "dir_id integer, " +
                        "grp_id integer, " +
                        "p_dir_id integer, " +
                        "parent_key_id nvarchar(256), " +
                        "is_shared integer, " +
                        "is_favorite integer, " +
                        "trash_flag integer, " +
                        "state integer, " +
                        "done_size integer, " +
                        "file_path nvarchar(256), " +
                        "tmp_file_path nvarchar(256), " +
                        "opt_time integer, " +
                        "task_opt_result integer, " +
                        "percentage integer, " +
                        "is_pdl integer, " +
                        "task_file_name nvarchar(256) " +
                        ", primary key(id,pdl_uid,is_pdl_root)" +
                        ");",
                "replace into netdisk_file values (" +
                        "?,?,?,?,?,?,?,?," +
                        "?,?,?,?,?,?,?,?," +
                        "?,?,?,?,?,?,?,?," +
                        "?,?" +
                        ")"
                , 3, "NetdiskFileDB");
    }

    /**
     * Values are positional: the trailing comments name the column each getter fills, so moving a
     * line shifts every later column. Booleans are stored as 1 or 0, and readEntries turns them
     * back into true only for 1. Saving the same key again overwrites the row because the
     * statement uses replace.
     */
    public void insertFile(TaskInfo file) {
        super.insert(new Object[]{
                file.getProgressBytes(),
                file.getOrder(),
                file.isHidden() ? 1 : 0,
                file.getSavePath(), //fileId
                file.getFileName(),
                file.getFileSize(),
                file.getKind(), //FileType
                file.getMode(), //CategoryType
                file.getRetryCount(), //CreateTime
                file.getErrorCode(), //TrashTime
                file.getPriority(), //DirId
                file.getSortIndex(), //GrpId
                file.getState(), //PDirId
                file.getCurrentCode(), //Parent Key Id
                file.isPaused() ? 1 : 0, //Shared
                file.isFinished() ? 1 : 0, //Favorite
                file.getSliceCount(), //TrashFlag
                file.getPhase(), //State
                file.getStartOffset(), //DoneSize
                file.getLocalPath(),
                file.getTempPath(),
                file.getErrorCount(), //OptTime
                file.getAttempts(), //OptResult
                file.getPercent(), //Percentage
                file.isAutoStart() ? 1 : 0, //Pdl
                file.getLabel() //Task File Name
        });
    }

    /**
     * The key string is decoded into the three primary-key parts. For example, a key decoding to
     * id 5, pdl 2, root 1 deletes only the row with exactly that triple, inside its own
     * transaction.
     */
    public void deleteByKey(String key) {
        long id = TaskInfo.decodeSize(key);
        int pdl = TaskInfo.decodeKind(key);
        int root = TaskInfo.decodeFlag(key);
        deleteRow(id, pdl, root);
    }

    /**
     * The where clause is built only from numeric values. A single delete runs between one begin
     * and end of the helper's transaction.
     */
    private void deleteRow(long id, int pdluid, int isPdlRoot) {
        String sql = "delete from " + "netdisk_file" + " where id == " + id +
                " and pdl_uid == " + pdluid +
                " and is_pdl_root == " + isPdlRoot;
        helper.beginTransaction(false);
        execWrite(sql, null);
        helper.endTransaction();
    }

    /**
     * All deletes share one begin and end pair around the whole loop, rather than one per key as
     * deleteByKey would use. An empty list still opens and closes a transaction but writes
     * nothing.
     */
    public void deleteByKeys(List<String> keys) {
        helper.beginTransaction(false);
        for (String key : keys) {
            long id = TaskInfo.decodeSize(key);
            int pdl = TaskInfo.decodeKind(key);
            int root = TaskInfo.decodeFlag(key);
            String sql = "delete from " + "netdisk_file" + " where id == " + id +
                    " and pdl_uid == " + pdl +
                    " and is_pdl_root == " + root;
            execWrite(sql, null);
        }
        helper.endTransaction();
    }

    /**
     * Returns at once after markInitialized has been called, so the indices come from the first
     * cursor passed in. Android's getColumnIndex yields -1 for a name the cursor lacks, and both
     * callers select every column, so all names resolve.
     */
    private void bindColumns(android.database.Cursor cursor) {
        if (isInitialized()) return;
        idIndex = cursor.getColumnIndex("id");
        pdlUidIndex = cursor.getColumnIndex("pdl_uid");
        pdlRootIndex = cursor.getColumnIndex("is_pdl_root");
        fileIdIndex = cursor.getColumnIndex("file_id");
        fileNameIndex = cursor.getColumnIndex("file_name");
        fileSizeIndex = cursor.getColumnIndex("file_size");
        fileTypeIndex = cursor.getColumnIndex("file_type");
        categoryTypeIndex = cursor.getColumnIndex("category_type");
        createTimeIndex = cursor.getColumnIndex("create_time");
        trashTimeIndex = cursor.getColumnIndex("trash_time");
        dirIdIndex = cursor.getColumnIndex("dir_id");
        grpIdIndex = cursor.getColumnIndex("grp_id");
        pDirIdIndex = cursor.getColumnIndex("p_dir_id");
        parentKeyIdIndex = cursor.getColumnIndex("parent_key_id");
        sharedIndex = cursor.getColumnIndex("is_shared");
        favoriteIndex = cursor.getColumnIndex("is_favorite");
        trashFlagIndex = cursor.getColumnIndex("trash_flag");
        stateIndex = cursor.getColumnIndex("state");
        doneSizeIndex = cursor.getColumnIndex("done_size");
        filePathIndex = cursor.getColumnIndex("file_path");
        tmpFilePathIndex = cursor.getColumnIndex("tmp_file_path");
        optTimeIndex = cursor.getColumnIndex("opt_time");
        taskOptResultIndex = cursor.getColumnIndex("task_opt_result");
        percentageIndex = cursor.getColumnIndex("percentage");
        pdlIndex = cursor.getColumnIndex("is_pdl");
        taskFileNameIndex = cursor.getColumnIndex("task_file_name");
        markInitialized();
    }

    /**
     * Walks getCount rows starting from the first row. Each row's key triple selects its entry
     * through getOrCreateEntryByKey, so existing entries are updated in place. The setter order
     * differs from the column order, but each setter reads the same column that insertFile filled
     * from the matching getter. An empty cursor skips the loop and yields an empty list.
     */
    private HashList<String, TaskInfo> readEntries(NetdiskListBackground back,
                                                   android.database.Cursor cursor) {
        HashList<String, TaskInfo> result = new HashList<>();
        cursor.moveToFirst();
        for (int i = 0; i < cursor.getCount(); ++i) {
            long id = cursor.getLong(idIndex);
            int pdluid = cursor.getInt(pdlUidIndex);
            int root = cursor.getInt(pdlRootIndex);
            // A stored root of 1 becomes true; any other value becomes false.
            TaskInfo entry = back.getOrCreateEntryByKey(pdluid, id, root == 1);
            entry.setSavePath(cursor.getString(fileIdIndex));
            entry.setFileName(cursor.getString(fileNameIndex));
            entry.setFileSize(cursor.getLong(fileSizeIndex));
            entry.setKind(cursor.getInt(fileTypeIndex));
            entry.setMode(cursor.getInt(categoryTypeIndex));
            entry.setRetryCount(cursor.getInt(createTimeIndex));
            entry.setErrorCode(cursor.getInt(trashTimeIndex));
            entry.setState(cursor.getInt(pDirIdIndex));
            entry.setCurrentCode(cursor.getString(parentKeyIdIndex));
            entry.setPaused(cursor.getInt(sharedIndex) == 1);
            entry.setFinished(cursor.getInt(favoriteIndex) == 1);
            entry.setSliceCount(cursor.getInt(trashFlagIndex));
            entry.setPhase(cursor.getInt(stateIndex));
            entry.setStartOffset(cursor.getLong(doneSizeIndex));
            entry.setLocalPath(cursor.getString(filePathIndex));
            entry.setTempPath(cursor.getString(tmpFilePathIndex));
            entry.setPriority(cursor.getInt(dirIdIndex));
            entry.setSortIndex(cursor.getInt(grpIdIndex));
            entry.setErrorCount(cursor.getInt(optTimeIndex));
            entry.setAttempts(cursor.getInt(taskOptResultIndex));
            entry.setPercent(cursor.getInt(percentageIndex));
            entry.setAutoStart(cursor.getInt(pdlIndex) == 1);
            entry.setLabel(cursor.getString(taskFileNameIndex));
            // Entries are appended in cursor order under their task id.
            result.putLast(entry.getTaskId(), entry);
            cursor.moveToNext();
        }
        return result;
    }

    /**
     * Fills the enterprise background list from every stored row. When the query returns null, the
     * list is left untouched. The cursor is closed only after every row has been read.
     */
    public void loadFiles(ObjectManager mgr) {
        NetdiskListBackground back = mgr.getEnterpriseBG();
        android.database.Cursor cursor = query("netdisk_file", netdiskColumns);
        if (cursor == null) return;
        bindColumns(cursor);
        readEntries(back, cursor);
        cursor.close();
    }

    /**
     * Reads the row with the smallest id using order by id ascending with limit 1. It returns -999
     * when the query fails or the table is empty.
     */
    public long getFirstId() {
        android.database.Cursor cursor = rawQuery("select * from netdisk_file order by id asc limit 1");
        if (cursor == null) return -999L;
        bindColumns(cursor);
        if (cursor.getCount() == 0) {
            cursor.close();
            return -999L;
        }
        // A fresh cursor sits before its first row, so it must move there before getLong can read.
        cursor.moveToFirst();
        long firstId = cursor.getLong(idIndex);
        cursor.close();
        return firstId > -999L ? -999L : firstId;
    }
}
