/*
 * Shows a fixed notice view for reporting, with no toolbar menu, and back returns to the previous
 * activity. Unlike the other report screens, it marks itself for release on switch-out as soon as
 * it is created.
 */
package com.selnotec.main.activity.reportViolation;

import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.view.reportViolation.ReportViolationMustKnowView;

public class ReportViolationMustKnowActivity extends BaseActivityWithToolBar {

	@Override
	protected void initViews() {
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setReleaseOnSwitchOut(true);
		this.attachView(ReportViolationMustKnowView.newInstance(this));
		this.setTitle(R.string.report_must_know);
	}
	
	@Override
	protected void setupMenuItems() {
		
	}

	@Override
	protected boolean hasToolbarMenu() {
		return false;
	}
	
	@Override
	public void onBackClicked() {
		this.switchToLastActivity();
	}
}
