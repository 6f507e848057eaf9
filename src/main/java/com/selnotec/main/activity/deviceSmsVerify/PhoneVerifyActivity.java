/*
 * Hosts the phone verification view in a toolbar activity with no menu. Only when the intent
 * carries extras does onCreate hand the view the "FUNCTION_SWITCH" flag and the "FROM_WAY"
 * channel, and choose a title from that channel. Back turns release on switch-out back on, returns
 * to the last activity, then runs onBackPressed.
 */
package com.selnotec.main.activity.deviceSmsVerify;

import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.view.deviceSmsVerify.PhoneVerifyView;

/**
 * 绑定手机码界面
 */
public class PhoneVerifyActivity extends BaseActivityWithToolBar {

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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(false);
        PhoneVerifyView mPhoneVerifyView = PhoneVerifyView.create(this);
        attachView(mPhoneVerifyView);

        Bundle bundle = getIntent().getExtras();
        // Without extras the view receives neither the switch state nor a channel, and the title
        // stays unset.
        if (null != bundle) {
            //是否开启开关
            mPhoneVerifyView.setSwitchEnabled(bundle.getBoolean("FUNCTION_SWITCH"));
            //判断来自于那个通道   从设置或是登录
            int fromWay = bundle.getInt("FROM_WAY");
            mPhoneVerifyView.getHeadLoader(fromWay);

            switch (fromWay) {
                case 0:
                    setTitle(R.string.setting_security_grade);
                    break;
                case 1:
                    setTitle(R.string.phone_verify);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onBackClicked() {
        setReleaseOnSwitchOut(true);
        switchToLastActivity();
        onBackPressed();
    }
}
