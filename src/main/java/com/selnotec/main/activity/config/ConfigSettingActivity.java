/*
 * Hosts the configuration settings view in a toolbar screen with no menu and a hidden status bar.
 * onCreate builds and attaches the view; onBackClicked refreshes it, turns release on and leaves,
 * and onDestroy drops the reference.
 */
package com.selnotec.main.activity.config;

import android.os.Bundle;
import android.view.MenuItem;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.view.config.ConfigSettingView;

/**
 * 配置设置界面
 * ConfigSettingActivity
 */
public class ConfigSettingActivity extends BaseActivityWithToolBar {

	private ConfigSettingView settingView = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setReleaseOnSwitchOut(false);
		
		this.settingView = ConfigSettingView.create(this);
		attachView(this.settingView);
		
		this.setTitle(R.string.config_page);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the home item is handled, through the base helper.
		return super.handleHomeSelected(item);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		this.settingView = null;
	}

	@Override
	public void onBackClicked() {
		setReleaseOnSwitchOut(true);
		// settingView is null once onDestroy has run, so the refresh is skipped then.
		if(this.settingView != null) {
			this.settingView.refresh();
		}
		this.switchToLastActivity();
		this.onBackPressed();
	}

	@Override
	protected void initViews() {
		
	}

	@Override
	public void setupMenuItems() {
		
	}
	
	@Override
	public boolean hasToolbarMenu() {
		return false;
	}
	
	@Override
	protected boolean isStatusBarVisible() {
		return false;
	}
}
