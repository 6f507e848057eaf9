/*
 * Screen for sending an enterprise verification request. It shows the apply view for the
 * enterprise id from the intent, puts one check-icon item in the toolbar menu and returns to the
 * previous activity on back.
 */
package com.selnotec.main.activity.businessManagement;

import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.view.businessManagement.ApplyEnterpriseVerityView;

/**
 * The activity for apply enterprise verification
 *
 */
public class ApplyEnterpriseVerityActivity extends BaseActivityWithToolBar {

    @Override
    protected void initViews() {

    }

    @Override
    public void setupMenuItems() {
        // hasToolbarMenu returns true, so attachView has created the helper before this runs and
        // getMenuHelper is non-null here.
        getMenuHelper().setItem(0, true, R.drawable.ic_check);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        isActivityOf(ApplyEnterpriseVerityActivity.class);
        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(true);
        // The id is -1 when the intent has no enterprise_id extra.
        attachView(ApplyEnterpriseVerityView.newInstance(this, getIntent().getIntExtra("enterprise_id", -1)));
        setTitle(R.string.send_apply_enterprise_verity);
    }


    @Override
    public void onBackClicked() {
        switchToLastActivity();
    }

    @Override
    public boolean hasToolbarMenu() {
        return true;
    }
}
