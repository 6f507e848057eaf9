/*
 * Hosts a RoamPasswordVerifyView in a toolbar screen and configures it from the integer extra
 * "input_code_mode". onCreate passes that mode to the view before attaching it. hasToolbarMenu
 * reads the same extra, so the menu exists unless the mode is 4 or the extras are missing. The
 * release-on-switch-out flag stays false while the screen is open and becomes true only on back.
 */
package com.selnotec.main.activity;

import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.view.RoamPasswordVerifyView;

/**
 * desc   :获取或修改漫游密码的输入旧密码界面
 */
public class RoamPasswordVerifyActivity extends BaseActivityWithToolBar {

    @Override
    protected void initViews() {

    }

    @Override
    protected boolean hasToolbarMenu() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // A bundle without the key makes getInt return 0, which is not 4, so the menu is
            // shown.
            return bundle.getInt("input_code_mode") != 4;
        } else {
            return false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(false);
        RoamPasswordVerifyView verifyView = RoamPasswordVerifyView.create(this);
        Bundle bundle = getIntent().getExtras();
        // With no extras, the method returns before attachView, so no view is attached and no
        // title is set.
        if (bundle == null) {
            return;
        }
        int roamType = bundle.getInt("input_code_mode");
        verifyView.getHeadLoader(roamType);
        attachView(verifyView);
        // Any mode other than 4 hides the home-as-up arrow and menu item 0; mode 4 keeps them and
        // sets the security-grade title instead.
        if (roamType != 4) {
            if (getToolbar() != null) {  // 验证身份时, 使左右fragment不可见。
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                getMenuHelper().setItemVisible(0, false);
            }
        } else {
            setTitle(R.string.setting_security_grade);
        }
    }

    @Override
    protected void setupMenuItems() {
        menuHelper.setItem(0, false, R.string.cancel);
    }

    @Override
    public void onBackClicked() {
        setReleaseOnSwitchOut(true);
        switchToLastActivity();
    }
}
