/*
 * Stores office assistant records in the officeassistant table, keyed by fingerprint. putAssistant
 * writes all nine fields. The lookup methods query by app type plus app id, or by fingerprint, and
 * call cacheColumnIndexes before reading. They read only the first returned row, yielding a hash
 * key, an int array or a full OfficeAssistant built by readAssistant. The column positions live in
 * static fields shared by every instance and are filled on first use.
 */
package com.selnotec.main.database;

import android.database.Cursor;
import android.text.TextUtils;

import com.selnotec.main.chatMsg.OfficeAssistant;
import com.selnotec.main.core.CoService;

public class OfficeAssistantDB extends DbBase
{
    /**
     * 初始化
     */
    public OfficeAssistantDB(CCDatabaseManager sqLiteHelper)
    {
        // The arguments are the table name, the create statement, the replace statement with nine
        // placeholders, schema version 2 and the class name.
        super(sqLiteHelper, "officeassistant",
                "create table if not exists officeassistant (fingerprint nvarchar(36) primary key, hash_key nvarchar(256), office_assistant_uid integer, app_type integer, app_id integer, creator_id nvarchar(256), approval_flag integer, app_state integer, enterprise_id integer );",  // 全部字段字段创建语句
                "replace into officeassistant values (?,?,?,?,?,?,?,?,?)",  // 办公助手数据插入语句
                2,  //数据库版本号
                "OfficeAssistantDB");  // 类名称
    }

    public void putAssistant(OfficeAssistant assistant)
    {
        // Order must match the nine columns of the create statement; fingerprint is the primary
        // key, so an existing row with the same fingerprint is replaced.
        super.insert(new Object[]{
                assistant.getFingerprint(),  // fingerprint
                assistant.getHashKey(),  // hash_key
                assistant.getUid(),  // office_assistant_uid
                assistant.getAppType(),  // app_type
                assistant.getAppId(),  // app_id
                assistant.getCreatorId(),  // creator_id
                assistant.getApprovalFlag(),  // approval_flag
                assistant.getAppState(),  // app_state
                assistant.getEnterpriseId()  // enterprise_id
        });
    }

    public String getHashKeyByApp(int appType, int appID)
    {
        // Both criteria are ints, so they are concatenated without quoting.
        String sqlStr = "select * from officeassistant where app_type == " + appType + " and app_id == " + appID;
        Cursor cursor = rawQuery(sqlStr);
        if (null == cursor)
        {
            // A null cursor gives an empty string here, while getAssistantByApp returns null for
            // the same case.
            return "";
        }

        cacheColumnIndexes(cursor);

        // 只查第一条
        cursor.moveToFirst();
        // When several rows share the app type and id, only the first row the cursor returns is
        // used.
        String hashKey = cursor.getString(hashKeyIndex);
        cursor.close();
        return hashKey;
    }

    /**
     * 按照应用类型和应用id在数据库中查找对应的办公助手对象
     * */
    public OfficeAssistant getAssistantByApp(CoService coService, int appType, int appId)
    {
        String sqlStr = "select * from officeassistant where app_type == " + appType + " and app_id == " + appId;
        Cursor cursor = rawQuery(sqlStr);
        if (null == cursor)
        {
            return null;
        }

        cacheColumnIndexes(cursor);

        // 只读第一行
        cursor.moveToFirst();
        OfficeAssistant assistant = readAssistant(cursor, coService);
        cursor.close();
        return assistant;
    }

    /**
     * 保存全部通用字段字段索引
     * @param cursor 查询结果游标
     */
    private void cacheColumnIndexes(Cursor cursor)
    {
        // All three lookup methods that read columns, plus getHashKeyByApp, go through this one
        // guard, so the indexes are set once per process.
        if (!isInitialized())
        {
            fingerprintIndex = cursor.getColumnIndex("fingerprint");
            hashKeyIndex = cursor.getColumnIndex("hash_key");
            officeAssistantUidIndex = cursor.getColumnIndex("office_assistant_uid");
            appTypeIndex = cursor.getColumnIndex("app_type");
            appIdIndex = cursor.getColumnIndex("app_id");
            creatorIdIndex = cursor.getColumnIndex("creator_id");
            approvalFlagIndex = cursor.getColumnIndex("approval_flag");
            appStateIndex = cursor.getColumnIndex("app_state");
            enterpriseIdIndex = cursor.getColumnIndex("enterprise_id");

            markInitialized();
        }
    }

