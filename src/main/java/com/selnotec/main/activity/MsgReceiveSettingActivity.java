/*
 * Shows the message-reminder settings for one target. onCreate builds a MsgReceiveSettingView,
 * passes it the target key and current receive type from the launching Intent, attaches it and
 * sets the title. Back sets the release flag and returns to the previous activity.
 */
package com.selnotec.main.activity;

import android.content.Intent;
import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.view.MsgReceiveSettingView;

public class MsgReceiveSettingActivity extends BaseActivityWithToolBar {
    @Override
    public boolean hasToolbarMenu() {
        return false;
    }

    @Override
    protected void initViews() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        isActivityOf(MsgReceiveSettingActivity.class);

        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(false);

        MsgReceiveSettingView view=MsgReceiveSettingView.create(this);
        Intent intent=getIntent();
        view.setTargetId(intent.getStringExtra("hashkey"));
        // When the launcher omits msg_hint_flag, the view receives -1.
        view.setReceiveType(intent.getIntExtra("msg_hint_flag",-1));
        attachView(view);

        setTitle(R.string.msg_remind_settings);
    }

    @Override
    public void setupMenuItems() {

    }

    @Override
    public void onBackClicked() {
        setReleaseOnSwitchOut(true);
        switchToLastActivity();
    }
}
