/*
 * Shows attendance records for one date, with no toolbar menu. onCreate hands AttendanceRecordView
 * three values: "1/" (default -1), "2/" (default 0), and a time from "3/" that is passed through
 * TimeUtil.truncateToDay first. When "3/" is absent, the result of TimeUtil.getElapsedSeconds() is
 * used before truncation.
 */
package com.selnotec.main.activity.attendance;

import android.content.Intent;
import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.view.attendance.AttendanceRecordView;

/**
 * Package: com.selnotec.main.activity.attendance
 **/
public class AttendanceRecordActivity extends BaseActivityWithToolBar {

    @Override
    protected void initViews() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        isActivityOf(AttendanceRecordActivity.class);
        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(false);

        AttendanceRecordView attendanceRecordView = AttendanceRecordView.newInstance(this);
        Intent intent = getIntent();
        // The default TimeUtil.getElapsedSeconds() is evaluated on every call, even when "3/" is
        // present, because Java evaluates all arguments first.
        attendanceRecordView.setDate(intent.getIntExtra("1/", -1), intent.getIntExtra("2/", 0), TimeUtil.truncateToDay(intent.getIntExtra("3/", TimeUtil.getElapsedSeconds())));

        attachView(attendanceRecordView);
        setTitle(R.string.recorded);
    }

    @Override
    public void onBackClicked() {
        setReleaseOnSwitchOut(true);
        switchToLastActivity();
    }

    @Override
    public void setupMenuItems() {
    }

    @Override
    public boolean hasToolbarMenu() {
        return false;
    }
}
