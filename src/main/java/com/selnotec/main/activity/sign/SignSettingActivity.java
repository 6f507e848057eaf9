/*
 * Shows sign settings for the ID in the "1/" extra, filled in from the user view data.
 * canPrepareCreate only registers the activity type. canFinishCreate returns false without
 * building anything when no user view data exists.
 */
package com.selnotec.main.activity.sign;

import android.content.Intent;
import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.view.sign.SignSettingView;
import com.selnotec.main.viewData.UserViewData;

public class SignSettingActivity extends BaseActivityWithToolBar {

	@Override
	protected boolean canPrepareCreate(Bundle savedInstanceState) {
		this.isActivityOf(SignSettingActivity.class);
		return true;
	}
	
	@Override
	protected boolean canFinishCreate(Bundle savedInstanceState) {
		UserViewData userViewData = this.getMainApp().getUserViewData();
		if(userViewData == null){ return false; }
		
		this.setReleaseOnSwitchOut(false);
		
		Intent intent = this.getIntent();
		int id = intent.getIntExtra("1/", -1);
		SignSettingView signSettingView = SignSettingView.create(this);
		// The same ID, -1 when the extra is missing, keys the local flag, modify flag and modify
		// range lookups and is also passed to the view.
		signSettingView.setSettings(id, userViewData.isSignLocalFlag(id), userViewData.isSignModifyFlag(id), userViewData.getModifyRange(id)); 
		
		this.attachView(signSettingView);
		this.setTitle(R.string.settings);
		
		return true;
	}

	@Override
	public void onBackClicked() {
		this.setReleaseOnSwitchOut(true);
		this.switchToLastActivity();
	}

	@Override
	public void setupMenuItems() {
		
	}

	@Override
	public boolean hasToolbarMenu() {
		return false;
	}

	@Override
	protected void initViews() {
		
	}
}
