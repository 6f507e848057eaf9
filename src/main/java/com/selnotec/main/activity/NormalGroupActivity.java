/*
 * Lists normal groups under a search toolbar. onCreate attaches a NormalGroupView and sets the
 * title, and initOptionsMenu puts a search icon and a menu icon in slots 0 and 1. Back goes to the
 * main page's default view rather than the previous activity.
 */
package com.selnotec.main.activity;

import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithSearchToolbar;
import com.selnotec.main.view.group.NormalGroupView;

public class NormalGroupActivity extends BaseActivityWithSearchToolbar {
    @Override
    protected void initViews() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        isActivityOf(NormalGroupActivity.class);

        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(false);

        NormalGroupView view=NormalGroupView.create(this);
        attachView(view);
        setTitle(R.string.normal_group);
    }

    @Override
    public void onBackClicked() {
        setReleaseOnSwitchOut(true);

        ActivitySwitcher.switchToMainDefault(this);
        onBackPressed();
    }

    @Override
    public void initOptionsMenu() {
        optionsMenuHelper.setItem(0, true, R.drawable.btn_search);
        optionsMenuHelper.setItem(1, true, R.drawable.btn_menu);
    }
}
