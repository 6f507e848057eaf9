/*
 * Department picker. The view is built from a SelectDepartmentItemBase passed as a serializable
 * extra and attached below the toolbar, and a single confirm item fills the toolbar menu. That
 * item is enabled at the end of onCreate, which works because attachView has already created the
 * menu helper and run setupMenuItems.
 */
package com.selnotec.main.activity.businessManagement;

import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.serialization.selectDepartment.SelectDepartmentItemBase;
import com.selnotec.main.view.businessManagement.SelectDepartmentView;

/**
 * The activity to fulfill select department operation requirement
 *
 */
public class SelectDepartmentActivity extends BaseActivityWithToolBar {
    @Override
    protected void initViews() {
        
    }
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        isActivityOf(SelectDepartmentActivity.class);
        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(true);
        attachView(SelectDepartmentView.create(this, (SelectDepartmentItemBase)getIntent().getSerializableExtra("1/")));
        setTitle(R.string.select_department);
        // getMenuHelper is non-null only after attachView, so this line must stay after it.
        getMenuHelper().setItemEnabled(0, true);
    }

    
    @Override
    public void setupMenuItems() {

        // The confirm item sits in slot 0, the slot that onCreate enables.
        menuHelper.setItem(0, false, R.string.confirm);
        
    }

    @Override
    public void onBackClicked() {
        setReleaseOnSwitchOut(true);
        switchToLastActivity();
    }

    @Override
    public boolean hasToolbarMenu() {
        return  true;
    }
}
