/*
 * Screen that shows the invite-staff view with no toolbar menu. It keeps the enterprise id from
 * the launching Intent for callers and goes back to the previous activity on back.
 */
package com.selnotec.main.activity.addStaff;

import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.view.addStaff.InvitedStaffView;

public class InvitedStaffActivity extends BaseActivityWithToolBar {
    private int enterpriseId = 2;

    @Override
    protected void initViews() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        isActivityOf(InvitedStaffActivity.class);
        super.onCreate(savedInstanceState);

        setReleaseOnSwitchOut(false);
        // Without the "enterprise_id" extra, the field keeps its default of 2, which
        // getEnterpriseId returns.
        enterpriseId = getIntent().getIntExtra("enterprise_id", 2);

        InvitedStaffView invitedStaffView = InvitedStaffView.newInstance(this);
        attachView(invitedStaffView);
        setTitle(R.string.invite_staff_to_company);


    }

    public int getEnterpriseId() {
        return enterpriseId;
    }

    @Override
    public void setupMenuItems() {

    }

    @Override
    public boolean hasToolbarMenu() {
        return false;
    }

    @Override
    public void onBackClicked() {
        switchToLastActivity();
    }

}
