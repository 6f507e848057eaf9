/*
 * Screen for creating a department. It creates the department view, passes it the enterprise id
 * from an intent extra before attaching it, and sets the title. No toolbar menu is built, and back
 * turns release-on-switch-out on before returning to the previous activity.
 */
package com.selnotec.main.activity.businessManagement;

import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.view.businessManagement.CreateDepartmentView;

/**
 * The activity to create a new department
 *
 */
public class CreateDepartmentActivity extends BaseActivityWithToolBar {
    @Override
    protected void initViews() {
        
    }
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        isActivityOf(CreateDepartmentActivity.class);
        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(false);
        CreateDepartmentView businessManagementView = CreateDepartmentView.newInstance(this);
        // The id is -1 when the extra is missing; it is set before attachView so that the view has
        // it when it is created.
        businessManagementView.getHeadLoader(getIntent().getIntExtra("1/", -1));
        attachView(businessManagementView);
        setTitle(R.string.new_department);
    }

    
    @Override
    public void setupMenuItems() {

    }

    @Override
    public void onBackClicked() {
        // Only this back path turns the flag on; onCreate leaves it false.
        setReleaseOnSwitchOut(true);
        switchToLastActivity();
    }

    @Override
    public boolean hasToolbarMenu() {
        return false;
    }
}
