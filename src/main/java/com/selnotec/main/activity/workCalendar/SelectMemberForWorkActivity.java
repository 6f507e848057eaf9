/*
 * Shows a SelectMemberForWorkView with the select_staff title and no toolbar menu, and passes it
 * two integer extras from the launching intent. On back, setReleaseOnSwitchOut(true) is restored
 * before returning to the previous activity.
 */
package com.selnotec.main.activity.workCalendar;

import android.content.Intent;
import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.view.workCalendar.SelectMemberForWorkView;

public class SelectMemberForWorkActivity extends BaseActivityWithToolBar {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		isActivityOf(SelectMemberForWorkActivity.class);
		
		super.onCreate(savedInstanceState);

		setReleaseOnSwitchOut(false);
		
		Intent intent = getIntent();
		SelectMemberForWorkView workView = SelectMemberForWorkView.create(this);
		// Unlike the sibling screens, a missing "1/" defaults to 0 here rather than -1. A missing
		// "2/" gives -1 to setSelectedId.
		workView.getHeadLoader(intent.getIntExtra("1/", 0));
		workView.setSelectedId(intent.getIntExtra("2/", -1));
		attachView(workView);
		
		setTitle(R.string.select_staff);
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
		setReleaseOnSwitchOut(true);
		switchToLastActivity();
	}
}
