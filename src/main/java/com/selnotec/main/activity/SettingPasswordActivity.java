/*
 * Shows a SettingPasswordView and hands it two string extras. The window is marked FLAG_SECURE and
 * the status bar is hidden. Back does not go to the previous screen: it sets the release flag,
 * switches to the login screen and then calls onBackPressed.
 */
package com.selnotec.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.view.SettingPasswordView;

public class SettingPasswordActivity extends BaseActivityWithToolBar {
    private SettingPasswordView passwordView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // -- 设置 FLAG_SECURE, 禁止截屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setReleaseOnSwitchOut(false);
        passwordView = SettingPasswordView.newInstance(this);
        // Runs after passwordView is assigned; called any earlier, the guard below would only log
        // and skip.
        showProhibitDialog();
        attachView(passwordView);
        setTitle(R.string.setting_password);
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected boolean isStatusBarVisible() {
        return false;
    }

    private void showProhibitDialog() {
        // When the view is null, an info log is written and no parameters are set.
        if (passwordView == null) {
            AppLogger.logInfo("SettingPasswordActivity, processIntent, view is null.");
            return;
        }
        Intent intent = getIntent();
        // Missing extras come back as null and reach setParams unchanged.
        String be_unbound_phone = intent.getStringExtra("1/");
        String code_type = intent.getStringExtra("2/");
        passwordView.setParams(be_unbound_phone, code_type);
    }

    @Override
    public void setupMenuItems() {

    }

    @Override
    public void onBackClicked() {
        setReleaseOnSwitchOut(true);
        // Goes to the login screen instead of calling switchToLastActivity.
        ActivitySwitcher.switchToLogin(this);
        onBackPressed();
    }

    @Override
    public boolean hasToolbarMenu() {
        return false;
    }
}
