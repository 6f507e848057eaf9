/*
 * Hosts the special-account password change view under a toolbar with no menu, titled with the
 * change_special_psw string. The screen is kept when switched out while it is open. Back marks it
 * for release, switches to the last activity and then runs the normal back handling, like the
 * other special-account screens.
 */
package com.selnotec.main.activity;

import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.view.SpecialAccountChangePasswordView;

public class SpecialAccountChangePasswordActivity extends BaseActivityWithToolBar {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        isActivityOf(SpecialAccountChangePasswordActivity.class);
        super.onCreate(savedInstanceState);

        setReleaseOnSwitchOut(false);
        SpecialAccountChangePasswordView passwordView = SpecialAccountChangePasswordView.newInstance(this);
        attachView(passwordView);
        
        setTitle(R.string.change_special_psw);
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void setupMenuItems() {
    }

    @Override
    protected boolean hasToolbarMenu() {
        return false;
    }

    @Override
    public void onBackClicked() {
        setReleaseOnSwitchOut(true);
        switchToLastActivity();
        this.onBackPressed();
    }
}
