/*
 * Shows a ScreenShotMsgReceiveSettingView for one chat. Before setting the reminder-settings
 * title, it passes the view the chat id from the "hashkey" extra and the count from
 * "totalUnreadNum". The screen has no toolbar menu, and back sets the release flag and returns to
 * the previous activity.
 */
package com.selnotec.main.activity;

import android.content.Intent;
import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.view.ScreenShotMsgReceiveSettingView;

public class ScreenShotReceiveSettingActivity extends BaseActivityWithToolBar {

    @Override
    public void onCreate(Bundle bundle) {
        // Runs before super.onCreate, so it executes ahead of the base class's own create logic.
        isActivityOf(ScreenShotReceiveSettingActivity.class);
        super.onCreate(bundle);
        setReleaseOnSwitchOut(false);
        ScreenShotMsgReceiveSettingView settingView = ScreenShotMsgReceiveSettingView.create(this);
        attachView(settingView);

        Intent intent = getIntent();
        // A missing "hashkey" extra hands null to setChatId.
        String chatId = intent.getStringExtra("hashkey");
        settingView.setChatId(chatId);

        // A missing "totalUnreadNum" extra defaults to 0, which is then passed to getHeadLoader.
        int unreadCount = intent.getIntExtra("totalUnreadNum", 0);
        settingView.getHeadLoader(unreadCount);

        setTitle(R.string.msg_remind_settings);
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
}
