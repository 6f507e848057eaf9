/*
 * Saves and loads a set of OA style definitions keyed by integer type in the oaDefineStyle table.
 * saveStyles wipes the table, then writes each style's config JSON as a blob after
 * ByteCodec.encode. loadStyles reverses this by turning each blob back into a string and decoding
 * it. Because type is the primary key, two styles with the same type leave only the later row.
 */
package com.selnotec.main.database;

import com.selnotec.main.misc.ByteCodec;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.objects.other.OADefineStyle;

public class OADefineStyleDB extends DbBase {
    private static int typeIndex;
    private static int dataIndex;

    private static final String[] oaDefineStyleColumns = {
            "type", "data"
    };

    public OADefineStyleDB(CCDatabaseManager mgr) {
        super(mgr,
                "oaDefineStyle",
                "create table if not exists oaDefineStyle " +
                        "(type integer primary key, " +
                        "data blob);", "replace into oaDefineStyle values (?,?)", 2, "OADefineStyleDB");

    }

    /**
     * The delete runs before the null or empty check, so passing null or an empty holder clears
     * every stored style. The inserts share one transaction. getBytes uses the platform default
     * charset, as does new String in loadStyles, so both sides agree on the same device.
     */
    public void saveStyles(HashList<Integer, OADefineStyle> holder) {
        String sql = "delete from oaDefineStyle";
        execWrite(sql, null);
        if (null == holder || holder.size() <= 0) {
            return;
        }
        helper.beginTransaction(true);
        OADefineStyle style;
        for (int i = 0; i < holder.size(); ++i) {
            style = holder.getAt(i);
            super.insert(new Object[]{
                    style.getType(),
                    ByteCodec.encode(style.getConfigJSON()).getBytes()
            });
        }
        helper.endTransaction();
    }

    /**
     * Returns null when the query fails and an empty HashList when the table has no rows.
     * moveToNext from the initial position before the first row visits each row once. The indices
     * are resolved on the first row, so an empty table leaves them unset.
     */
    public HashList<Integer, OADefineStyle> loadStyles() {
        String sql = "select * from oaDefineStyle";
        android.database.Cursor cursor = rawQuery(sql);
        if(null==cursor){
            return null;
        }
        HashList<Integer, OADefineStyle> holder = new HashList<Integer, OADefineStyle>();
        int type;
        String content;
        while (cursor.moveToNext()) {
            if (!isInitialized()) {
                typeIndex = cursor.getColumnIndex("type");
                dataIndex = cursor.getColumnIndex("data");
                markInitialized();
            }
            type = cursor.getInt(typeIndex);
            // The blob is turned into a string with the default charset, then decoded by ByteCodec
            // to recover the config JSON written by saveStyles.
            content = ByteCodec.decode(new String(cursor.getBlob(dataIndex)));
            holder.putLast(type, new OADefineStyle(type, content));
        }
        cursor.close();
        return holder;
    }
}
