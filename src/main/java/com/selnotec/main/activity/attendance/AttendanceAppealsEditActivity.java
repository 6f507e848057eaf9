/*
 * Hosts the appeal-editing screen, with a Submit item at index 0. onCreate attaches an
 * AttendanceAppealsEditView first and then fills it: from the saved Bundle when the activity is
 * being recreated, and from the launching intent otherwise.
 */
package com.selnotec.main.activity.attendance;

import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.view.attendance.AttendanceAppealsEditView;

/**
 * Package: com.selnotec.main.activity.attendance
 * Description: 编辑申诉
 **/
public class AttendanceAppealsEditActivity extends BaseActivityWithToolBar {

    @Override
    protected void initViews() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setReleaseOnSwitchOut(false);

        AttendanceAppealsEditView view = AttendanceAppealsEditView.create(this);
        attachView(view);
        // A non-null savedInstanceState means Android is recreating the activity, so the intent is
        // not read again and edits held in the saved state are kept.
        if (savedInstanceState != null) {
            view.restoreState(savedInstanceState);
        } else {
            view.initFromIntent(getIntent());
        }
        setTitle(R.string.appeals);
    }

    @Override
    public void setupMenuItems() {
        menuHelper.setItem(0, false, R.string.submit);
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
