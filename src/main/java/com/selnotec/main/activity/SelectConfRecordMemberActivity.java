/*
 * Shows a SelectConfRecordMemberView with a toolbar menu whose item 0 is titled "done" and starts
 * disabled. The release flag is set true at creation, so back only switches to the last activity
 * and then calls onBackPressed.
 */
package com.selnotec.main.activity;

import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.view.SelectConfRecordMemberView;

public class SelectConfRecordMemberActivity extends BaseActivityWithToolBar {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        isActivityOf(SelectConfRecordMemberActivity.class);
        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(true);
        attachView(SelectConfRecordMemberView.create(this));
        setTitle(R.string.select_rtv_object);
    }

    @Override
    protected void initViews() {

    }

    @Override
    public void setupMenuItems() {
        menuHelper.setItemTitle(0, getString(R.string.done));
        // This class never enables the item again, so turning it on is left to other code.
        menuHelper.setItemEnabled(0, false);
    }

    @Override
    public void onBackClicked() {
        switchToLastActivity();
        onBackPressed();
    }

    @Override
    public boolean hasToolbarMenu() {
        return true;
    }
}
