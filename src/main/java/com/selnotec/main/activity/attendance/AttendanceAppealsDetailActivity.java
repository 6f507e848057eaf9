/*
 * Shows one attendance appeal's details. onCreate reads three intent extras, binds them to an
 * AttendanceAppealsDetailView and attaches it. The toolbar defines a Revoke text item at index 0
 * but starts it hidden.
 */
package com.selnotec.main.activity.attendance;

import android.content.Intent;
import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.view.attendance.AttendanceAppealsDetailView;

/**
 * Package: com.selnotec.main.activity.attendance
 * Description: 考勤申诉详情
 **/
public class AttendanceAppealsDetailActivity extends BaseActivityWithToolBar {

    @Override
    protected void initViews() {
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        isActivityOf(AttendanceAppealsDetailActivity.class);
        super.onCreate(savedInstanceState);

        setReleaseOnSwitchOut(false);

        AttendanceAppealsDetailView view = AttendanceAppealsDetailView.newInstance(this);
        Intent intent = getIntent();
        // Defaults when extras are missing: "1/" gives -1, "2/" gives null from getStringExtra,
        // and "3/" gives 0.
        view.bindAppeals(intent.getIntExtra("1/", -1), intent.getStringExtra("2/"), intent.getIntExtra("3/", 0));
        attachView(view);
        setTitle(R.string.appeals_detail);
    }

    @Override
    public void setupMenuItems() {
        menuHelper.setItem(0, false, R.string.revoke);
        // Revoke is registered here but stays hidden until setItemVisible makes it visible.
        menuHelper.setItemVisible(0, false);
    }

    @Override
    public void onBackClicked() {
        setReleaseOnSwitchOut(true);
        switchToLastActivity();
    }


    @Override
    public boolean hasToolbarMenu() {
        return true;
    }
}
