/*
 * Keeps one row per resource id, each holding a hash key, a URL and a local path, in a table whose
 * name carries the schema version. saveResUrl writes a row through the base class's replace
 * statement and passes the URL and path through ByteCodec.encode. findById reads them back with
 * ByteCodec.decode, so both sides must use the same codec. Column positions are looked up by name
 * while isInitialized reports false, and are kept in static fields that all instances share.
 */
package com.selnotec.main.database;

import android.database.Cursor;

import com.selnotec.main.misc.ByteCodec;

public class ResUrlDb extends DbBase {
    static private final String[] COLUMNS = new String[]{
            "id",
            "hash_key",
            "url",
            "local_path",
    };

    /**
     * Only a prefix: the constructor appends the version, so version 3 gives the table res_url_3.
     */
    private String tableName4 = "res_url_";

    static private int idIndex;
    static private int hashKeyIndex;
    static private int urlIndex;
    static private int localPathIndex;

    public ResUrlDb(CCDatabaseManager manager, int version) {
        tableName4 = tableName4 + version;
        String sql = "replace into " + tableName4 + " values (?,?,?,?)";
        // The statement is replace into with id as the primary key, so saving an existing id
        // overwrites its row instead of adding a second one.
        init(manager, tableName4, "create table if not exists " + tableName4
                        + " (id nvarchar(64) primary key, hash_key nvarchar(64), url nvarchar(128), local_path nvarchar(128) );",
                sql, 0, ResUrlDb.class.getName());
    }

    public void saveResUrl(String id, String hashkey, String url, String localPath) {
        super.insert(new Object[]{
                id,
                hashkey,
                ByteCodec.encode(url),
                ByteCodec.encode(localPath),
        });
    }

    private void cacheColumnIndexes(Cursor cursor) {
        if (!isInitialized()) {
            idIndex = cursor.getColumnIndex("id");
            urlIndex = cursor.getColumnIndex("url");
            hashKeyIndex = cursor.getColumnIndex("hash_key");
            localPathIndex = cursor.getColumnIndex("local_path");
            markInitialized();
        }
    }

    public String[] findById(String id) {
        String[] results;
        StringBuilder sb = new StringBuilder();
        sb.append("select ");
        sb.append("hash_key").append(',').append("url").append(',').append("local_path");
        sb.append(" from ");
        sb.append(tableName4);
        sb.append(" where ");
        sb.append("id");
        // Single quotes are doubled so the id stays one SQL literal: a'b becomes 'a''b'.
        sb.append(" == '").append(String.valueOf(id).replace("'", "''")).append("'");
        String sql = sb.toString();

        Cursor cursor = rawQuery(sql);
        if (cursor == null)
            return null;

        cacheColumnIndexes(cursor);
        cursor.moveToFirst();

        String hashKey = cursor.getString(hashKeyIndex);
        String url = ByteCodec.decode(cursor.getString(urlIndex));
        String localPath = ByteCodec.decode(cursor.getString(localPathIndex));

        cursor.close();
        results = new String[]{hashKey, url, localPath};
        return results;
    }
}
