/*
 * Enterprise management screen. It builds the management view, gives it the enterprise id from the
 * intent, attaches it below the toolbar and sets the title. It has no toolbar menu, and
 * release-on-switch-out stays false until back is pressed.
 */
package com.selnotec.main.activity.businessManagement;

import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.view.businessManagement.BusinessManagementView;

/**
 * The activity to show enterprise management page
 *
 */
public class BusinessManagementActivity extends BaseActivityWithToolBar {
    @Override
    protected void initViews() {
        
    }
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        isActivityOf(BusinessManagementActivity.class);
        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(false);
        BusinessManagementView businessManagementView = BusinessManagementView.newInstance(this);
        // The id is -1 when the extra is absent; it is handed over before attachView calls the
        // view's onCreateView.
        businessManagementView.getHeadLoader(getIntent().getIntExtra("1/", -1));
        attachView(businessManagementView);
        setTitle(R.string.enterprise_management);
    }

    
    @Override
    public void setupMenuItems() {

    }

    @Override
    public void onBackClicked() {
        // The flag has been false since onCreate and is turned on only on this back path, just
        // before switching away.
        setReleaseOnSwitchOut(true);
        switchToLastActivity();
    }

    @Override
    public boolean hasToolbarMenu() {
        return false;
    }
}
