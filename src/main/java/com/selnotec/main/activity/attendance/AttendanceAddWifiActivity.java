/*
 * Hosts the add-Wi-Fi-point screen: onCreate attaches an AttendanceAddWifiView and sets the title,
 * and the toolbar carries one Save text item at index 0. Unlike several sibling screens it never
 * changes the release-on-switch-out setting.
 */
package com.selnotec.main.activity.attendance;

import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.view.attendance.AttendanceAddWifiView;

/**
 * Package: com.selnotec.main.activity.attendance
 * Description: 增加wifi点
 **/
public class AttendanceAddWifiActivity extends BaseActivityWithToolBar {
    @Override
    protected void initViews() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        isActivityOf(AttendanceAddWifiActivity.class);
        super.onCreate(savedInstanceState);
        AttendanceAddWifiView attendanceAddWifiView = AttendanceAddWifiView.newInstance(this);
        attachView(attendanceAddWifiView);
        setTitle(R.string.attendance_create_wifi);
    }

    @Override
    public void setupMenuItems() {
        // Display mode 2 is applied to item 0 before its text is set, the same value the other
        // Save screens use.
        menuHelper.setShowAsAction(0, 2);
        menuHelper.setItem(0, false, R.string.save);
    }

    @Override
    public void onBackClicked() {
        // onNavigateUp runs first, then the switch to the previous activity.
        super.onNavigateUp();
        switchToLastActivity();
    }

    @Override
    public boolean hasToolbarMenu() {
        return true;
    }
}
