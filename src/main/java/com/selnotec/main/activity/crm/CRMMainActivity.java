/*
 * Entry screen of the CRM pages: it reports a usage count once per creation, keeps release off and
 * attaches the CRM main view, while onDestroy and the menu and view setup hooks add nothing of
 * their own.
 */
package com.selnotec.main.activity.crm;

import android.os.Bundle;

import com.selnotec.main.activity.base.BaseActivityWithScreen;
import com.selnotec.main.misc.StatisticsHelper;
import com.selnotec.main.view.crm.CRMMainView;

/**
 * crm主界面
 * CRMMainActivity
 */
public class CRMMainActivity extends BaseActivityWithScreen {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatisticsHelper.reportCount(10447, 0);
		this.setReleaseOnSwitchOut(false);
		this.attachView(CRMMainView.newInstance(this));
	}

	@Override
	public void onDestroy() {
        super.onDestroy();
	}
	
	@Override
	public void initOptionsMenu() {
		
	}
	
	@Override
	protected void initViews() {
		
	}
}
