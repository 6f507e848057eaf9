/*
 * Saves and restores the logged-in user through the user table, along with per-enterprise
 * privilege flags kept as a JSON array in the privilege column. saveUser gathers the user from the
 * ObjectManager, the admin flag from session state and the option map from the cache manager.
 * loadUser reads the first row and reverses this: it writes the admin flag back into session
 * state, refills the cached options and reports the user to StatisticsHelper. Name and signature
 * pass through ByteCodec on both sides.
 */
package com.selnotec.main.database;

import android.database.Cursor;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.ByteCodec;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.StatisticsHelper;
import com.selnotec.main.objects.GroupDetail;
import com.selnotec.main.objects.ObjectOptions;
import com.selnotec.main.objmgr.ObjectManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserDb extends DbBase {
    static private final String[] COLUMNS = new String[]{
            "id",
            "name",
            "email",
            "digid",
            "signature",

            "def_icon",
            "sel_icon_url",
            "user_type",
            "lasttime",
            "privilege",
    };

    public UserDb(CCDatabaseManager manager) {
        // The statement is replace into with id as the primary key, so saving the same user id
        // again overwrites its row.
        super(manager, "user",
                "create table if not exists user (id integer primary key, name nvarchar(48), email nvarchar(48), digid nvarchar(48), signature nvarchar(48), def_icon nvarchar(48), sel_icon_url nvarchar(144), user_type integer, lasttime integer, privilege blob);",
                "replace into user values (?,?,?,?,?,?,?,?,?,?)",
                1, UserDb.class.getName());
    }

    public void saveUser(ObjectManager objectManager, int eId) {
        GroupDetail user = objectManager.loadLoginUser(eId);
        HashList<Integer, ObjectOptions> mPidMap = CoService.getInstance().getCacheManager().getObjectMap();
        // user_type holds 1 when the session's admin flag is set and 0 otherwise, and loadUser
        // maps only 1 back to true.
        super.insert(new Object[]{
                user.getId(),
                ByteCodec.encode(user.getName()),
                user.getEmail(),
                user.getDigitId(),
                ByteCodec.encode(user.getSignature()),

                user.getCategory(),
                user.getAvatarPath(),
                (byte) (CoService.getInstance().getSessionState().adminFlag ? 1 : 0),
                user.getLastTime(),
                toPrivilegeJson(mPidMap),
        });

    }

    /**
     * Returns null when the query gives no cursor or no row. Column indexes are looked up by name on
     * each call rather than cached, and the user's statistics event is reported after the read.
     */
    public GroupDetail loadUser(ObjectManager objectManager) {
        Cursor cursor = query("user", COLUMNS);
        if (cursor == null) {
            return null;
        }
        if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }
        // The stored id selects the GroupDetail through loadLoginUser, and the remaining columns
        // are copied onto that object.
        int id = cursor.getInt(cursor.getColumnIndex("id"));
        GroupDetail user = objectManager.loadLoginUser(id);
        user.setName(ByteCodec.decode(cursor.getString(cursor.getColumnIndex("name"))));
        user.setEmail(cursor.getString(cursor.getColumnIndex("email")));
        user.setDigitId(cursor.getString(cursor.getColumnIndex("digid")));
        user.setSignature(ByteCodec.decode(cursor.getString(cursor.getColumnIndex("signature"))));

        user.setCategory(cursor.getString(cursor.getColumnIndex("def_icon")));
        user.setAvatarPath(cursor.getString(cursor.getColumnIndex("sel_icon_url")));
        // Reading a user overwrites the session's admin flag as a side effect.
        CoService.getInstance().getSessionState().adminFlag = cursor.getInt(cursor.getColumnIndex("user_type")) == 1;
        user.setLastTime(cursor.getInt(cursor.getColumnIndex("lasttime")));

        // Parsing stops at the first JSONException, which is printed, so entries before a bad one
        // stay applied and none after it are.
        applyPrivilegeJson(cursor.getString(cursor.getColumnIndex("privilege")));

        StatisticsHelper.setUserId(user.getDigitId());
        StatisticsHelper.saveUserInfo(user.getRoleA(), 0, user.getCount(), System.currentTimeMillis());
        cursor.close();
        return user;
    }

    /**
     * Builds one object per map entry, in map order, keyed by the option's group id, and
     * CONTACTS_MANAGE and DEPARTMENT_MANAGE both take isSelected. For example, an option for group
     * 5 that is only pinned yields ENTERPRISE_ID 5, APPLICATION_MANAGE true and every other flag
     * false.
     */
    private String toPrivilegeJson(HashList<Integer, ObjectOptions> mPidMap) {
        JSONArray array = new JSONArray();
        try {
            for (int i = 0; i < mPidMap.size(); i++) {
                ObjectOptions option = mPidMap.getAt(i);
                JSONObject object = new JSONObject();
                object.put("ENTERPRISE_ID", option.getGroupId());
                object.put("CONTACTS_MANAGE", option.isSelected());
                object.put("DEPARTMENT_MANAGE", option.isSelected());
                object.put("GROUP_MANAGE", option.isExpanded());
                object.put("APPLICATION_MANAGE", option.isPinned());
                object.put("PRIVILEGE_MANAGE", option.isHidden());
                object.put("PRIVACY_SECURITY", option.isLocked());
                array.put(object);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return array.toString();
    }

    /**
     * Each entry's ENTERPRISE_ID fetches or creates the cached option, which then gets five flags.
     * DEPARTMENT_MANAGE is not read back, since toPrivilegeJson fills it from the same isSelected
     * as CONTACTS_MANAGE.
     */
    private void applyPrivilegeJson(String jsonStr) {
        try {
            JSONArray array = new JSONArray(jsonStr);
            for (int i = 0; i < array.length(); i++) {
                JSONObject privilege = array.getJSONObject(i);
                int pId = privilege.getInt("ENTERPRISE_ID");
                ObjectOptions option = CoService.getInstance().getCacheManager().getOrCreateObject(pId);
                option.setSelected(privilege.getBoolean("CONTACTS_MANAGE"));
                option.setExpanded(privilege.getBoolean("GROUP_MANAGE"));
                option.setPinned(privilege.getBoolean("APPLICATION_MANAGE"));
                option.setHidden(privilege.getBoolean("PRIVILEGE_MANAGE"));
                option.setLocked(privilege.getBoolean("PRIVACY_SECURITY"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
