/*
 * Hosts the group invite view in a toolbar activity with no menu and a fixed title.
 */
package com.selnotec.main.activity.groupInvite;

import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.view.groupInvite.GroupInviteView;

/**
 * 群邀约Activity
 */
public class GroupInviteActivity extends BaseActivityWithToolBar {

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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(false);
        attachView(GroupInviteView.create(this));
        setTitle(R.string.group_invite);
    }

    @Override
    public void onBackClicked() {
        // Turns back on the release that onCreate disabled, then switches to the last activity
        // without calling onBackPressed.
        setReleaseOnSwitchOut(true);
        switchToLastActivity();
    }
}
