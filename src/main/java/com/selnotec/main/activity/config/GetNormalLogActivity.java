/*
 * Shows the log retrieval view in a toolbar screen without a menu. The release flag stays off
 * while the screen is open and is turned on only when back is clicked, just before switching back
 * and running the normal back handling.
 */
package com.selnotec.main.activity.config;

import android.os.Bundle;

import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.view.config.GetNormalLogView;

/**
 * 获取日志界面
 * GetNormalLogActivity
 */
public class GetNormalLogActivity extends BaseActivityWithToolBar {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.isActivityOf(GetNormalLogActivity.class);
		
		super.onCreate(savedInstanceState);
		setReleaseOnSwitchOut(false);
		this.attachView(GetNormalLogView.create(this));
		this.setTitleText("获取示例通日志");
	}
	
	@Override
	public boolean hasToolbarMenu() {
		return false;
	}
	
	@Override
	public void onBackClicked() {
		setReleaseOnSwitchOut(true);
		this.switchToLastActivity();
		this.onBackPressed();
	}
	
	@Override
	public void setupMenuItems() {
		
	}

	@Override
	protected void initViews() {

	}
}
