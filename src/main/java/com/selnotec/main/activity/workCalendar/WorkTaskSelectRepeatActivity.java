/*
 * Hosts a WorkTaskSelectRepeatView with a text confirm item, and creates it only when the cache
 * manager has header data. Back behaviour depends on whether the view exists and on its select
 * type.
 */
package com.selnotec.main.activity.workCalendar;

import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.view.workCalendar.WorkTaskSelectRepeatView;

public class WorkTaskSelectRepeatActivity extends BaseActivityWithToolBar {
	private WorkTaskSelectRepeatView repeatView = null;

	@Override
	protected boolean canPrepareCreate(Bundle savedInstanceState) {
		isActivityOf(WorkTaskSelectRepeatActivity.class);
		
		return true;
	}

	@Override
	protected boolean canFinishCreate(Bundle savedInstanceState) {
		if (getMainApp().getCacheManager().getHeaderData() == null) return false;
		
		setReleaseOnSwitchOut(false);
		
		repeatView = WorkTaskSelectRepeatView.newInstance(this);
		attachView(repeatView);
		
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
		// Item 0 is set on every call, whether or not repeatView exists.
		menuHelper.setItem(0, false, R.string.confirm);
	}

	@Override
	public void onBackClicked() {
		// repeatView is null when creation stopped at the header-data check. Back then goes to the
		// main screen instead of the previous activity.
		if (repeatView == null) {
			ActivitySwitcher.switchToMainDefault(this);
			onBackPressed();
		}
		else {
			AppLogger.logFatal("workCalendar~", "WorkTaskSelectRepeatActivity(onBackActivity) : " + repeatView.getSelectType());
			// only the top-level selection leaves the activity; other pages go back to it
			switch (repeatView.getSelectType()) {
				case -1:
				case 0:
					setReleaseOnSwitchOut(true);
					switchToLastActivity();
					break;
				default:
					// Select types -1 and 0 both leave the activity. Any other type, for example
					// 2, stays here and calls getHeadLoader(0).
					repeatView.getHeadLoader(0);
					break;
			}
		}
	}
}
