/*
 * Screen for setting the roaming password. The window is flagged secure, so its content is kept
 * out of screenshots and non-secure displays. The input_code_mode extra is handed to the view's
 * getHeadLoader and also chooses the title.
 */
package com.selnotec.main.activity;

import android.os.Bundle;
import android.view.WindowManager;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.view.RoamPasswordSetView;

public class RoamPasswordSetActivity extends BaseActivityWithToolBar {

    @Override
    protected boolean hasToolbarMenu() {
        return false;
    }

    @Override
    protected void initViews() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setReleaseOnSwitchOut(false);

        RoamPasswordSetView view = RoamPasswordSetView.create(this);
        final Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            return;
        }

        final int inputCodeMode = bundle.getInt("input_code_mode");
        view.getHeadLoader(inputCodeMode);
        attachView(view);
        // Modes 0 and 1 share the password title, mode 2 gets the security-grade title, and any
        // other value leaves the title unset. With no extras, the view is never attached.
        switch (inputCodeMode){
            case 0:
            case 1:
                setTitle(R.string.setting_password);
                break;
            case 2:
                setTitle(R.string.setting_security_grade);
                break;
        }
    }

    @Override
    protected void setupMenuItems() {

    }

    @Override
    public void onBackClicked() {
        setReleaseOnSwitchOut(true);
        switchToLastActivity();
    }
}
