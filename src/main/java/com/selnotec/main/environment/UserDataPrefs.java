/*
 * Stores per-object and per-user settings in the "user_data" file, each under a fixed prefix
 * joined with an object ID or key string. Defaults for unset entries differ by setting: -1 for
 * clear time and uid, 0 for special user type and prohibition, true for isSecond and commercial
 * index, and false for the message-key flag.
 */
package com.selnotec.main.environment;

import android.content.Context;
import android.text.TextUtils;

import com.selnotec.main.misc.ByteCodec;

public class UserDataPrefs extends PrefsStore {

    public UserDataPrefs(Context context) {
        super(context, "user_data");
    }

    public void setMsgClearTime(int objId, int clearTime) {
        putInt3("msg_clear_time" + objId, clearTime);
    }
    public int getMsgClearTime(int objId) {
        // -1 means no clear time has been stored for this object.
        return getIntOrDefault("msg_clear_time" + objId, -1);
    }

    public void setSpecialUserType(int objId, int type) {
        putInt3("special_user_type" + objId, type);
    }

    public int getSpecialUserType(int objId) {
        return getIntOrDefault("special_user_type" + objId, 0);
    }

    public int getUid(String userMail) {
        if (userMail == null || userMail.equals("")) {
            // Empty or null mail returns -1 without reading. A stored entry is looked up under
            // "uid" plus the mail.
            return -1;
        }

        return getInt("uid" + userMail);
    }

    public void setSecondUid(int objId, String userMail) {
        // The mail is stored only in ByteCodec's encoded form, and getSecondUid decodes it back.
        String mailId = ByteCodec.encode(userMail);
        putString4("uid_second" + String.valueOf(objId), mailId);
    }

    public String getSecondUid(int objId) {
        String mail = getStringOrDefault("uid_second" + String.valueOf(objId), null);
        // A missing or empty stored value returns "" without decoding.
        if (TextUtils.isEmpty(mail)) {
            return "";
        }
        return ByteCodec.decode(mail);
    }

    public void setIsSecond(int objId, boolean second) {
        putBoolean2("is_second" + String.valueOf(objId), second);
    }

    public boolean isSecond(int objId) {
        // Objects with no stored flag count as "second".
        return getBooleanOrDefault("is_second" + String.valueOf(objId), true);
    }

    public void setCommercialIndex(String key, boolean isCommercialIndex) {
        // Empty keys are ignored here, and the getter returns false for them.
        if (TextUtils.isEmpty(key)) {
            return;
        }
        putBoolean2("commercial_index" + key, isCommercialIndex);
    }

    public boolean isCommercialIndex(String key) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        // Unset non-empty keys default to true.
        return getBooleanOrDefault("commercial_index" + key, true);
    }

    public void setProhibitionUse(String key, int isProhibitionUse) {
        putInt3("prohibition_use" + key, isProhibitionUse);
    }

    public int getProhibitionUse(String key) {
        return getIntOrDefault("prohibition_use" + key, 0);
    }

    public void setMsgKey(int objId, String key) {
        putString4("msg_key" + objId, key);
    }

    public String getMsgKey(int objId) {
        // Reads "" when no key was stored.
        return getStringOrDefault("msg_key" + objId, "");
    }

    public void setUsingMsgKey(int objId, boolean using) {
        putBoolean2("using_msg_key" + objId, using);
    }

    public boolean isUsingMsgKey(int objId) {
        return getBooleanOrDefault("using_msg_key" + objId, false);
    }
}
