/*
 * Saves and restores the chunk progress of one transfer task in the netdisk_dir_down table.
 * saveEntry and deleteByKeyString split a string key into three column values through TaskInfo,
 * while loadEntry takes those values from the tracker's TaskInfo. Each row holds an offset index,
 * a done size and the tracker's chunk list, serialized by encodeParts to a JSON blob and rebuilt
 * by decodeParts in the same order.
 */
package com.selnotec.main.database;

import android.database.Cursor;

import com.selnotec.main.misc.HashList;
import com.selnotec.main.objects.other.ChunkTracker;
import com.selnotec.main.objects.other.TaskInfo;

import org.json.JSONArray;
import org.json.JSONObject;

public class NetdiskDirDownTable extends DbBase {

    /**
     * Static, so the indexes read from the first cursor serve every instance.
     */
    private static int keyOffsetIndex;
    private static int keyOffsetDoneSizeIndex;
    private static int keyDataIndex;


    /**
     * The primary key is (id, pdl_uid) only, so replace overwrites a row with the same pair
     * whatever its is_pdl_root value.
     */
    public NetdiskDirDownTable(CCDatabaseManager helper){
        super(helper, "netdisk_dir_down",
                "create table if not exists netdisk_dir_down(id integer , pdl_uid integer, is_pdl_root integer," +
                " key_offset_index integer, key_offset_donesize integer, key_data blob , primary key( id,pdl_uid));",
                "replace into netdisk_dir_down values (?,?,?,?,?,?)", 1, "NetdiskDirDownDB");
    }


    /**
     * Reads the three column indexes once; after that isInitialized() makes later calls no-ops.
     */
    private void bindColumnIndexes(Cursor cursor)
    {
        if(!isInitialized())
        {
            keyOffsetIndex = cursor.getColumnIndex("key_offset_index");
            keyOffsetDoneSizeIndex = cursor.getColumnIndex("key_offset_donesize");
            keyDataIndex = cursor.getColumnIndex("key_data");

            markInitialized();
        }
    }


    /**
     * Values follow the column order of the create statement; a chunk list that fails to encode is
     * stored as null.
     */
    private void insertEntry(long id,int pdl_uid,int is_pdl_root,ChunkTracker tracker)
    {
        super.insert(new Object[]{
                id,
                pdl_uid,
                is_pdl_root,
                tracker.getOffsetIndex(),
                tracker.getOffsetSize(),
                encodeParts(tracker.getItems())
        });
    }

    /**
     * 不管是更新或是插入，都是同一条命令
     */
    public void saveEntry(String key,ChunkTracker tracker) {
        // A key of "-1" is never stored.
        if("-1".equals(key))
            return;

        insertEntry(TaskInfo.decodeSize(key),TaskInfo.decodeKind(key), TaskInfo.decodeFlag(key), tracker);
    }

    public void deleteByKeyString(String key) {
        // Splits the key with the same TaskInfo decoders saveEntry uses, so it removes the row
        // that saveEntry wrote for that key.
        deleteByKey(TaskInfo.decodeSize(key),TaskInfo.decodeKind(key), TaskInfo.decodeFlag(key));
    }

    public void deleteByKey(long id,int pdl_uid,int is_pdl_root)
    {
        // Unlike replace, this delete also requires is_pdl_root to match.
        String command = "delete from netdisk_dir_down where id == " + id
                + " and pdl_uid == " + pdl_uid
                + " and is_pdl_root == " + is_pdl_root;

        helper.beginTransaction(false);
        execWrite(command, null);
        helper.endTransaction();
    }


    /**
     * Restores offset, done size and chunk list into the tracker, matching id to
     * getProgressBytes(), pdl_uid to getOrder() and is_pdl_root to isHidden() as 1 or 0. It
     * returns false only when the query yields no cursor.
     */
    public boolean loadEntry(ChunkTracker tracker) {
        TaskInfo info = tracker.getInfo();

        Cursor cursor = rawQuery("select * from netdisk_dir_down where id == " + info.getProgressBytes()
                + " and pdl_uid == " + info.getOrder()
                + " and is_pdl_root == " + (info.isHidden()?1:0)
        );

        if(cursor == null)
            return false;
        bindColumnIndexes(cursor);
        cursor.moveToFirst();

        // Values are read before the cursor closes; the tracker is updated only afterwards.
        int index = cursor.getInt(keyOffsetIndex);
        long done_size = cursor.getLong(keyOffsetDoneSizeIndex);
        byte[] data = cursor.getBlob(keyDataIndex);

        cursor.close();


        tracker.setOffset(index, done_size);
        tracker.setItems(decodeParts(data));

        return true;
    }

    /**
     * Serializes chunks in list order; each chunk becomes a JSON object string, so the array holds
     * strings rather than nested objects.
     */
    private byte[] encodeParts(HashList<String,ChunkTracker.ChunkInfo> ori)
    {
        try {
            JSONArray array = new JSONArray();

            for (int i = 0; i < ori.size(); i++) {
                ChunkTracker.ChunkInfo c = ori.getAt(i);
                JSONObject o = new JSONObject();
                o.put("k", c.keyID);
                o.put("p", c.pKey);
                o.put("s", c.size);
                o.put("n", c.path);
                o.put("path_tmp", c.tag);
                o.put("path_real", c.tag2);
                array.put(o.toString());
            }
            String json = array.toString();
            return json.getBytes("UTF-8");
        }catch (Exception e)
        {
            // Any exception yields null instead of a partial blob.
            return null;
        }
    }

    /**
     * Reverses encodeParts: each array element is parsed again as an object string and re-inserted
     * with putLast under its keyID, so the original order is kept.
     */
    private HashList<String,ChunkTracker.ChunkInfo> decodeParts(byte[] json)
    {
        try {
            String js2 = new String(json,"UTF-8");

            JSONArray array = new JSONArray(js2);

            HashList<String, ChunkTracker.ChunkInfo> parts = new HashList<>();

            for(int i=0;i<array.length();i++)
            {
                JSONObject o = new JSONObject(array.getString(i));
                ChunkTracker.ChunkInfo c = new ChunkTracker.ChunkInfo(o.getString("k"),o.getString("p"),o.getLong("s"),o.getString("n"));
                // The two path fields are read with optString, so blobs without them still load.
                c.tag = o.optString("path_tmp");
                c.tag2 = o.optString("path_real");
                parts.putLast(c.keyID,c);
            }
            return parts;
        }catch (Exception e)
        {
            // A missing or unparsable blob yields null, which loadEntry passes on to setItems as
            // is.
            return null;
        }
    }
}
