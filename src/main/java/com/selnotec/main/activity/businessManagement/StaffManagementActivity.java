/*
 * Staff management screen built on the search-toolbar base rather than the plain toolbar base. It
 * gives the staff view the enterprise id from the intent and fills the options menu with two icon
 * items, search and add staff. Back turns release-on-switch-out on and returns to the previous
 * activity.
 */
package com.selnotec.main.activity.businessManagement;

import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithSearchToolbar;
import com.selnotec.main.view.businessManagement.StaffManagementView;

/**
 * The activity for managing the staffs of an enterprise
 * 
 */
public class StaffManagementActivity extends BaseActivityWithSearchToolbar {
    private StaffManagementView staffView = null;
    
    @Override
    protected void initViews() {
        
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        isActivityOf(StaffManagementActivity.class);
        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(false);
        staffView = StaffManagementView.create(this);
        // The fallback is 2 when the enterprise_id extra is missing; the id is passed before
        // attachView creates the view.
        staffView.getHeadLoader(getIntent().getIntExtra("enterprise_id", 2));
        attachView(staffView);
        setTitle(R.string.staff_mgr);
    }
  
    @Override
    public void onBackClicked() {
        setReleaseOnSwitchOut(true);
        switchToLastActivity();
    }
    
    @Override
    public void initOptionsMenu() {
        // optionsMenuHelper is inherited; slot 0 holds the search icon and slot 1 the add-staff
        // icon.
        optionsMenuHelper.setItem(0, true, R.drawable.btn_search);
        optionsMenuHelper.setItem(1, true, R.drawable.bar_btn_add_staff);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the view reference after the base teardown has run.
        staffView = null;
    }
}
