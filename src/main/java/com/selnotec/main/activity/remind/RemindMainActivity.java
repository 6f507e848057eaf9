/*
 * Shows the reminder main view and refreshes it on request. Going back marks the screen for
 * release, returns to the previous activity and then calls onBackPressed.
 */
package com.selnotec.main.activity.remind;

import android.os.Bundle;

import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.view.remind.RemindMainView;

public class RemindMainActivity extends BaseActivityWithToolBar {
	
	private RemindMainView mainView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Called before super.onCreate, so it runs ahead of the base class's creation steps.
		this.isActivityOf(RemindMainActivity.class);
		
		super.onCreate(savedInstanceState);
		
		this.setReleaseOnSwitchOut(false);
		this.mainView = RemindMainView.newInstance(this);
		this.attachView(this.mainView);
	}
	
	/**
	 * Refreshes the main view, which is only assigned in onCreate, so calling this earlier has no
	 * view to update.
	 */
	public void showProhibitDialog() {
		this.mainView.updateView();
    }

	@Override
    public void onBackClicked() {
		this.setReleaseOnSwitchOut(true);
		this.switchToLastActivity();
		this.onBackPressed();
    }

	@Override
	public boolean hasToolbarMenu() {
		return true;
	}

	@Override
	protected void initViews() {
		
	}

	@Override
	public void setupMenuItems() {
		// 不处理
	}
}
