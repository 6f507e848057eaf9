/*
 * Hosts the screen choosing which days are rest days, with a Save item at index 0. Unlike most
 * sibling screens, it turns release-on-switch-out on in onCreate rather than off. Its back handler
 * calls onNavigateUp before returning to the previous activity.
 */
package com.selnotec.main.activity.attendance;

import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.view.attendance.AttendanceDateView;

/**
 * Package: com.selnotec.main.activity.attendance
 * Description: 哪一天是休息日
 **/
public class AttendanceDateActivity extends BaseActivityWithToolBar {

    @Override
    protected void initViews() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        isActivityOf(AttendanceDateActivity.class);

        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(true);

        AttendanceDateView attendanceDateView = AttendanceDateView.create(this);
        attachView(attendanceDateView);
        setTitle(R.string.attendance_date);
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
