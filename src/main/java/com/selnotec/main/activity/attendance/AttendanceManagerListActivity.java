/*
 * Shows the attendance managers list, with no toolbar menu. onCreate passes the "1/" extra, -1
 * when missing, to AttendanceManagerListView.getHeadLoader and attaches the view.
 * Release-on-switch-out stays off until back is pressed, when it is turned on just before
 * switching away.
 */
package com.selnotec.main.activity.attendance;

import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.view.attendance.AttendanceManagerListView;

/**
 * Package: com.selnotec.main.activity.attendance
 * Description: 考勤管理人员
 **/
public class AttendanceManagerListActivity extends BaseActivityWithToolBar {

    @Override
    protected void initViews() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        isActivityOf(AttendanceManagerListActivity.class);

        super.onCreate(savedInstanceState);

        setReleaseOnSwitchOut(false);

        AttendanceManagerListView view = AttendanceManagerListView.create(this);
        view.getHeadLoader(getIntent().getIntExtra("1/", -1));
        attachView(view);
        setTitle(R.string.attendance_manager);
    }

    @Override
    public void onBackClicked() {
        setReleaseOnSwitchOut(true);
        switchToLastActivity();
    }

    @Override
    public boolean hasToolbarMenu() {
        return false;
    }

    @Override
    public void setupMenuItems() {

    }
}
