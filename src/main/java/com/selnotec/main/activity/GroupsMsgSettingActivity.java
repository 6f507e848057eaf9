/*
 * Hosts the group message setting view in a toolbar screen without a menu, and exposes that view
 * through getSettingView.
 */
package com.selnotec.main.activity;

import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.view.GroupsMsgSettingView;

public class GroupsMsgSettingActivity  extends BaseActivityWithToolBar
{
    private GroupsMsgSettingView settingView = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        isActivityOf(GroupsMsgSettingActivity.class);
        super.onCreate(savedInstanceState);
        // Kept alive while switched away; onBackClicked turns release on just before leaving.
        setReleaseOnSwitchOut(false);

        settingView = GroupsMsgSettingView.create(this);

        attachView(settingView);

        setTitle(R.string.group_msg_setting);
    }

    @Override
    protected void initViews()
    {

    }

    @Override
    public void setupMenuItems()
    {

    }

    @Override
    public boolean hasToolbarMenu()
    {
        return false;
    }

    @Override
    public void onBackClicked()
    {
        setReleaseOnSwitchOut(true);
        switchToLastActivity();
        onBackPressed();
    }

    public GroupsMsgSettingView getSettingView()
    {
        // Null until onCreate has built the view.
        return this.settingView;
    }

    @Override
    protected void onBasePause() {
        // Unlike the other screens here, the pause is passed on to the base handling.
        super.onBasePause();
    }
}
