/*
 * Hosts the screen for adding members to an attendance group, with no toolbar menu. onCreate
 * builds an AttendanceAddMemberView, passes it the "1/" intent extra, attaches it and sets the
 * title. Release on switch-out is turned off while the screen is open and turned back on only when
 * back is pressed.
 */
package com.selnotec.main.activity.attendance;

import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.view.attendance.AttendanceAddMemberView;

/**
 * Package: com.selnotec.main.activity.attendance
 * Description: 考勤组增加成员
 **/
public class AttendanceAddMemberActivity extends BaseActivityWithToolBar {

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        isActivityOf(AttendanceAddMemberActivity.class);
        super.onCreate(savedInstanceState);

        setReleaseOnSwitchOut(false);

        AttendanceAddMemberView view = AttendanceAddMemberView.newInstance(this);
        // A missing "1/" extra reaches the view as -1.
        view.getHeadLoader(getIntent().getIntExtra("1/", -1));
        attachView(view);
        setTitle(R.string.attendance_member);
    }

    @Override
    public void onBackClicked() {
        // Release is re-enabled just before switching away, so leaving through back is the only
        // path shown here that turns it back on.
        setReleaseOnSwitchOut(true);
        switchToLastActivity();
    }

    @Override
    protected void initViews() {
    }

    @Override
    public boolean hasToolbarMenu() {
        return false;
    }

    @Override
    public void setupMenuItems() {
    }
}
