/*
 * Shows a ScreenShotNotifyView under the screenshot-notification title. The toolbar menu is
 * enabled, but the empty setupMenuItems adds no items to it. The release flag stays false while
 * the screen is open and is set true on back, just before switching to the previous activity.
 */
package com.selnotec.main.activity;

import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.view.ScreenShotNotifyView;

public class ScreenShotNotifyActivity extends BaseActivityWithToolBar {

    private ScreenShotNotifyView notifyView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(false);
        notifyView = ScreenShotNotifyView.create(this);
        attachView(notifyView);
        setTitle(R.string.screen_shot_notify);
    }

    @Override
    protected void setupMenuItems() {

    }

    @Override
    public void onBackClicked() {
        setReleaseOnSwitchOut(true);
        switchToLastActivity();
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected boolean hasToolbarMenu() {
        return true;
    }
}
