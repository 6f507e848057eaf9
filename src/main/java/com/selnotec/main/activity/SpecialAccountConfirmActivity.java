/*
 * Hosts the special-account confirmation view under a toolbar with no menu. It sets the view's
 * mode from the intent's "special_type" extra, or 0 when that extra is absent. Back marks the
 * screen for release and returns to the last activity.
 */
package com.selnotec.main.activity;

import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.view.SpecialAccountConfirmView;

public class SpecialAccountConfirmActivity  extends BaseActivityWithToolBar {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        isActivityOf(SpecialAccountConfirmActivity.class);
        super.onCreate(savedInstanceState);

        setReleaseOnSwitchOut(false);
        SpecialAccountConfirmView confirmView = SpecialAccountConfirmView.newInstance(this);
        attachView(confirmView);
        // The mode is given after attachView, so the view is already attached when it receives it.
        confirmView.setMode(getIntent().getIntExtra("special_type", 0));
        
        setTitle(R.string.password_verify_no_hint);
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected boolean hasToolbarMenu() {
        return false;
    }

    @Override
    protected void setupMenuItems() {
    }

    @Override
    public void onBackClicked() {
        setReleaseOnSwitchOut(true);
        switchToLastActivity();
        this.onBackPressed();
    }
}
