package com.selnotec.main.activity.workCalendar;

import android.content.Intent;
import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.view.workCalendar.WorkCalendarMainView;

public class WorkCalendarMainActivity extends BaseActivityWithToolBar {
	private WorkCalendarMainView calendarView = null;
	
	@Override
	protected boolean canPrepareCreate(Bundle savedInstanceState) {
		isActivityOf(WorkCalendarMainActivity.class);
		
		return true;
	}

	@Override
	protected boolean canFinishCreate(Bundle savedInstanceState) {
		// With no current user, setup stops here. Release is never disabled and no view is
		// attached.
		if (getMainApp().getUserViewData() == null) return false;
		
		setReleaseOnSwitchOut(false);
		
		calendarView = WorkCalendarMainView.createView(this);
		Intent intent = getIntent();
		calendarView.setUserId(intent.getIntExtra("1/", -1));
		attachView(calendarView);
		
		setTitle(R.string.work_calendar);
		
		return true;
	}

	@Override
	protected void initViews() {
	}

	@Override
	public boolean hasToolbarMenu() {
		return true;
	}

	@Override
	public void setupMenuItems() {
		menuHelper.setItem(0, true, R.drawable.btn_menu);
		// This needs calendarView, which is assigned only after initActivity passes its user
		// check. Item 1 shows the more icon when the friend group manager holds at least one entry of the
		// selected type. Otherwise it shows the settings icon.
		boolean isSortMan = (getMainApp().getFriendGroupManager().getPosition(calendarView.getUserId()) > 0);
		menuHelper.setItem(1, true, isSortMan
				? R.drawable.bar_btn_more : R.drawable.bar_btn_setting);
	}

	@Override
	public void onBackClicked() {
		setReleaseOnSwitchOut(true);
		switchToLastActivity();
		// Unlike the other calendar screens, onBackPressed also runs, after the switch.
		onBackPressed();
	}
}
