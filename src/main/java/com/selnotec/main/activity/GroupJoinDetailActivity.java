/*
 * Shows the join details for one group in a toolbar screen with no menu; the group's id, name and
 * verify type come from intent extras.
 */
package com.selnotec.main.activity;

import android.content.Intent;
import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.view.GroupJoinDetailView;

public class GroupJoinDetailActivity extends BaseActivityWithToolBar
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        isActivityOf(GroupJoinDetailActivity.class);
        super.onCreate(savedInstanceState);
        GroupJoinDetailView view = GroupJoinDetailView.newInstance(this);

        Intent intent = getIntent();
        // Missing extras fall back to id -1 and verify type 1, and a missing name arrives as null.
        view.setGroupInfo(intent.getIntExtra("id", -1), intent.getStringExtra("name"), intent.getIntExtra("verify_type", 1));

        attachView(view);

        setTitle(R.string.group_verified);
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
    public void onBackClicked()
    {
        // Release on switch-out is turned on only when leaving by back, since creation never sets
        // it.
        setReleaseOnSwitchOut(true);
        switchToLastActivity();
    }

    @Override
    public boolean hasToolbarMenu()
    {
        return false;
    }
}
