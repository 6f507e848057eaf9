/*
 * Persists the recent chat list in recently_list, one row per (type, id) pair, with a last-time
 * value and a topping index. saveRecent clears the table and rewrites every entry of the in-memory
 * list. loadRecent reads all rows into a HashList and hands it to the recently background manager.
 * removeRecent deletes one entry identified by a hash key. The UNIQUE(type,id) ON CONFLICT REPLACE
 * clause keeps at most one row per pair.
 */
package com.selnotec.main.database;

import android.database.Cursor;

import com.selnotec.main.misc.HashList;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.objects.ParsedIdPair;
import com.selnotec.main.objmgr.ObjectManager;

public class RecentlyListDB extends DbBase{

    public RecentlyListDB(CCDatabaseManager sqLiteHelper) {
        super(sqLiteHelper, "recently_list", createSql, insertSql, 1, RecentlyListDB.class.getName());
    }

    public void removeRecent(String recentKeyHash, boolean signalTransaction)
    {
        // Element 0 of the parsed key is used as the type and element 1 as the id.
        int numArray[] = ChatTarget.parseHashKey(recentKeyHash);
        // The numbers are written as quoted literals; the integer-affinity columns make SQLite
        // compare them as numbers.
        String strSql = "delete from recently_list where type == '" + numArray[0] + "' and id == '" + numArray[1] + "'";
        // Passing false lets a caller that already manages a transaction skip the begin/end pair.
        if (signalTransaction)
        {
            helper.beginTransaction(false);
        }
        execWrite(strSql, null);
        if (signalTransaction)
        {
            helper.endTransaction();
        }
    }

    public void saveRecent(ObjectManager objMgr)
    {
        // Clearing first makes the table an exact copy of the in-memory list, dropping entries
        // that were removed from it.
        super.clearTable();
        HashList<String, ParsedIdPair> recentDatas = objMgr.getRecentlyBG().getRecentList();
        int sz = recentDatas.size();
        for (int i = 0; i < sz; i ++)
        {
            ParsedIdPair aPair = recentDatas.getAt(i);
            // major goes to type, minor to id, tag to lasttime, and flags to topping_index,
            // matching the column order.
            super.insert(new Object[] {aPair.getMajor(), aPair.getMinor(), aPair.getTag(), aPair.getFlags()});
        }
    }


    public void loadRecent(ObjectManager objectManager)
    {
        int i;
        int type, id;
        HashList<String, ParsedIdPair> recentDatas = new HashList<String, ParsedIdPair>();
        ParsedIdPair aPair;
        Cursor cursor;
        cursor = super.query("recently_list", columns);
        if (null == cursor)
        {
            return;
        }
        // The indexes are static, so the first cursor fixes them for every instance.
        if(!isInitialized())
        {
            typeIndex = cursor.getColumnIndex("type");
            idIndex = cursor.getColumnIndex("id");
            lasttimeIndex = cursor.getColumnIndex("lasttime");
            toppingIndexIndex = cursor.getColumnIndex("topping_index");
            markInitialized();
        }
        cursor.moveToFirst();
        for (i = 0; i < cursor.getCount(); i ++)
        {
            type = cursor.getInt(typeIndex);
            id = cursor.getInt(idIndex);
            aPair = new ParsedIdPair(type, id);
            aPair.setTag(cursor.getInt(lasttimeIndex));
            int toppingFlag = cursor.getInt(toppingIndexIndex);
            aPair.setFlags(toppingFlag);
            cursor.moveToNext();
            // Entries are appended in cursor order, keyed by the pair's own key.
            recentDatas.putLast(aPair.getKey(), aPair);
        }
        cursor.close();
        // The manager receives the map even when the table is empty.
        objectManager.getRecentlyBG().loadRecent(recentDatas);
    }

    private static int typeIndex;
    private static int idIndex;
    private static int lasttimeIndex;
    private static int toppingIndexIndex;

    private static final String createSql = "create table if not exists recently_list (" +
            "type integer, " +
            "id integer, " +
            "lasttime integer, " +
            "topping_index integer, " +
            "UNIQUE(type,id) ON CONFLICT REPLACE " +
            ");";
    private static final String insertSql = "replace into recently_list values (?,?,?,?)";
    private static final String[] columns = {"type", "id", "lasttime", "topping_index"};
}