    /**
     * 把游标目前指向的数据读出来, 并转换为办公助手的信息类对象
     * */
    private OfficeAssistant readAssistant(Cursor cursor, CoService coService)
    {
        // Fields are read in the same order putAssistant writes them.
        OfficeAssistant assistant = new OfficeAssistant(coService);
        assistant.setFingerprint(cursor.getString(fingerprintIndex));
        assistant.setHashKey(cursor.getString(hashKeyIndex));
        assistant.setUid(cursor.getInt(officeAssistantUidIndex));
        assistant.setAppType(cursor.getInt(appTypeIndex));
        assistant.setAppId(cursor.getInt(appIdIndex));
        assistant.setCreatorId(cursor.getString(creatorIdIndex));
        assistant.setApprovalFlag(cursor.getInt(approvalFlagIndex));
        assistant.setAppState(cursor.getInt(appStateIndex));
        assistant.setEnterpriseId(cursor.getInt(enterpriseIdIndex));
        return assistant;
    }

    /**
     * 根据fingerprint查到该办公助手的应用类型、应用状态和企业id
     */
    public int[] getAppTypeStateEnterprise(String fingerPrint)
    {
        // A null or empty fingerprint returns null without querying.
        if (TextUtils.isEmpty(fingerPrint))
        {
            return null;
        }

        // Single quotes are doubled for the SQL literal.
        String strSql = "select * from officeassistant where fingerprint == '" + fingerPrint.replace("'", "''") + "'";
        Cursor cursor = rawQuery(strSql);
        if (cursor == null)
        {
            return null;
        }

        cacheColumnIndexes(cursor);

        cursor.moveToFirst();
        int appType = cursor.getInt(appTypeIndex);
        int appState = cursor.getInt(appStateIndex);
        int enterpriseId = cursor.getInt(enterpriseIdIndex);
        cursor.close();
        // The result order is {appType, appState, enterpriseId}; for example, a row with app_type
        // 3, app_state 1 and enterprise_id 42 gives {3, 1, 42}.
        return new int[]{appType, appState, enterpriseId};
    }

    /**
     * 根据fingerPrint在数据库中查找办公助手的信息对象
     * */
    public OfficeAssistant getAssistantByFingerprint(CoService coService, String fingerPrint)
    {
        // 查找fingerPrint对应的办公助手对象
        String sqlStr = "select * from officeassistant where fingerprint == '" + String.valueOf(fingerPrint).replace("'", "''") + "'";
        // String.valueOf makes a null fingerprint search for the text "null" instead of returning
        // early as getAppTypeStateEnterprise does.
        Cursor cursor = rawQuery(sqlStr);
        if (cursor == null)
        {
            return null;
        }

        cacheColumnIndexes(cursor);

        // 读第一条
        cursor.moveToFirst();
        OfficeAssistant assistant = readAssistant(cursor, coService);
        cursor.close();
        return assistant;
    }

    // 数据字段名
    private static final String[] columns = {
            "fingerprint",
            "hash_key",
            "office_assistant_uid",
            "app_type",
            "app_id",
            "creator_id",
            "approval_flag",
            "app_state",
            "enterprise_id"};

    // 数据字段索引
    private static int fingerprintIndex;
    private static int hashKeyIndex;
    private static int officeAssistantUidIndex;
    private static int appTypeIndex;
    private static int appIdIndex;
    private static int creatorIdIndex;
    private static int approvalFlagIndex;
    private static int appStateIndex;
    private static int enterpriseIdIndex;
}
