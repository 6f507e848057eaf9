/*
 * Shows the account and security screen through an AccountAndSecurityView. The screen is not
 * marked for release while switched out, and is marked only when the user goes back.
 */
package com.selnotec.main.activity;

import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.view.AccountAndSecurityView;

/**
 * Account settings screen with no toolbar menu; initViews and onBaseStop do nothing.
 */
public class AccountAndSecurityActivity extends BaseActivityWithToolBar {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		isActivityOf(AccountAndSecurityActivity.class);
		super.onCreate(savedInstanceState);
		setReleaseOnSwitchOut(false);
		AccountAndSecurityView view = AccountAndSecurityView.newInstance(this);
		attachView(view);
		setTitle(R.string.account_management);
	}

	@Override
	public void onBackClicked() {
		// The release flag is set first, so it is already on when the switch to the previous
		// activity and the back press run.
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
	protected void onBaseStop() {

	}
}
