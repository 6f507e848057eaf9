/*
 * Holds phone-related settings in the "sp_phone_number" file, making a new wrapper on each
 * getInstance call. The visibility flag reads false until set, and both string getters return null
 * until set.
 */
package com.selnotec.main.environment;

import android.content.Context;

public class PhoneNumberPrefs extends PrefsStore {


    public static PhoneNumberPrefs getInstance(Context context) {
        return new PhoneNumberPrefs(context);
    }

    /**
     * 是否可见  true可见,false不可见
     */
    public void setSeePhone(boolean isSee) {
        putBoolean2("key_to_see_phone", isSee);
    }

    public boolean isSeePhone() {
        // Returns false if the flag was never stored.
        return getBoolean("key_to_see_phone");
    }

    /**
     * 记录企业ID
     */
    public void setEnterpriseId(String enterpriseId) {
        putString4("key_enterprise_id", enterpriseId);
    }

    public String getEnterpriseId() {
        return getString("key_enterprise_id");
    }

    /**
     * 查询检索用户信息内容
     */
    public void setSearchUserInfo(String searchUserInfo) {
        // A null value is ignored, so a stored search text can only be replaced, not cleared,
        // through this method.
        putString4("key_search_every_user_info", searchUserInfo);
    }

    public String getSearchUserInfo() {
        return getString("key_search_every_user_info");
    }


    private PhoneNumberPrefs(Context context) {
        super(context, "sp_phone_number");
    }

}
