/*
 * Shows a SelectDateView for editing a date. Before the view is attached, it receives the
 * "hash_key" extra as its callback parameter, the "enterprise_id" extra as its selected id and the
 * "date_data" string as its arguments. Menu item 0 carries the confirm text.
 */
package com.selnotec.main.activity;

import android.content.Intent;
import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.view.SelectDateView;

public class SelectDateActivity extends BaseActivityWithToolBar {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        isActivityOf(SelectDateActivity.class);
        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(false);
        Intent intent = getIntent();
        // 创建视图对象
        SelectDateView datePicker = SelectDateView.create(this);
        datePicker.setCallbackParam(intent.getStringExtra("hash_key"));
        // A missing "enterprise_id" extra yields -1.
        datePicker.setSelectedId(intent.getIntExtra("enterprise_id", -1));
        String date = intent.getStringExtra("date_data");
        // A missing "date_data" extra passes null to setArguments.
        datePicker.setArguments(date);
        attachView(datePicker);
        setTitle(R.string.modify_date);
    }

    @Override
    public void setupMenuItems() {
        menuHelper.setItem(0, false, R.string.confirm);
    }

    @Override
    public void onBackClicked() {
        setReleaseOnSwitchOut(true);
        switchToLastActivity();
    }

    @Override
    public boolean hasToolbarMenu() {
        return true;
    }

    @Override
    protected void initViews() {

    }
}
