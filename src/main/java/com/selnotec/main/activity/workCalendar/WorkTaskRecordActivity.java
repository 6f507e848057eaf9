/*
 * Shows a WorkTaskRecordView under the task_record title with no toolbar menu, but only when the
 * cache manager holds header data. Otherwise canFinishCreate returns false and no view is
 * attached.
 */
package com.selnotec.main.activity.workCalendar;

import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.view.workCalendar.WorkTaskRecordView;

public class WorkTaskRecordActivity extends BaseActivityWithToolBar {
	@Override
	protected boolean canPrepareCreate(Bundle savedInstanceState) {
		isActivityOf(WorkTaskRecordActivity.class);
		
		return true;
	}

	@Override
	protected boolean canFinishCreate(Bundle savedInstanceState) {
		if (getMainApp().getCacheManager().getHeaderData() == null) return false;
		
		setReleaseOnSwitchOut(false);
		
		WorkTaskRecordView recordView = WorkTaskRecordView.newInstance(this);
		attachView(recordView);
		
		setTitle(R.string.task_record);
		return true;
	}

	@Override
	protected void initViews() {
	}

	@Override
	public boolean hasToolbarMenu() {
		return false;
	}

	@Override
	public void setupMenuItems() {
	}

	@Override
	public void onBackClicked() {
		// The flag cleared when the view was attached is set true again only here, before
		// returning to the previous activity.
		setReleaseOnSwitchOut(true);
		switchToLastActivity();
	}
}
