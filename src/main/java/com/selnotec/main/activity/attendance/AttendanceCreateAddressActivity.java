/*
 * Hosts the screen listing Wi-Fi points and the work address. An integer mode from the "1/" extra,
 * 0 when absent, is passed to the AttendanceCreateAddressView and also picks the title. Save is
 * the only toolbar item, and the release setting is never changed here.
 */
package com.selnotec.main.activity.attendance;

import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.view.attendance.AttendanceCreateAddressView;

/**
 * Package: com.selnotec.main.activity.attendance
 * Description: Wi-Fi点列表和工作地点
 **/
public class AttendanceCreateAddressActivity extends BaseActivityWithToolBar {

    @Override
    protected void initViews() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        isActivityOf(AttendanceCreateAddressActivity.class);
        super.onCreate(savedInstanceState);
        AttendanceCreateAddressView attendanceCreateAddressView = AttendanceCreateAddressView.create(this);
        int mode = getIntent().getIntExtra("1/", 0);
        attendanceCreateAddressView.getHeadLoader(mode);
        attachView(attendanceCreateAddressView);
        // Example: mode 1 gives attendance_edit_address, and mode 0 or 2 gives
        // attendance_create_address.
        setTitle(mode == 1 ? R.string.attendance_edit_address : R.string.attendance_create_address);
    }

    @Override
    public void setupMenuItems() {
        menuHelper.setShowAsAction(0, 2);
        menuHelper.setItem(0, false, R.string.save);
    }

    @Override
    public void onBackClicked() {
        super.onNavigateUp();
        switchToLastActivity();
    }

    @Override
    public boolean hasToolbarMenu() {
        return true;
    }
}
