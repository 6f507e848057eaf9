package com.selnotec.main.activity;

import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithSearchToolbar;
import com.selnotec.main.view.ManagerLogView;

/**
 * The operation log of the enterprise "groupId"'s managers, page by page, with a search over it
 * (menu item 0 opens the search bar).
 */
public class ManagerLogActivity extends BaseActivityWithSearchToolbar {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        isActivityOf(ManagerLogActivity.class);
        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(true);
        int enterpriseId = getIntent().getIntExtra("groupId", 0);
        attachView(ManagerLogView.newInstance(this, enterpriseId));
        setTitle(R.string.manager_log);
    }

    @Override
    protected void initViews() {
    }

    @Override
    public void initOptionsMenu() {
        optionsMenuHelper.setItem(0, true, R.drawable.btn_search);
    }

    @Override
    public void onBackClicked() {
        setReleaseOnSwitchOut(true);
        switchToLastActivity();
    }
}
