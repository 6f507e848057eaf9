/*
 * Maps a mail address, used directly as the key, to the index of its selected enterprise in the
 * "sp_selected_enterprise" file. A new wrapper is made on each call, and -1 is returned when no
 * selection is stored.
 */
package com.selnotec.main.environment;

import android.content.Context;

public class SelectedEnterprisePrefs extends PrefsStore {

    public static SelectedEnterprisePrefs getInstance(Context context) {
        return new SelectedEnterprisePrefs(context);
    }

    public int getSelectedEnterprise(String mail) {
        return getIntOrDefault(mail, -1);
    }

    public void setSelectedEnterprise(String mail, int nSelect) {
        putInt3(mail, nSelect);
    }

    private SelectedEnterprisePrefs(Context context) {
        super(context, "sp_selected_enterprise");
    }

}
