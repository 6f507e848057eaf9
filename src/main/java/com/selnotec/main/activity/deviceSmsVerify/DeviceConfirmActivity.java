/*
 * Hosts the device confirmation view in a toolbar activity with no menu. onCreate attaches the
 * view, reads the "FROM_WAY" extra to pick the title, and passes the same value to the view. Going
 * back turns release on switch-out back on before returning to the last activity.
 */
package com.selnotec.main.activity.deviceSmsVerify;

import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.view.deviceSmsVerify.DeviceConfirmView;

public class DeviceConfirmActivity extends BaseActivityWithToolBar {

    /**
     * Read from the intent and defaults to 0 when the extra is missing. Any value other than 0 or
     * 1 leaves the toolbar title unset.
     */
    public int fromWay;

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

        DeviceConfirmView mDeviceConfirmView = DeviceConfirmView.create(this);
        attachView(mDeviceConfirmView);
        //判断来自于那个通道   从设置或是登录
        fromWay = getIntent().getIntExtra("FROM_WAY", 0);
        if (fromWay == 0) {
            setTitle(R.string.setting_security_grade); } else if (fromWay == 1) {
            setTitle(R.string.device_confirm);
        }
        mDeviceConfirmView.getHeadLoader(fromWay);
    }

    @Override
    public void onBackClicked() {
        // Turns back on the release that onCreate switched off. It then leaves and runs the
        // platform back handling.
        setReleaseOnSwitchOut(true);
        switchToLastActivity();
        onBackPressed();
    }
}
