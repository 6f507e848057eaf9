/*
 * Shows a SettingGroupNotifyView in a search-toolbar screen under the group-notification title,
 * with a search icon at options item 0 and a menu icon at item 1. onCreate never calls
 * setReleaseOnSwitchOut; back sets it true and then returns to the previous activity.
 */
package com.selnotec.main.activity;

import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithSearchToolbar;
import com.selnotec.main.view.SettingGroupNotifyView;

public class SettingGroupNotifyActivity extends BaseActivityWithSearchToolbar {

    private SettingGroupNotifyView groupNotifyView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The release flag is not touched here, so it keeps whatever value the base class gives
        // it.
        super.onCreate(savedInstanceState);
        groupNotifyView = SettingGroupNotifyView.newInstance(this);
        attachView(groupNotifyView);
        setTitle(R.string.setting_group_notify);
    }

    @Override
    protected void initViews() {
    }

    @Override
    public void initOptionsMenu() {
        optionsMenuHelper.setItem(0, true, R.drawable.btn_search);
        optionsMenuHelper.setItem(1, true, R.drawable.btn_menu);
    }

    @Override
    public void onBackClicked() {
        setReleaseOnSwitchOut(true);
        switchToLastActivity();
    }

}
