/*
 * Hosts the close-friend setting view in a toolbar activity whose menu holds a single text item.
 */
package com.selnotec.main.activity.groupInvite;

import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.view.groupInvite.SetCloseFriendView;

/**
 * 群邀约 设置我的亲友团Activity
 */
public class SetCloseFriendActivity extends BaseActivityWithToolBar {


    @Override
    protected void initViews() {

    }

    @Override
    protected boolean hasToolbarMenu() {
        return true;
    }

    @Override
    protected void setupMenuItems() {
        // The item sits at index 1 with the flag false and a string label. In these activities,
        // text items pass false and icon items pass true.
        menuHelper.setItem(1, false, R.string.add_close_friend);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(false);
        attachView(SetCloseFriendView.create(this));
        setTitle(R.string.close_friend_set);
    }

    @Override
    public void onBackClicked() {
        setReleaseOnSwitchOut(true);
        // Turns back on the release that onCreate switched off, then returns to the last activity.
        switchToLastActivity();
    }
}
