/*
 * Staff information screen. The staff view is attached and titled, and the toolbar menu offers a
 * visible delete-staff item in slot 0. Release-on-switch-out stays false until back is pressed,
 * which turns it on and returns to the previous activity.
 */
package com.selnotec.main.activity.businessManagement;

import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.view.businessManagement.StaffInfoView;

/**
 * The activity to show info of a staff
 * 
 */
public class StaffInfoActivity extends BaseActivityWithToolBar {

    @Override
    protected void initViews() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        isActivityOf(StaffInfoActivity.class);
        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(false);
        attachView(StaffInfoView.create(this));
        setTitle(R.string.staff_info);
    }

    @Override
    public void onBackClicked() {
        setReleaseOnSwitchOut(true);
        switchToLastActivity();
    }

    @Override
    public void setupMenuItems() {
        menuHelper.setShowAsAction(0, 0);
        menuHelper.setItem(0, false, R.string.delete_staff);
        // The delete item is shown as soon as the menu is set up.
        menuHelper.setItemVisible(0, true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean hasToolbarMenu() {
        return true;
    }
}
