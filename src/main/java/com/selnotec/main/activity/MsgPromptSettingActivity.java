package com.selnotec.main.activity;

import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.view.MsgPromptSettingView;

/**
 * New-message prompt settings: message detail, sound and vibration.
 */
public class MsgPromptSettingActivity extends BaseActivityWithToolBar {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        isActivityOf(MsgPromptSettingActivity.class);
        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(true);
        MsgPromptSettingView view = MsgPromptSettingView.newInstance(this);
        attachView(view);
        setTitle(R.string.msg_remind_settings);
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected boolean hasToolbarMenu() {
        return false;
    }

    @Override
    protected void setupMenuItems() {
    }
}
