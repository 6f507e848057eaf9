/*
 * Hosts the memo label view in a toolbar activity titled with the label string. The menu holds one
 * text item for creating a new label. Back turns release on switch-out back on and returns to the
 * last activity.
 */
package com.selnotec.main.activity.memorandum;

import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.view.memorandum.MemorandumLabelView;

/**
 * 备忘录标签界面 Activity
 *
 */
public class MemorandumLabelActivity extends BaseActivityWithToolBar {


    @Override
    protected void initViews() {

    }

    @Override
    public boolean hasToolbarMenu() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        isActivityOf(MemorandumLabelActivity.class);
        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(false);
        attachView(MemorandumLabelView.create(this));

        setTitle(R.string.label);
    }

    @Override
    public void onBackClicked() {
        setReleaseOnSwitchOut(true);
        switchToLastActivity();
    }

    @Override
    public void setupMenuItems() {
        // A text item at index 0. False goes with string labels, while icon items in these
        // activities pass true.
        menuHelper.setItem(0, false, R.string.new_label);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
