package com.selnotec.main.objmgr.list;

import com.selnotec.main.core.MainApp;
import com.selnotec.main.viewData.UserViewData;

/**
 * The login user's role for the screenshot notices of the selected enterprise: role 1 when the
 * user owns that enterprise or is its super admin (who manage the notices), 0 otherwise.
 */
public class ContactListManager extends ListenerHolder {

    private final MainApp app;
    private int role = 0;

    public ContactListManager(MainApp app) {
        this.app = app;
    }

    /** Works the role out again from the login user's enterprise data. */
    public void refresh() {
        UserViewData user = app.getUserViewData();
        int enterpriseId = user == null ? -1 : user.getType();
        role = app.isEnterpriseOwner(enterpriseId) || app.isEnterpriseSuperAdmin(enterpriseId) ? 1 : 0;
    }

    public int getRole() {
        return role;
    }
}
