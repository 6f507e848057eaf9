/*
 * Persists memos to and from an SQLite table of eighteen columns through the DbBase helpers.
 * Writes build an object array in column order and pass it to the inherited replace statement, one
 * memo at a time or in batches wrapped in a helper transaction; deletes run a raw delete by id.
 * Loading queries every row and resolves column positions once into static fields shared by all
 * instances. It then fills memos obtained from the MemorandumBG held by the ObjectManager, links
 * their labels, adds them and sorts the list.
 */
package com.selnotec.main.database;

import android.database.Cursor;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.selnotec.main.misc.HashList;
import com.selnotec.main.objects.Memorandum;
import com.selnotec.main.objmgr.ObjectManager;
import com.selnotec.main.objmgr.background.MemorandumBG;
import com.selnotec.main.misc.AppLogger;

import java.util.List;

public class MemorandumDB extends DbBase{

    /**
     * Column positions are static, so every MemorandumDB shares them and resolveColumnIndexes sets
     * them once; until a load has run they hold zero.
     */
    private static int memoIdIndex;
    private static int snapShotIndex;
    private static int memoDataIndex;
    private static int memoPriorityIndex;
    private static int remindMeIndex;
    private static int remindTimeIndex;
    private static int pushDuoyiyunIndex;
    private static int createTimeIndex;
    private static int updateTimeIndex;
    private static int memoPicUrlIndex;
    private static int dateStateIndex;
    private static int localPicPathIndex;
    private static int packDataStrIndex;
    private static int titleIndex;
    private static int labelIdsIndex;
    private static int toppingTimeIndex;
    private static int imageCountIndex;
    private static int indexStateIndex;


    /**
     * The replace statement overwrites any row with the same memo_id, so saveMemo serves for both
     * new and edited memos; its eighteen placeholders match the eighteen columns of the create
     * statement.
     */
    public MemorandumDB(CCDatabaseManager useManager){
        super.init(useManager,
                "memorandum_data",
                "create table if not exists memorandum_data (memo_id integer primary key, snap_shot nvarchar(256), memo_data blob, memo_priority integer," +
                " remind_me integer, remind_time integer, push_duoyiyun integer, create_time integer, update_time integer," +
                " memo_pic_url nvarchar(256), date_state integer, local_pic_path nvarchar(256), pack_data_str nvarchar(256)," +
                " title nvarchar(256), label_ids nvarchar(256), topping_time integer, image_count integer, index_state integer" +
                " );",
                "replace into memorandum_data values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                2,
                MemorandumDB.class.getName());
    }

    /**
     * Values must follow the create-table column order. Booleans are stored as 1 or 0, and memo
     * data is stored as its bytes.
     */
    public boolean saveMemo(Memorandum pMemo){
        // loadMemos turns only a stored 1 back into true for the two flags, and it reads the times
        // back with getInt, so their values must fit an int.
        return super.insert(
                new Object[]{
                        pMemo.getMemoId(),
                        pMemo.getSnapShots(),
                        pMemo.getData(),
                        pMemo.getPrio(),
                        pMemo.isRemindMe() ? 1 : 0,
                        pMemo.getRemindTime(),
                        pMemo.isPushCC() ? 1 : 0,
                        pMemo.getCreateTime(),
                        pMemo.getUpdateTime(),
                        pMemo.getUrls(),
                        pMemo.getDataState(),
                        pMemo.getImageLocalPaths(),
                        pMemo.getPackDataStr(),
                        pMemo.getTitle(),
                        pMemo.getLabelIdListStr(),
                        pMemo.getToppingTime(),
                        pMemo.getImageCount(),
                        pMemo.getIndexState()
                });
    }

    public void saveMemoMap(HashList<Integer,Memorandum> pMemoMap){
        // Emptying the table first removes rows for memos that are not in the map; all the writes
        // share one transaction.
        super.clearTable();
        this.helper.beginTransaction(true);
        for(Memorandum memo : pMemoMap.values()){
            saveMemo(memo);
        }
        this.helper.endTransaction();
    }

    /**
     * Other rows stay in place: each memo in the list is added, or overwrites the row with the
     * same id.
     */
    public void saveMemoList(@NonNull List<Memorandum> pMemoList){
        this.helper.beginTransaction(true);
        for (Memorandum pMemo : pMemoList){
            saveMemo(pMemo);
        }
        this.helper.endTransaction();
    }

    public boolean deleteMemo(int pMemoId){
        String Sql = "delete from memorandum_data where memo_id == '" + pMemoId + "'";
        this.helper.beginTransaction(false);
        boolean ret = execWrite(Sql,null);
        this.helper.endTransaction();
        return ret;
    }

    private static final String[] memoColumns = {
            "memo_id","snap_shot","memo_data","memo_priority","remind_me","remind_time","push_duoyiyun",
            "create_time","update_time","memo_pic_url","date_state","local_pic_path","pack_data_str",
            "title","label_ids","topping_time","image_count","index_state"
    };

