/*
 * Screen that attaches a staff activation view, asks it to send a request for the enterprise id
 * carried in the launching Intent, and goes back to the previous activity on back. It has no
 * toolbar menu.
 */
package com.selnotec.main.activity.addStaff;

import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.view.addStaff.ActivateStaffView;

public class ActivateStaffActivity extends BaseActivityWithToolBar {

    @Override
    protected void initViews() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        isActivityOf(ActivateStaffActivity.class);
        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(false);

        ActivateStaffView activateStaffView = ActivateStaffView.create(this);
        attachView(activateStaffView);
        setTitle(R.string.staff_need_activate);
        // When the "enterprise_id" extra is absent, -1 is passed to requestSendTo unchanged.
        int eId = getIntent().getIntExtra("enterprise_id", -1);
        activateStaffView.requestSendTo(eId);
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
