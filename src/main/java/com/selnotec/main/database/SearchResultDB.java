/*
 * Caches user search results in search_result_data, one row per uid, holding the digit id, the
 * phone and an in-company flag. putUser overwrites by uid, and getUsers reads every row back into
 * SearchInfo objects.
 */
package com.selnotec.main.database;

import android.database.Cursor;

import com.selnotec.main.objects.SearchInfo;

import java.util.ArrayList;

public class SearchResultDB extends DbBase {
    public SearchResultDB(CCDatabaseManager sqLiteHelper) {
        super(sqLiteHelper, "search_result_data", createSql, insertSql, 0, SearchResultDB.class.getName());
    }

    public void putUser(SearchInfo user) {
        // Order must match the columns uid, user_digit_id, user_phone and user_in_one_company.
        super.insert(new Object[]{
                Integer.valueOf(user.getUserId()),
                user.getDigitId(),
                user.getPhone(),
                Integer.valueOf(user.getInCompany())
        });
    }

    public ArrayList<SearchInfo> getUsers() {
        ArrayList<SearchInfo> result = new ArrayList<>();
        Cursor cursor = super.query("search_result_data", columns);
        if (null == cursor) {
            // A null cursor returns null, while zero rows return an empty list, so callers must
            // check for both.
            return null;
        }
        while (cursor.moveToNext()) {
            SearchInfo searchInfo = new SearchInfo();
            // Column indexes are looked up on every row here rather than cached in static fields
            // as other tables do.
            searchInfo.setUserId(cursor.getInt(cursor.getColumnIndex("uid")));
            searchInfo.setDigitId(cursor.getString(cursor.getColumnIndex("user_digit_id")));
            searchInfo.setPhone(cursor.getString(cursor.getColumnIndex("user_phone")));
            searchInfo.setInCompany(cursor.getInt(cursor.getColumnIndex("user_in_one_company")));
            result.add(searchInfo);
        }
        cursor.close();
        return result;
    }

    private static final String createSql = "create table if not exists search_result_data (" +
            "uid integer primary key, " +
            "user_digit_id text, " +
            "user_phone text, " +
            "user_in_one_company integer " +
            ");";
    private static final String insertSql = "replace into search_result_data values (?,?,?,?)";
    private static final String[] columns = {
            "uid",
            "user_digit_id",
            "user_phone",
            "user_in_one_company"};
}
