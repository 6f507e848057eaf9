/*
 * Shows the about screen: onCreate builds an AboutView, attaches it and sets its title. The empty
 * pause, stop and view-setup hooks replace the base behaviour with nothing.
 */
package com.selnotec.main.activity;

import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.view.AboutView;

public class AboutActivity extends BaseActivityWithToolBar {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		isActivityOf(AboutActivity.class);
		super.onCreate(savedInstanceState);
		setReleaseOnSwitchOut(false);
		AboutView aboutView = AboutView.newInstance(this);
		attachView(aboutView);
		setTitle(R.string.about_cc);
	}

	@Override
	public void onBackClicked() {
		// Release stays off from onCreate and is turned on only here, before leaving for the
		// previous activity and running the normal back press.
		setReleaseOnSwitchOut(true);
		switchToLastActivity();
		onBackPressed();
	}

	@Override
	public boolean hasToolbarMenu() {
		return false;
	}

	@Override
	protected void initViews() {

	}
	@Override
	public void setupMenuItems() {
	}

	@Override
	protected void onBasePause() {

	}

	@Override
	protected void onBaseStop() {

	}
}
