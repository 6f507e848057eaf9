/*
 * Department management screen. The view receives the enterprise id from the intent before it is
 * attached, and the toolbar menu holds a single icon item. Back turns release-on-switch-out on and
 * returns to the previous activity.
 */
package com.selnotec.main.activity.businessManagement;

import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.view.businessManagement.DepartmentManagementView;

/**
 * The activity to show department management page
 *
 */
public class DepartmentManagementActivity extends BaseActivityWithToolBar {
    @Override
    protected void initViews() {
        
    }
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        isActivityOf(DepartmentManagementActivity.class);
        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(false);
        DepartmentManagementView departmentManagementView = DepartmentManagementView.create(this);
        // The id is -1 when the extra is missing; it is set before attachView creates the view.
        departmentManagementView.setEnterpriseId(getIntent().getIntExtra("1/", -1));
        attachView(departmentManagementView);
        setTitle(R.string.depart_mgr);
    }

    
    @Override
    public void setupMenuItems() {
        // Slot 0 gets the menu icon; a tap on it reaches the attached view first through
        // onOptionsItemSelected.
        menuHelper.setItem(0, true, R.drawable.btn_menu);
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
}
