/*
 * Shows the local record screen through a CheckMyLocalRecordView with no toolbar menu; back marks
 * it for release and returns to the previous activity.
 */
package com.selnotec.main.activity;

import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.view.CheckMyLocalRecordView;

public class CheckMyLocalRecordActivity extends BaseActivityWithToolBar {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		isActivityOf(CheckMyLocalRecordActivity.class);
		super.onCreate(savedInstanceState);
		setReleaseOnSwitchOut(false);
		CheckMyLocalRecordView recordView = CheckMyLocalRecordView.create(this);
		attachView(recordView);
		setTitle(R.string.local_record);
	}

	@Override
	public void onBackClicked() {
		// Release is off from onCreate and is turned on only here, right before switching back.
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
