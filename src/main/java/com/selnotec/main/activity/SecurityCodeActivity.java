/*
 * Shows a SecurityCodeView under the security-code title, with no toolbar menu. Back sets the
 * release flag, switches to the last activity and then calls onBackPressed for the platform's back
 * handling.
 */
package com.selnotec.main.activity;

import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.view.SecurityCodeView;

public class SecurityCodeActivity extends BaseActivityWithToolBar {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        isActivityOf(SecurityCodeActivity.class);
        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(false);
        attachView(SecurityCodeView.create(this));
        setTitle(R.string.security_code);
    }

    /**
     * Overridden empty, so the base class's onBaseStop is not called for this screen.
     */
    @Override
    protected void onBaseStop() {

    }

    @Override
    public void setupMenuItems() {

    }

    @Override
    public void onBackClicked() {
        setReleaseOnSwitchOut(true);
        switchToLastActivity();
        // Runs after switchToLastActivity, so the platform's back handling follows the switch.
        onBackPressed();
    }

    @Override
    public boolean hasToolbarMenu() {
        return false;
    }

    @Override
    protected void initViews() {

    }
}
