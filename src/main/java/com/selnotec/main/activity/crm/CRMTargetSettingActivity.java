/*
 * Hosts the personal target setting view under a toolbar with a save text item, which is not
 * explicitly enabled. Back switches to the previous activity with the flag on.
 */
package com.selnotec.main.activity.crm;

import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.view.crm.CRMTargetSettingView;

/**
 * 设置个人目标界面
 * CRMTargetSettingActivity
 */
public class CRMTargetSettingActivity extends BaseActivityWithToolBar {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Release is on from creation; onBackClicked sets it again before switching.
		this.setReleaseOnSwitchOut(true);
		super.onCreate(savedInstanceState);
		// The view is attached after super.onCreate, while the flag is set before it.
		this.attachView(CRMTargetSettingView.newInstance(this));
		this.setTitle(R.string.set_target);
	}

	@Override
	protected void initViews() {
		
	}

	@Override
	public void setupMenuItems() {
		this.menuHelper.setItem(0, false, R.string.save);
	}
	
	@Override
	public boolean hasToolbarMenu() {
		return true;
	}

	@Override
	public void onBackClicked() {
		this.setReleaseOnSwitchOut(true);
        this.switchToLastActivity();
	}
}
