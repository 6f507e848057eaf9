/*
 * Stores memo labels as id, name and count rows in a three-column table through DbBase. Writes
 * reuse the inherited replace statement one label at a time, and batches, clears and deletes run
 * inside helper transactions. loadLabels puts every stored label into MemorandumBG, records the
 * next free negative local id, then sorts the labels and notifies the foreground.
 */
package com.selnotec.main.database;

import android.database.Cursor;
import android.support.annotation.NonNull;

import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.objects.LabelItem;
import com.selnotec.main.objmgr.ObjectManager;
import com.selnotec.main.objmgr.background.MemorandumBG;

import java.util.List;

public class MemorandumLabelDB extends DbBase{
    /**
     * These are static, so every instance shares them; they are resolved once, from the first
     * cursor.
     */
    private static int labelIdIndex;
    private static int labelContentIndex;
    private static int labelStatusIndex;

    public MemorandumLabelDB(CCDatabaseManager useManager){
        super.init(useManager,"memorandum_label",
                "create table if not exists memorandum_label (" +
                        "label_id integer primary key, label_content nvarchar(256), label_status integer" +
                        " );",
                "replace into memorandum_label values (?,?,?)",
                1,
                MemorandumLabelDB.class.getName());
    }

    /**
     * The count is written to label_status and loadLabels reads that column back with setCount; a
     * row with the same label_id is replaced.
     */
    public boolean saveLabel(LabelItem pLabelItem){
        return super.insert(
                new Object[]{
                        pLabelItem.getId(),
                        pLabelItem.getLabelName(),
                        pLabelItem.getCount()
                });
    }

    /**
     * The table is cleared inside the transaction, so afterwards it holds only the labels in the
     * map.
     */
    public void saveLabelMap(@NonNull HashList<Integer,LabelItem> pLabelMap){
        this.helper.beginTransaction(true);
        super.clearTable();
        LabelItem labelItem;
        int size = pLabelMap.size();
        for(int i=0; i<size; ++i){
            labelItem = pLabelMap.getAt(i);
            saveLabel(labelItem);
        }
        this.helper.endTransaction();
    }

    /**
     * Adds or overwrites the given labels and keeps every other row.
     */
    public void updateLabels(@NonNull HashList<Integer,LabelItem> pLabelList){
        this.helper.beginTransaction(true);
        LabelItem labelItem;
        int size = pLabelList.size();

        for(int i = 0; i<size; ++i){
            labelItem = pLabelList.getAt(i);
            saveLabel(labelItem);
        }

        this.helper.endTransaction();
    }

    public boolean deleteLabel(int labelId){
        String Sql = "delete from memorandum_label where label_id == '" + labelId + "'";
        this.helper.beginTransaction(true);
        boolean ret = execWrite(Sql,null);
        this.helper.endTransaction();
        return ret;
    }

    /**
     * All listed ids are deleted first and every item is written afterwards, in one transaction,
     * so an id that also appears among the items ends up stored with that item's values.
     */
    public void replaceLabels(List<Integer> ids,HashList<Integer,LabelItem> items){
        this.helper.beginTransaction(true);
        for(int id : ids){
            String sql = String.format("delete from memorandum_label where label_id == '%d'",id);
            execWrite(sql,null);
        }
        for(int i=0; i<items.size(); ++i){
            saveLabel(items.getAt(i));
        }
        this.helper.endTransaction();
    }

    private static final String[] labelColumns = {"label_id","label_content","label_status",};

    private void resolveColumnIndexes(Cursor c){
        if(!isInitialized()){
            labelIdIndex = c.getColumnIndex("label_id");
            labelContentIndex = c.getColumnIndex("label_content");
            labelStatusIndex = c.getColumnIndex("label_status");
            markInitialized();
        }
    }

    public void loadLabels(ObjectManager pMgr){
        MemorandumBG memoBG = pMgr.getMemorandumBG();
        Cursor cursor = query("memorandum_label",labelColumns);
        if(cursor == null){return;}

        resolveColumnIndexes(cursor);
        cursor.moveToFirst();

        int count = cursor.getCount();
        int dbId;
        LabelItem memoLabel;
        // Starts at -1; when a row's id is below it, it becomes that id minus one. Rows 4 then -5
        // give -6, and a table with no ids below -1 leaves -1.
        int localMinLabelId = -1;
        for(int i=0; i<count; ++i){
            dbId = cursor.getInt(labelIdIndex);
            // memoBG supplies the label object for this id and name; its count is then set from
            // label_status and it is stored back under the same id.
            memoLabel = memoBG.getMemoLabel(
                    dbId,
                    cursor.getString(labelContentIndex));
            memoLabel.setCount(cursor.getInt(labelStatusIndex));
            memoBG.putMemoLabel(dbId,memoLabel);
            if(dbId < localMinLabelId){localMinLabelId = dbId-1;}
            cursor.moveToNext();
        }
        cursor.close();

        memoBG.setMinLocalLabelId(localMinLabelId);
        memoBG.sortMemoLabelList();
        memoBG.notifyFGLabelList();

        AppLogger.logInfo("richEditText","MemorandumLabelDB minLabelLocalId=" + localMinLabelId);
    }
}
