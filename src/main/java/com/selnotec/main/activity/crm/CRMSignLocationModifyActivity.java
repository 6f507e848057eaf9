/*
 * Hosts the sign-in location editing view under a toolbar whose only menu item is a save text
 * button; release is off from before super.onCreate until back is clicked.
 */
package com.selnotec.main.activity.crm;

import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.view.crm.CRMSignLocationModifyView;

/**
 * 签到地址修改界面
 * CRMSignLocationModifyActivity
 */
public class CRMSignLocationModifyActivity extends BaseActivityWithToolBar {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.setReleaseOnSwitchOut(false);
		super.onCreate(savedInstanceState);
		this.attachView(CRMSignLocationModifyView.newInstance(this));
		this.setTitle(R.string.sign_location_modify);
	}

	@Override
	protected void initViews() {
		
	}

	@Override
	protected void setupMenuItems() {
		// Unlike the customer creation screens, the item is not explicitly enabled here.
		this.menuHelper.setItem(0, false, R.string.save);
	}

	@Override
	protected boolean hasToolbarMenu() {
		return true;
	}
	
	@Override
	public void onBackClicked() {
		this.setReleaseOnSwitchOut(true);
        this.switchToLastActivity();
	}
}
