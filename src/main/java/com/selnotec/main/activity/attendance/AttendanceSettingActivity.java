/*
 * Attendance settings screen, with no toolbar menu. onCreate passes the "enterprise_id" extra, -1
 * when missing, to AttendanceSettingView.getHeadLoader and attaches the view, keeping
 * release-on-switch-out off until back is pressed.
 */
package com.selnotec.main.activity.attendance;

import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.view.attendance.AttendanceSettingView;

/**
 * Package: com.selnotec.main.activity.attendance
 * Description: 考勤设置
 **/
public class AttendanceSettingActivity extends BaseActivityWithToolBar {

    @Override
    protected void initViews() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        isActivityOf(AttendanceSettingActivity.class);

        super.onCreate(savedInstanceState);

        setReleaseOnSwitchOut(false);

        AttendanceSettingView view = AttendanceSettingView.newInstance(this);
        view.getHeadLoader(getIntent().getIntExtra("enterprise_id", -1));
        attachView(view);
        setTitle(R.string.settings);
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
