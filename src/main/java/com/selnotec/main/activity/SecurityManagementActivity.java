/*
 * Shows a SecurityManagementView under the security-settings title, with no toolbar menu.
 * onBasePause and onBaseStop are both overridden empty, so the base class's pause and stop
 * handling is skipped for this screen. Back sets the release flag, switches to the last activity
 * and calls onBackPressed.
 */
package com.selnotec.main.activity;

import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.view.SecurityManagementView;

public class SecurityManagementActivity extends BaseActivityWithToolBar {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        isActivityOf(SecurityManagementActivity.class);
        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(false);
        attachView(SecurityManagementView.create(this));
        setTitle(R.string.security_setting);
    }

    @Override
    protected void initViews() {

    }

    @Override
    public void setupMenuItems() {

    }

    @Override
    public void onBackClicked() {
        setReleaseOnSwitchOut(true);
        switchToLastActivity();
        onBackPressed();
    }

    /**
     * Empty override, so none of the base pause handling runs for this screen.
     */
    @Override
    protected void onBasePause() {

    }

    @Override
    public boolean hasToolbarMenu() {
        return false;
    }

    @Override
    protected void onBaseStop() {

    }
}
