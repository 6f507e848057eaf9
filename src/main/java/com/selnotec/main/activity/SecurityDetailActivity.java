/*
 * Shows a SecurityDetailWayView under the privacy-settings title. Each activity resume is
 * forwarded to the view after the base class has resumed. onPause only delegates to super, and
 * there is no toolbar menu.
 */
package com.selnotec.main.activity;

import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.view.SecurityDetailWayView;

public class SecurityDetailActivity extends BaseActivityWithToolBar {

    /**
     * Assigned in onCreate and used again in onResume.
     */
    private SecurityDetailWayView wayView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        isActivityOf(SecurityDetailActivity.class);
        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(false);
        wayView = SecurityDetailWayView.create(this);
        attachView(wayView);
        setTitle(R.string.privacy_setting);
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
    }

    @Override
    public boolean hasToolbarMenu() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The platform runs onCreate before onResume, so wayView is already assigned here unless
        // creation failed.
        wayView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
