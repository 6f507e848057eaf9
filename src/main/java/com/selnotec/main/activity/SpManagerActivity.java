/*
 * Hosts the manager view under a toolbar titled with the sp_manager string and with no menu. The
 * screen is kept when switched out while it is open. Back marks it for release, switches to the
 * main default screen and then runs the normal back handling.
 */
package com.selnotec.main.activity;

import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.view.SpManagerView;

public class SpManagerActivity extends BaseActivityWithToolBar {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        isActivityOf(SpManagerActivity.class);
        super.onCreate(savedInstanceState);
        
        setReleaseOnSwitchOut(false);
        attachView(SpManagerView.newInstance(this));
        setTitle(R.string.sp_manager);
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
        ActivitySwitcher.switchToMainDefault(this);
        this.onBackPressed();
    }

    @Override
    public boolean hasToolbarMenu() {
        return false;
    }
}
