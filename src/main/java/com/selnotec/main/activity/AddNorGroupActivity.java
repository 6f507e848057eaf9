/*
 * Shows the group selection screen: onCreate builds an AddNorGroupView, hands it the search string
 * from the launching intent, then attaches the view and sets the title.
 */
package com.selnotec.main.activity;

import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.view.AddNorGroupView;

public class AddNorGroupActivity extends BaseActivityWithToolBar {
	private AddNorGroupView addNorGroupView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		isActivityOf(AddNorGroupActivity.class);
		super.onCreate(savedInstanceState);
		setReleaseOnSwitchOut(false);
		addNorGroupView = AddNorGroupView.newInstance(this);
		// Must come after the view is created, because it writes into addNorGroupView.
		showProhibitDialog();
		attachView(addNorGroupView);
		setTitle(R.string.select_group);

	}

	/**
	 * Passes the "search_string" extra to setGroupId; with no extras at all, setGroupId is never
	 * called.
	 */
	private void showProhibitDialog() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			String searchString = bundle.getString("search_string");
			addNorGroupView.setGroupId(searchString);
		}
	}

	@Override
	public void onBackClicked() {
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
