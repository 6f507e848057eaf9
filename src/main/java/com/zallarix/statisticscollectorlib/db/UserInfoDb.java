/*
 * Stores one row per user in the userInfo table, keyed by user_id, and reads all users back as
 * UserInfo objects tied to the same manager. Inserting a user whose id already exists replaces
 * that row, so insertUserInfo acts as an upsert. Deletion is by user id.
 */
package com.zallarix.statisticscollectorlib.db;

import android.database.Cursor;
import android.database.DatabaseUtils;

import com.zallarix.statisticscollectorlib.model.UserInfo;

import java.util.ArrayList;

public class UserInfoDb extends BaseDb {

    /**
     * Projection used by queryAll; the names must match the create statement.
     */
    private static final String[] columnNames = {"user_id", "user_type", "age", "gender", "reg_time", "time", "property",};

    private static int userIdColumn;
    private static int userTypeColumn;
    private static int ageColumn;
    private static int genderColumn;
    private static int regTimeColumn;
    private static int timeColumn;
    private static int propertyColumn;

    public UserInfoDb(DatabaseManager manager) {
        super(manager,
                "userInfo",
                "create table if not exists userInfo (user_id nvarchar(256) primary key, user_type integer, age integer, gender integer, reg_time integer, time integer, property blob);",
                "replace into userInfo values (?,?,?,?,?,?,?)",
                0,
                "UserInfoDB");
    }

    public boolean insertUserInfo(UserInfo entity) {
        // Values go in create-statement order, and property is stored as bytes of the platform
        // default charset.
        return super.insert(new Object[]{
                entity.getUserId(),
                entity.getUserType(),
                entity.getAge(),
                entity.getGender(),
                entity.getRegTime(),
                entity.getTime(),
                entity.getProperty().getBytes()
        });
    }

    public void deleteByUserId(String userId) {
        // The id is quoted with sqlEscapeString, so o'k is matched as 'o''k', and a null id
        // matches the text null.
        String sqlStr = "delete from userInfo where user_id == " + DatabaseUtils.sqlEscapeString(String.valueOf(userId));
        manager.beginTransaction(false);
        execSql(sqlStr, null);
        manager.endTransaction();
    }

    public ArrayList<UserInfo> queryAll() {

        ArrayList<UserInfo> userInfoArrayList = new ArrayList<UserInfo>();
        // BaseDb.query yields null for an empty table, so in that case this method returns null
        // rather than an empty list.
        Cursor cursor = query("userInfo", columnNames);
        if (cursor == null)
            return null;

        // Static indexes are shared by all instances and looked up by name, once per instance,
        // from the first non-empty cursor.
        if (!isInitialized()) {
            userIdColumn = cursor.getColumnIndex("user_id");
            userTypeColumn = cursor.getColumnIndex("user_type");
            ageColumn = cursor.getColumnIndex("age");
            genderColumn = cursor.getColumnIndex("gender");
            regTimeColumn = cursor.getColumnIndex("reg_time");
            timeColumn = cursor.getColumnIndex("time");
            propertyColumn = cursor.getColumnIndex("property");
            markInitialized();
        }
        cursor.moveToFirst();

        for (int i = 0; i < cursor.getCount(); i++) {
            String userId = cursor.getString(userIdColumn);
            int userType = cursor.getInt(userTypeColumn);
            int age = cursor.getInt(ageColumn);
            int gender = cursor.getInt(genderColumn);
            long regTime = cursor.getLong(regTimeColumn);
            byte[] propertyBytes = cursor.getBlob(propertyColumn);
            long time = cursor.getLong(timeColumn);
            // A null property blob is read as an empty string.
            String property = (propertyBytes == null) ? "" : new String(propertyBytes);

            UserInfo userInfo = new UserInfo(manager);
            userInfo.setUserId(userId);
            userInfo.setUserType(userType);
            userInfo.setAge(age);
            userInfo.setGender(gender);
            userInfo.setRegTime(regTime);
            // The stored time column fills the create time.
            userInfo.setCreateTime(time);
            userInfo.setProperty(property);
            userInfoArrayList.add(userInfo);
            cursor.moveToNext();
        }
        cursor.close();
        return userInfoArrayList;
    }
}
