/*
 * Shows the attendance appeals list for the signed-in user, with one filter icon item in the
 * toolbar. Setup happens in canFinishCreate rather than onCreate: it builds an
 * AttendanceAppealsView only when the app holds a UserViewData, and seeds it with the "1/" extra
 * and that user's index.
 */
package com.selnotec.main.activity.attendance;

import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.view.attendance.AttendanceAppealsView;
import com.selnotec.main.viewData.UserViewData;

/**
 * Package: com.selnotec.main.activity.attendance
 * Description: 申诉review
 **/
public class AttendanceAppealsActivity extends BaseActivityWithToolBar {

    @Override
    protected void initViews() {
    }

    @Override
    @SuppressWarnings("unchecked")
    protected boolean canFinishCreate(Bundle savedInstanceState) {

        UserViewData user = getMainApp().getUserViewData();
        if (user == null) {
            // Returning false here leaves release-on-switch-out unchanged and attaches no view.
            return false;
        }
        setReleaseOnSwitchOut(false);

        AttendanceAppealsView view = AttendanceAppealsView.create(this);
        // The "1/" extra defaults to -1 when absent.
        view.initAppeals(getIntent().getIntExtra("1/", -1), user.getIndex());
        attachView(view);

        return true;
    }

    @Override
    public void setupMenuItems() {
        menuHelper.setItem(0, true, R.drawable.bar_btn_oa_filter);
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
