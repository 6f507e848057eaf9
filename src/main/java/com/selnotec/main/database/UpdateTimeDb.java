/*
 * Stores small string values in one key-value table, addressed by a string id and an integer group
 * that are joined into the primary key. Public helpers for groups 1, 2, 3 and 5 turn ints into
 * strings on save and parse them back on read. They return 0 or -1 when nothing usable is stored.
 * All of them go through saveValue and queryValue.
 */
package com.selnotec.main.database;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.selnotec.main.misc.CommonUtils;

public class UpdateTimeDb extends DbBase {
    static private int valueDataIndex;

    public UpdateTimeDb(CCDatabaseManager manager) {
        super(manager, "update_time",
                "create table if not exists update_time (primary_key nvarchar(64) primary key, enterprise_id integer, key integer, key_data nvarchar(256) );",
                "replace into update_time values (?,?,?,?)",
                3, UpdateTimeDb.class.getName());
    }

    @SuppressLint("DefaultLocale")
    private static String buildPrimaryKey(String str, int i) {
        // Joins id and group with an underscore: id "42" in group 3 gives "42_3". The same key is
        // built on save and on lookup.
        return String.format("%s_%d", str, i);
    }

    private void cacheColumnIndexes(Cursor cursor) {
        if (!isInitialized()) {
            valueDataIndex = cursor.getColumnIndex("key_data");
            markInitialized();
        }
    }

    //////////////////////////////////////////查询////////////////////////////////////

    @Nullable
    private String queryValue(String id, int codeGroup) {
        StringBuilder sb = new StringBuilder();
        sb.append("select ");
        sb.append("*");
        sb.append(" from ").append("update_time");
        sb.append(" where ").append("primary_key");
        // The built key has its single quotes doubled so it stays one SQL literal.
        sb.append(" == '").append(buildPrimaryKey(id, codeGroup).replace("'", "''")).append("'");
        String sql = sb.toString();

        Cursor cursor = rawQuery(sql);
        if (cursor == null)
            return null;

        cacheColumnIndexes(cursor);
        cursor.moveToFirst();

        String value = cursor.getString(valueDataIndex);
        cursor.close();

        // An empty stored string is reported as null, the same as a missing value.
        if (TextUtils.isEmpty(value))
            return null;
        return value;
    }

    //////////////////////////////////////////更新////////////////////////////////////

    private void saveValue(String id, int codeGroup, String value) {
        // enterprise_id is always written as -1, and the key column holds the group number.
        super.insert(new Object[]{buildPrimaryKey(id, codeGroup), -1, codeGroup, value});
    }

    //////////////////////////////////////////应用////////////////////////////////////

    //group=1，key为code，value为timeStamp
    public void saveValueOne(int code, int timeStamp) {
        saveValue(String.valueOf(code), 1, String.valueOf(timeStamp));
    }

    public int getValueOne(int code) {
        String valueCode = queryValue(String.valueOf(code), 1);
        if (TextUtils.isEmpty(valueCode))
            return 0;
        // Integer.valueOf throws NumberFormatException if the stored text is not a whole number.
        // Only an empty or missing value falls back to 0.
        return Integer.valueOf(valueCode);
    }

    //group=2，key为code，value为timeStamp
    public void saveValueTwo(String code, int timeStamp) {
        saveValue(code, 2, String.valueOf(timeStamp));
    }

    //group=3，key为code，value为timeStamp
    public void saveValueThree(String code, int timeStamp) {
        saveValue(code, 3, String.valueOf(timeStamp));
    }

    public int getValueThree(String code) {
        String valueCode = queryValue(code, 3);
        if (TextUtils.isEmpty(valueCode))
            return 0;
        return Integer.valueOf(valueCode);
    }

    //group=5，key为"0"，value为version
    public void saveValueFive(int version) {
        saveValue("0", 5, String.valueOf(version));
    }

    public int getValueFive() {
        String vs = queryValue("0", 5);
        if (TextUtils.isEmpty(vs))
            return -1;
        // Unlike groups 1 and 3, text that cannot be parsed also falls back to -1, through
        // CommonUtils.parseIntOr.
        return CommonUtils.parseIntOr(vs, -1);
    }
}
