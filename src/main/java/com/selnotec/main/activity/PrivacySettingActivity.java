/*
 * Privacy settings screen built around a PrivacySettingView. Every onPause asks the view to sync
 * its mode to the server, so changes are pushed whenever the screen leaves the foreground. Back
 * opens the settings page instead of the previous activity.
 */
package com.selnotec.main.activity;

import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.view.PrivacySettingView;

public class PrivacySettingActivity extends BaseActivityWithToolBar {
    private PrivacySettingView privacyView = null;

    @Override
    public boolean hasToolbarMenu() {
        return false;
    }

    @Override
    protected void initViews() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        isActivityOf(PrivacySettingActivity.class);

        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(false);

        privacyView = PrivacySettingView.create(this);
        attachView(privacyView);

        setTitle(R.string.privacy);
    }

    @Override
    protected void onPause() {
        if (privacyView != null)
            privacyView.syncModeToServer();
        super.onPause();
    }

    @Override
    public void setupMenuItems() {

    }

    @Override
    public void onBackClicked() {
        setReleaseOnSwitchOut(true);

        ActivitySwitcher.switchToSetting(this);
        onBackPressed();
    }
}
