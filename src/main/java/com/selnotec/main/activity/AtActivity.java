/*
 * Sets up an AtView from intent extras for picking members, then sets the screen title by
 * selection mode. Its options menu shows search and a disabled multiple-choice item.
 */
package com.selnotec.main.activity;

import android.content.Intent;
import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithSelection;
import com.selnotec.main.view.AtView;

public class AtActivity extends BaseActivityWithSelection {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		isActivityOf(AtActivity.class);
		super.onCreate(savedInstanceState);
		setReleaseOnSwitchOut(true);
		AtView atView = AtView.create(this);
		Intent intent = getIntent();
		// Defaults: a missing "4/" gives -1, a missing "2/" keeps the view locked, and a missing
		// "3/" means mode 1, which picks the member title; any other mode gets the other title.
		atView.filterMembers(intent.getStringExtra("1/"), intent.getIntExtra("4/", -1));
		atView.setLocked(intent.getBooleanExtra("2/", true));
		int type = intent.getIntExtra("3/", 1);
		atView.setSelectMode(type);
		attachView(atView);
		setTitle(type == 1 ? R.string.at_cogroup_member : R.string.select_rtv_object);
	}

	@Override
	public void initOptionsMenu() {
		optionsMenuHelper.setItem(0, true, R.drawable.btn_search);
		optionsMenuHelper.setItem(1, false, R.string.multiple_choose);
		optionsMenuHelper.setItemEnabled(1, false);
	}

	@Override
	protected void initViews() {

	}

	@Override
	public void onBackClicked() {
		switchToLastActivity();
	}
}
