/*
 * Shows a SelectScreenShotGroupView in a search-toolbar screen. The integer "SELECT_GROUP" extra
 * chooses both the title and the view mode. Options item 0 holds the search icon and item 1 holds
 * the add text.
 */
package com.selnotec.main.activity;

import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithSearchToolbar;
import com.selnotec.main.view.SelectScreenShotGroupView;

public class SelectScreenShotGroupActivity extends BaseActivityWithSearchToolbar {

    private SelectScreenShotGroupView groupView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        isActivityOf(SelectScreenShotGroupActivity.class);
        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(false);
        groupView = SelectScreenShotGroupView.create(this);
        attachView(groupView);
        // A missing extra yields 0, which gives the normal-group title. Any non-zero value, such
        // as 1 or 5, gives the department-group title. The same raw value is passed to setMode.
        int groupType = getIntent().getIntExtra("SELECT_GROUP", 0);
        setTitle(groupType == 0 ? R.string.select_normal_group : R.string.select_department_group);
        groupView.setMode(groupType);

    }

    @Override
    protected void initViews() {
    }

    @Override
    public void initOptionsMenu() {
        optionsMenuHelper.setItem(0, true, R.drawable.btn_search);
        optionsMenuHelper.setItem(1, false, R.string.add);
    }

    @Override
    public void onBackClicked() {
        setReleaseOnSwitchOut(true);
        switchToLastActivity();
        // Runs after switchToLastActivity so the platform's back handling also takes place.
        onBackPressed();
    }

}
