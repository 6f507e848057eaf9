/*
 * Verification-code step for the roaming password. The from_way extra picks the mode. When it is
 * 3, the page has no toolbar menu and gets the security-grade title. For any other value, a cancel
 * item is shown and the home/up button is turned off. The same value is passed to the view's
 * getHeadLoader.
 */
package com.selnotec.main.activity;

import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.view.RoamPasswordCodeVerifyView;

public class RoamPasswordCodeVerifyActivity extends BaseActivityWithToolBar {
    @Override
    protected boolean hasToolbarMenu() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // With no extras there is no menu, as with from_way 3; a missing from_way reads as 0
            // and so gives a menu.
            return bundle.getInt("from_way") != 3;
        }
        return false;
    }

    @Override
    protected void initViews() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(false);

        RoamPasswordCodeVerifyView view = RoamPasswordCodeVerifyView.create(this);
        attachView(view);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            int enterWay = bundle.getInt("from_way");
            view.getHeadLoader(enterWay);

            if(enterWay != 3) {
                if (getMenuHelper() != null) {
                    getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                    getSupportActionBar().setHomeButtonEnabled(false);
                }
            }
            else{
                setTitle(R.string.setting_security_grade);
            }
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
        onBackPressed();
    }
}
