/*
 * Shows the add-contacts screen through an AddContactsView; back marks it for release and returns
 * to the previous activity.
 */
package com.selnotec.main.activity;

import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.view.AddContactsView;

public class AddContactsActivity extends BaseActivityWithToolBar {

	private static final String TAG = "AddContactsActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		isActivityOf(AddContactsActivity.class);
		super.onCreate(savedInstanceState);
		setReleaseOnSwitchOut(false);
		AddContactsView addContactsView = AddContactsView.newInstance(this);
		attachView(addContactsView);
		setTitle(R.string.add_relative_friend);
	}
	@Override
	public void onBackClicked() {
		// Unlike the about screen, back here calls only switchToLastActivity and not
		// onBackPressed, so leaving rests on the switch alone.
		setReleaseOnSwitchOut(true);
		switchToLastActivity();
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
}
