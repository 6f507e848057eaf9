/*
 * Shows department information. The view is created from this activity alone, with no intent
 * extras read here, then attached under the toolbar and titled. There is no toolbar menu, and back
 * turns release-on-switch-out on before returning to the previous activity.
 */
package com.selnotec.main.activity.businessManagement;

import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.view.businessManagement.DepartmentInfoView;

/**
 * The activity to show department info page
 *
 */
public class DepartmentInfoActivity extends BaseActivityWithToolBar {
    @Override
    protected void initViews() {
        
    }
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        isActivityOf(DepartmentInfoActivity.class);
        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(false);
        attachView(DepartmentInfoView.create(this));
        setTitle(R.string.depart_info);
    }

    
    @Override
    public void setupMenuItems() {

    }

    @Override
    public void onBackClicked() {
        // The flag stays false while the screen is in use and becomes true only on back.
        setReleaseOnSwitchOut(true);
        switchToLastActivity();
    }

    @Override
    public boolean hasToolbarMenu() {
        return false;
    }
}
