/*
 * Shows memos filtered by one label. The "label_id" extra goes to the view, which is then
 * attached, and the memorandum controller's content for that label is shown as a message.
 */
package com.selnotec.main.activity.memorandum;

import android.os.Bundle;

import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.view.memorandum.MemorandumFilterView;

/**
 * 备忘录 条件搜索界面 Activity
 */
public class MemorandumFilterActivity extends BaseActivityWithToolBar {


    @Override
    protected void initViews() {

    }

    @Override
    public boolean hasToolbarMenu() {
        return true;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        isActivityOf(MemorandumFilterActivity.class);
        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(false);

        MemorandumFilterView filterView = MemorandumFilterView.newInstance(this);
        // Defaults to 0 when the extra is missing. The same id drives both the view's load and the
        // message text.
        int labelId = getIntent().getIntExtra("label_id", 0);
        filterView.getHeadLoader(labelId);
        attachView(filterView);
        // Shown after the view is attached, so the message appears over the filter screen.
        showMessage(getMainApp().getMemorandumController().getLabelContent(labelId));
    }

    @Override
    public void onBackClicked() {
        setReleaseOnSwitchOut(true);
        switchToLastActivity();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void setupMenuItems() {

    }
}
