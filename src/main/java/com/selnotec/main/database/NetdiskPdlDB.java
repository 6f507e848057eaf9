/*
 * Stores a mapping from a numeric eid to a string keyid in netdisk_pdl and loads it back into the
 * enterprise background list. Because eid is the primary key, insertKey with an existing eid
 * replaces that row's key. Column positions are cached statically on the first load.
 */
package com.selnotec.main.database;

import com.selnotec.main.objmgr.ObjectManager;
import com.selnotec.main.objmgr.background.NetdiskListBackground;

public class NetdiskPdlDB extends DbBase {
    private static int eidIndex;
    private static int keyidIndex;

    private static final String[] netdiskPdlColumns = {
            "eid", "keyid"
    };

    public NetdiskPdlDB(CCDatabaseManager mgr) {
        super(mgr, "netdisk_pdl",
                "create table if not exists netdisk_pdl " +
                        "(eid integer primary key, " +
                        "keyid nvarchar(256) " +
                        ");",
                "replace into netdisk_pdl values (?,?)",
                0,
                NetdiskPdlDB.class.getName()
        );
    }

    private void bindColumns(android.database.Cursor cursor) {
        if (isInitialized()) return;
        eidIndex = cursor.getColumnIndex("eid");
        keyidIndex = cursor.getColumnIndex("keyid");
        markInitialized();
    }

    public void insertKey(long id, String key) {
        super.insert(new Object[]{
                id,
                key
        });
    }

    /**
     * Hands each stored pair to putIdKey in cursor order. A null cursor returns without loading
     * anything. An empty table reaches no putIdKey call but still closes the cursor.
     */
    public void loadAll(ObjectManager mgr) {
        NetdiskListBackground back = mgr.getEnterpriseBG();
        android.database.Cursor cursor = query("netdisk_pdl", netdiskPdlColumns);
        if (cursor == null) return;
        bindColumns(cursor);
        cursor.moveToFirst();
        for (int i = 0; i < cursor.getCount(); ++i) {
            back.putIdKey(cursor.getLong(eidIndex), cursor.getString(keyidIndex));
            cursor.moveToNext();
        }
        cursor.close();
    }
}
