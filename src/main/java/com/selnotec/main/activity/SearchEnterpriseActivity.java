/*
 * Shows a SearchEnterpriseView under the enterprise-search title and keeps the "start_status"
 * extra so that back navigation can choose its destination. The soft input mode is set to pan, so
 * the window shifts instead of resizing when the keyboard opens.
 */
package com.selnotec.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.view.SearchEnterpriseView;

/**
 * comment : 搜索企业Activity
 */
public class SearchEnterpriseActivity extends BaseActivityWithToolBar {

    /**
     * Starts at 1; only the value 2 changes where back leads.
     */
    private int startStatus = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        isActivityOf(SearchEnterpriseActivity.class);
        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(false);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        attachView(SearchEnterpriseView.create(this));
        Intent intent = getIntent();
        // A missing extra yields 1, so back returns to the previous activity.
        startStatus = intent.getIntExtra("start_status", 1);
        setTitle(R.string.search_enterprise);
    }

    @Override
    public void setupMenuItems() {
    }

    @Override
    public void onBackClicked() {
        setReleaseOnSwitchOut(true);
        // Example: start_status 3 or 0 takes the else branch exactly like 1; only 2 goes to the
        // main screen.
        if (startStatus == 2) {     // start_status 为 2 时返回主界面, 否则返回上一界面
            ActivitySwitcher.switchToMainDefault(SearchEnterpriseActivity.this);
        } else {
            switchToLastActivity();
        }
    }

    @Override
    protected void initViews() {
    }

    @Override
    public boolean hasToolbarMenu() {
        return false;
    }
}