    private void resolveColumnIndexes(Cursor cursor){
        // The body runs only until markInitialized is called, so later loads reuse the indexes
        // found on the first cursor; this relies on every cursor having the same column layout.
        if(!isInitialized()){
            memoIdIndex         = cursor.getColumnIndex("memo_id");
            snapShotIndex       = cursor.getColumnIndex("snap_shot");
            memoDataIndex       = cursor.getColumnIndex("memo_data");
            memoPriorityIndex   = cursor.getColumnIndex("memo_priority");
            remindMeIndex       = cursor.getColumnIndex("remind_me");
            remindTimeIndex     = cursor.getColumnIndex("remind_time");
            pushDuoyiyunIndex   = cursor.getColumnIndex("push_duoyiyun");
            createTimeIndex     = cursor.getColumnIndex("create_time");
            updateTimeIndex     = cursor.getColumnIndex("update_time");
            memoPicUrlIndex     = cursor.getColumnIndex("memo_pic_url");
            dateStateIndex      = cursor.getColumnIndex("date_state");
            localPicPathIndex   = cursor.getColumnIndex("local_pic_path");
            packDataStrIndex    = cursor.getColumnIndex("pack_data_str");
            titleIndex          = cursor.getColumnIndex("title");
            labelIdsIndex       = cursor.getColumnIndex("label_ids");
            toppingTimeIndex    = cursor.getColumnIndex("topping_time");
            imageCountIndex     = cursor.getColumnIndex("image_count");
            indexStateIndex     = cursor.getColumnIndex("index_state");
            markInitialized();
        }
    }

    public void loadMemos(ObjectManager pMgr){

        Cursor cursor = query("memorandum_data",memoColumns);
        // A null cursor leaves memoBG untouched and skips the sort.
        if(cursor == null){return;}

        resolveColumnIndexes(cursor);
        cursor.moveToFirst();

        int count = cursor.getCount();
        Memorandum memo;
        MemorandumBG memoBG = pMgr.getMemorandumBG();
        String[] labelIdStrAry;
        String labelIdsString = "";

        // The loop runs getCount times and advances with moveToNext after each row; an empty table
        // adds nothing but the list is still sorted.
        for(int i=0; i<count; ++i){

            // load memo data
            memo = memoBG.getMemoWithoutNull(cursor.getInt(memoIdIndex));
            memo.setSnapShots(cursor.getString(snapShotIndex));
            memo.setData(cursor.getBlob(memoDataIndex));
            memo.setPrio(cursor.getInt(memoPriorityIndex));
            memo.setRemindMe(cursor.getInt(remindMeIndex) == 1);
            memo.setRemindTime(cursor.getInt(remindTimeIndex));
            memo.setIsPushCC(cursor.getInt(pushDuoyiyunIndex) == 1);
            memo.setCreateTime(cursor.getInt(createTimeIndex));
            memo.setUpdateTime(cursor.getInt(updateTimeIndex));
            memo.setUrls(cursor.getString(memoPicUrlIndex));
            memo.setDataState(cursor.getInt(dateStateIndex));
            memo.setImageLocalPath(cursor.getString(localPicPathIndex));
            memo.setPackDataStr(cursor.getString(packDataStrIndex));
            memo.setTitle(cursor.getString(titleIndex));
            labelIdsString = cursor.getString(labelIdsIndex);
            // Label ids are stored comma separated; a null or empty string leaves the memo's
            // labels as they were, otherwise the list is cleared and rebuilt.
            if(!TextUtils.isEmpty(labelIdsString)){
                memo.clearLabelList();

                labelIdStrAry = labelIdsString.split(",");
                int labelId;
                for(String labelIdStr : labelIdStrAry){
                    // Each id is handled on its own, so a bad entry is logged and skipped while
                    // the rest continue; for "3,-2,x" label 3 is attached if memoBG has it, -2 is
                    // first recorded as a local id for this memo and then attached if known, and x
                    // fails to parse.
                    try{
                        labelId = Integer.parseInt(labelIdStr);
                        if(labelId < 0){
                            memoBG.addLocalLabelIdMemoMap(labelId,memo.getMemoId());
                        }
                        // Only labels that memoBG already holds are attached, so labels are
                        // expected to be loaded before memos.
                        if(memoBG.getMemoLabelIfExist(labelId) != null){
                            memo.addLabel(labelId,memoBG.getMemoLabelIfExist(labelId));
                        }
                    }catch (Exception e){
                        AppLogger.logError("MemorandumDB addLabel error  " + "memoId=" + memo.getMemoId() + "labelIds=" + labelIdsString);
                    }
                }
            }
            memo.setToppingTime(cursor.getInt(toppingTimeIndex));
            memo.setImageCount(cursor.getInt(imageCountIndex));
            memo.setIndexState(cursor.getInt(indexStateIndex));

            // memos in data state 3 are not added to the list
            if(memo.getDataState() != 3){
                memoBG.addMemo(memo);
            }

            cursor.moveToNext();
        }

        memoBG.sortMemoList();
        cursor.close();
    }
}
