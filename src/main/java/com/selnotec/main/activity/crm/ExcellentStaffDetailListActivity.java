/*
 * Shows the staff performance detail list on a plain screen with a search icon in slot 0; the view
 * is attached after the release flag is turned on, and back handling comes from the base class.
 */
package com.selnotec.main.activity.crm;

import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithScreen;
import com.selnotec.main.view.crm.ExcellentStaffDetailListView;

/**
 * 员工业绩详情列表
 */
public class ExcellentStaffDetailListActivity extends BaseActivityWithScreen {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Release is on from creation, and this class does not override onBackClicked.
		this.setReleaseOnSwitchOut(true);
		this.attachView(ExcellentStaffDetailListView.create(this));
		this.setTitle(R.string.staff_detail);
	}
	
	@Override
	public void initOptionsMenu() {
		this.optionsMenuHelper.setItem(0, true, R.drawable.btn_search);
	}

	@Override
	protected void initViews() {
		
	}
}
