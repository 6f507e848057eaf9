/*
 * Shows a view with the status bar hidden and hands it the phone number from the
 * "KEY_BIND_PHONE_NUM" extra. The view is displayed with showView rather than attached under a
 * toolbar.
 */
package com.selnotec.main.activity.deviceSmsVerify;

import android.os.Bundle;

import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.view.deviceSmsVerify.PhoneVerifyLoginView;

/**
 * 某些情况下设备登陆账号需要手机验证码绑定手机的界面
 */
public class PhoneVerifyLoginActivity extends BaseActivity {


    @Override
    protected void onBasePause() {

    }

    @Override
    protected void onBaseStop() {

    }

    @Override
    protected void initViews() {

    }

    @Override
    protected boolean isStatusBarVisible() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(false);
        PhoneVerifyLoginView phoneVerifyLoginView = PhoneVerifyLoginView.create(this);

        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            // Set before showView so the number is in place when the view appears. With no extras
            // the view gets no number at all.
            phoneVerifyLoginView.setPhoneNumber(bundle.getString("KEY_BIND_PHONE_NUM"));
        }

        showView(phoneVerifyLoginView);
    }

    @Override
    public void onBackClicked() {

    }
}
