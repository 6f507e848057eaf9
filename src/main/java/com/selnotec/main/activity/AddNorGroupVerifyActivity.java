/*
 * Shows the join-request screen for a group, with a send item and a hidden done item in the
 * toolbar. The view is built inside canFinishCreate from the group id, group name and host name
 * extras.
 */
package com.selnotec.main.activity;

import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.view.AddNorGroupVerifyView;

public class AddNorGroupVerifyActivity extends BaseActivityWithToolBar {

	@Override
	protected boolean canFinishCreate(Bundle savedInstanceState) {
		setReleaseOnSwitchOut(true);
		Bundle bundle = getIntent().getExtras();
		// Without extras, creation is refused and no view is built; a bundle that lacks only
		// "group_id" still goes ahead with id 0.
		if (bundle == null) return false;
		int groupId = bundle.getInt("group_id");
		String groupName = bundle.getString("group_name");
		String hostName = bundle.getString("host_name");
		AddNorGroupVerifyView addNorGroupView = AddNorGroupVerifyView.newInstance(this);
		addNorGroupView.setGroupInfo(groupId, groupName, hostName);
		attachView(addNorGroupView);
		setTitle(R.string.apply_norgroup);
		return true;
	}


	@Override
	public void setupMenuItems() {
		// Item 1 is set up as send, and item 0 as done, which is hidden at once.
		menuHelper.setItem(1, false, R.string.send);
		menuHelper.setItem(0, false, R.string.done);
		menuHelper.setItemVisible(0, false);
	}

	@Override
	public void onBackClicked() {
		setReleaseOnSwitchOut(true);
		switchToLastActivity();
	}

	@Override
	public boolean hasToolbarMenu() {
		return true;
	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void onBasePause() {

	}

	@Override
	protected void onBaseStop() {

	}
}
