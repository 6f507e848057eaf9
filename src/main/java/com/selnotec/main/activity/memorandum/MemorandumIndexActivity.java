/*
 * Hosts the memo index view under a search toolbar with two icon items: search at index 0 and
 * filter at index 1. The view is kept in a field so its scroll position can be saved on pause, and
 * the field is cleared on destroy.
 */
package com.selnotec.main.activity.memorandum;

import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithSearchToolbar;
import com.selnotec.main.view.memorandum.MemorandumIndexView;

/**
 * 备忘录索引界面 Activity
 *
 */
public class MemorandumIndexActivity extends BaseActivityWithSearchToolbar {

    private MemorandumIndexView memoIndexView = null;

    @Override
    protected void initViews() {

    }

    @Override
    public void initOptionsMenu() {
        optionsMenuHelper.setItem(0, true, R.drawable.btn_search);
        optionsMenuHelper.setItem(1, true, R.drawable.bar_btn_oa_filter);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        isActivityOf(MemorandumIndexActivity.class);
        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(false);
        memoIndexView = MemorandumIndexView.create(this);
        attachView(memoIndexView);

        setTitle(R.string.memorandum);
    }

    @Override
    public void onBackClicked() {
        setReleaseOnSwitchOut(true);
        switchToLastActivity();
    }

    @Override
    protected void onBasePause() {
        // Saves the scroll state before the base pause handling runs. It relies on memoIndexView
        // having been set in onCreate.
        memoIndexView.saveScrollState();
        super.onBasePause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared after the base destroy so the activity no longer holds the view.
        memoIndexView = null;
    }
}
