/*
 * Shows a WorkCalendarSettingsView, built with newInstance, under the settings title and with no
 * toolbar menu. The integer extra "1/" reaches the view through getHeadLoader, or -1 when the
 * intent lacks it.
 */
package com.selnotec.main.activity.workCalendar;

import android.content.Intent;
import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.view.workCalendar.WorkCalendarSettingsView;

public class WorkCalendarSettingsActivity extends BaseActivityWithToolBar {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		isActivityOf(WorkCalendarSettingsActivity.class);
		
		super.onCreate(savedInstanceState);
		
		setReleaseOnSwitchOut(false);
		
		WorkCalendarSettingsView settingsView = WorkCalendarSettingsView.newInstance(this);
		
		Intent intent = getIntent();
		settingsView.getHeadLoader(intent.getIntExtra("1/", -1));
		attachView(settingsView);
		
		setTitle(R.string.settings);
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
		// The flag cleared during onCreate is set again only on back, just before switching to the
		// previous activity.
		setReleaseOnSwitchOut(true);
		switchToLastActivity();
	}
}
