/*
 * Hosts the Wi-Fi list screen and adds entries to it from the result of an activity it started.
 * The created AttendanceCreateWifiView is kept in a field so onActivityResult can reach it. For
 * request code 0 with result code 1 and non-null data, the "WIFINAME" and "WIFIMAC" extras are
 * logged and then added to the view as one item. Save sits at toolbar index 0.
 */
package com.selnotec.main.activity.attendance;

import android.content.Intent;
import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.view.attendance.AttendanceCreateWifiView;

/**
 * Package: com.selnotec.main.activity.attendance
 * Description: wifi列表
 **/
public class AttendanceCreateWifiActivity extends BaseActivityWithToolBar {

    /**
     * Assigned in onCreate, which Android runs before it delivers onActivityResult.
     */
    private AttendanceCreateWifiView attendanceCreateWifiView;

    @Override
    protected void initViews() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        isActivityOf(AttendanceCreateWifiActivity.class);
        super.onCreate(savedInstanceState);
        attendanceCreateWifiView = AttendanceCreateWifiView.create(this);
        attachView(attendanceCreateWifiView);
        setTitle(R.string.attendance_create_wifi);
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0:
                // Result code 1 equals Activity.RESULT_FIRST_USER rather than RESULT_OK, so a
                // returning activity that finishes with RESULT_OK adds nothing here.
                if (resultCode == 1 && data != null) {
                    String wifiName = data.getStringExtra("WIFINAME");
                    String wifiMac = data.getStringExtra("WIFIMAC");
                    AppLogger.logInfo("wifiName: " + wifiName + " wifiMac:" + wifiMac);
                    // Either value is null if the returned intent lacks that extra; both are
                    // passed on as they are.
                    attendanceCreateWifiView.addWifiItem(wifiName, wifiMac);
                }
                break;
            // Any other request code is ignored.
            default:
                break;
        }
    }

    @Override
    public boolean hasToolbarMenu() {
        return true;
    }
}
