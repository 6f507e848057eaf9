/*
 * Attendance home screen. onCreate passes the "1/" extra, -1 when absent, to an AttendanceMainView
 * held in a field. onPause forwards to that view while it exists, and onDestroy clears the field.
 * Pressing back turns release on, calls release on the app's attendance manager and then leaves,
 * so only leaving through back releases that manager.
 */
package com.selnotec.main.activity.attendance;

import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.view.attendance.AttendanceMainView;

/**
 * Package: com.selnotec.main.activity.attendance
 * Description: 考勤主页
 **/
public class AttendanceMainActivity extends BaseActivityWithToolBar {

    private AttendanceMainView mainView = null;

    @Override
    protected void initViews() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(false);

        mainView = AttendanceMainView.create(this);
        int contactID = getIntent().getIntExtra("1/", -1);
        mainView.getHeadLoader(contactID);
        attachView(mainView);
        setTitle(R.string.attendance);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // mainView is null before onCreate assigns it and after onDestroy clears it.
        if (mainView != null) {
            mainView.onPause();
        }
    }

    @Override
    public void onBackClicked() {
        setReleaseOnSwitchOut(true);
        // The manager comes from the app object, so its release affects every screen that shares
        // it.
        getMainApp().getAttendanceMgr().release();
        switchToLastActivity();
    }

    @Override
    public void setupMenuItems() {
        menuHelper.setItem(0, true, R.drawable.bar_btn_more);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mainView = null;
    }

    @Override
    public boolean hasToolbarMenu() {
        return true;
    }
}
