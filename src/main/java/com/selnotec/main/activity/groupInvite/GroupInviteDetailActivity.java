/*
 * Shows the details of one group invite, chosen by the "group_invite_id" extra, in a toolbar
 * activity with no menu.
 */
package com.selnotec.main.activity.groupInvite;

import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.view.groupInvite.GroupInviteDetailView;

/**
 * 群邀约详情Activity
 */
public class GroupInviteDetailActivity extends BaseActivityWithToolBar {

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

        GroupInviteDetailView groupInviteDetailView = GroupInviteDetailView.create(this);
        attachView(groupInviteDetailView);
        // getIntExtra yields -1 when the id is missing, and that -1 is passed to the view
        // unchanged.
        groupInviteDetailView.getHeadLoader(getIntent().getIntExtra("group_invite_id",-1));
        setTitle(R.string.group_invite_detail);
    }

    @Override
    public void onBackClicked() {
        // Runs the base back handling first, then turns release back on and switches to the last
        // activity.
        super.onBackClicked();
        setReleaseOnSwitchOut(true);
        switchToLastActivity();
    }


}
