/*
 * Shows a SettingView under the settings title, with no toolbar menu. Back sets the release flag,
 * switches to the last activity and calls onBackPressed.
 */
package com.selnotec.main.activity;

import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.view.SettingView;

/**
 * 设置
 */
public class SettingActivity extends BaseActivityWithToolBar {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        isActivityOf(SettingActivity.class);
        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(false);
        attachView(SettingView.newInstance(this));
        setTitle(R.string.settings);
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

    @Override
    public boolean hasToolbarMenu() {
        return false;
    }

    @Override
    protected void onBaseStop() {
        // Unlike the empty overrides, this one keeps the base class's stop handling running.
        super.onBaseStop();
    }


}
