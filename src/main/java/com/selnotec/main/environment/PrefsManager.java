/*
 * Builds one UserDataPrefs and one UserAccountPrefs for the given context and hands out those same
 * instances through its getters.
 */
package com.selnotec.main.environment;

import android.content.Context;

public class PrefsManager {

    private Context context = null;

    private UserDataPrefs userDataPrefs = null;
    private UserAccountPrefs userAccountPrefs = null;


    public PrefsManager(Context context) {
        this.context = context;
        userDataPrefs = new UserDataPrefs(this.context);
        userAccountPrefs = new UserAccountPrefs(this.context);
        init();
    }

    public UserDataPrefs getUserDataPrefs() {
        return userDataPrefs;
    }

    public UserAccountPrefs getUserAccountPrefs() {
        return userAccountPrefs;
    }

    private void init() {
    }
}
