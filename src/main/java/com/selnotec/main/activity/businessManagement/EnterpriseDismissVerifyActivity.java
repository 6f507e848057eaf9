/*
 * Screen for disbanding an enterprise. The view receives the enterprise id from the intent, or -1
 * if it is missing, before it is attached, and then the title is set. No toolbar menu is built;
 * release-on-switch-out is on from the start, so back only switches to the last activity.
 */
package com.selnotec.main.activity.businessManagement;

import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.view.businessManagement.EnterpriseDismissVerifyView;

/**
 * The activity for dismissing an enterprise
 */
public class EnterpriseDismissVerifyActivity extends BaseActivityWithToolBar {

    @Override
    protected void initViews() {
        
    }
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        isActivityOf(EnterpriseDismissVerifyActivity.class);
        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(true);
        EnterpriseDismissVerifyView enterpriseDismissVerifyView = EnterpriseDismissVerifyView.create(this);
        // The id is set before attachView so that it is in place when the view is created.
        enterpriseDismissVerifyView.setEnterpriseId(getIntent().getIntExtra("enterprise_id", -1));
        attachView(enterpriseDismissVerifyView);
        setTitle(R.string.disband_enterprise);
    }

    
    @Override
    public void setupMenuItems() {

    }

    @Override
    public void onBackClicked() {
        switchToLastActivity();
    }


    @Override
    public boolean hasToolbarMenu() {
        return false;
    }
}
