/*
 * Keeps the state of each OA option as a key/value row: the option type string is the primary key
 * and the value is stored ByteCodec-encoded as a blob. putOption overwrites by type, and getOption
 * reads the first matching row and decodes it.
 */
package com.selnotec.main.database;

import android.database.Cursor;

import com.selnotec.main.misc.ByteCodec;

/**
 * 保存OA各选项的状态
 */
public class OAOptStateDB extends DbBase
{
    public OAOptStateDB(CCDatabaseManager sqLiteHelper)
    {
        super(sqLiteHelper, "oaOptState", createSql, insertSql, 0, "OAOptStateDB");
    }

    public void putOption(String type, String value)
    {
        // A null value is stored as an empty string so that encode always receives a non-null
        // string.
        value = (value == null) ? "" : value;
        // getBytes() uses the platform default charset, as does new String(...) in getOption, so
        // the two stay paired.
        super.insert(new Object[]{type, ByteCodec.encode(value).getBytes()});
    }

    public String getOption(String type)
    {
        String sqlStr;

        // Single quotes are doubled for the SQL literal; a null type becomes the text "null".
        sqlStr = "select * from oaOptState where type == '" + String.valueOf(type).replace("'", "''") + "'";
        Cursor cursor = rawQuery(sqlStr);
        if (cursor != null)
        {
            cursor.moveToFirst();
            if (!isInitialized())
            {
                typeIndex = cursor.getColumnIndex("type");
                dataIndex = cursor.getColumnIndex("data");
                markInitialized();
            }
            // Decoding reverses putOption: the blob becomes a default-charset string, then
            // ByteCodec.decode yields the original value.
            String value = ByteCodec.decode(new String(cursor.getBlob(dataIndex)));
            cursor.close();
            return value;
        }
        else
        {
            return null;
        }
    }

    private static int typeIndex;
    private static int dataIndex;
    private static final String createSql = "create table if not exists oaOptState (type nvarchar(36) primary key, data blob);";
    private static final String insertSql = "replace into oaOptState values (?,?)";
    private static final String[] columns = {"type", "data"};
}
