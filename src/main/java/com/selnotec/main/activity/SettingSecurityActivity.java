/*
 * Shows the security-level settings screen in the toolbar base activity, attaching a
 * SettingSecurityView and its title on create, with no toolbar menu.
 */
package com.selnotec.main.activity;

import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.view.SettingSecurityView;

/*
 * 设置安全等级
 */
public class SettingSecurityActivity extends BaseActivityWithToolBar {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        isActivityOf(SettingSecurityActivity.class);
        super.onCreate(savedInstanceState);
        // Release stays off while this screen is shown; onBackClicked turns it on, switches to the
        // previous activity and then runs the normal back handling.
        setReleaseOnSwitchOut(false);
        attachView(SettingSecurityView.create(this));
        setTitle(R.string.setting_security_grade);
    }
    
   
    @Override
    public boolean hasToolbarMenu() {
        return false;
    }

    @Override
    public void setupMenuItems() {
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void onBaseStop() {
        super.onBaseStop();
    }

    @Override
    public void onBackClicked() {
        setReleaseOnSwitchOut(true);
        switchToLastActivity();
        onBackPressed();
    }

}
