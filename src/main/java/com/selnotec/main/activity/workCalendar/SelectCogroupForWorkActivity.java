/*
 * Shows a SelectCogroupForWorkView with the select_department title and no menu items. The view
 * receives the integer extra "1/" through getHeadLoader, which defaults to -1 when the intent
 * lacks it.
 */
package com.selnotec.main.activity.workCalendar;

import android.content.Intent;
import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.view.workCalendar.SelectCogroupForWorkView;

public class SelectCogroupForWorkActivity extends BaseActivityWithToolBar {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		isActivityOf(SelectCogroupForWorkActivity.class);
		
		super.onCreate(savedInstanceState);
		
		setReleaseOnSwitchOut(false);
		
		SelectCogroupForWorkView workView = SelectCogroupForWorkView.create(this);
		Intent intent = getIntent();
        workView.getHeadLoader(intent.getIntExtra("1/", -1));
		attachView(workView);
		
		setTitle(R.string.select_department);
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
		// Creation sets this flag to false. It is set back to true only here, just before
		// returning to the previous activity.
		setReleaseOnSwitchOut(true);
		switchToLastActivity();
	}
}
