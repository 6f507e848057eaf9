/*
 * Shows a ScreenShotManageView under the screenshot title, with no toolbar menu. Its checked state
 * comes from the boolean extra named by EXTRA_IS_OPEN. Back sets the release flag and returns to
 * the previous activity.
 */
package com.selnotec.main.activity;

import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.view.ScreenShotManageView;

public class ScreenShotManagerActivity extends BaseActivityWithToolBar {

    private ScreenShotManageView screenShotView = null;
    /**
     * Public, non-final key that callers use to pass the initial switch state.
     */
    public static String EXTRA_IS_OPEN = "is_open";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        screenShotView = ScreenShotManageView.create(this);
        attachView(screenShotView);
        setTitle(R.string.screen_shot);
        // A missing extra defaults to false, so the view starts unchecked.
        boolean isOpen = getIntent().getBooleanExtra(EXTRA_IS_OPEN, false);
        screenShotView.setChecked(isOpen);
    }

    @Override
    public void setupMenuItems() {

    }

    @Override
    public void onBackClicked() {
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
}
