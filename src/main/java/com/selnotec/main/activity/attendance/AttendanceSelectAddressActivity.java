/*
 * Hosts the address picker, built on the search-toolbar base class rather than the plain toolbar
 * one. onCreate attaches an AttendanceSelectAddressView kept in a field and sets the text shown
 * when a search finds nothing. onPause forwards to the view while the field is set, onDestroy
 * clears it, and back turns release on before leaving.
 */
package com.selnotec.main.activity.attendance;

import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithSearchToolbar;
import com.selnotec.main.view.attendance.AttendanceSelectAddressView;

/**
 * Package: com.selnotec.main.activity.attendance
 * Description: 地址选择
 **/
public class AttendanceSelectAddressActivity extends BaseActivityWithSearchToolbar {

    private AttendanceSelectAddressView addressView;

    @Override
    protected void initViews() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        isActivityOf(AttendanceSelectAddressActivity.class);

        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(false);

        addressView = AttendanceSelectAddressView.create(this);
        attachView(addressView);
        setTitle(R.string.attendance_address);
        setNoResultText(R.string.no_find_your_search_location);
    }

    @Override
    public void initOptionsMenu() {
        // Index 0 is a search icon and index 1 is a Done text item; these indices are what menu
        // handling refers to.
        optionsMenuHelper.setItem(0, true, R.drawable.btn_search);
        optionsMenuHelper.setItem(1, false, R.string.done);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // addressView is null after onDestroy clears it, so the check keeps the forward from
        // dereferencing it.
        if (addressView != null) {
            addressView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        addressView = null;
    }

    @Override
    public void onBackClicked() {
        setReleaseOnSwitchOut(true);
        switchToLastActivity();
    }
}
