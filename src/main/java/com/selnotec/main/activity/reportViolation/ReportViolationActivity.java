/*
 * Shows a report screen filled from a ReportData object that the launching intent stores under
 * reportDataKey. It has no toolbar menu, and back returns to the previous activity without calling
 * onBackPressed.
 */
package com.selnotec.main.activity.reportViolation;

import android.content.Intent;
import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.serialization.ReportData;
import com.selnotec.main.view.reportViolation.ReportViolationView;

public class ReportViolationActivity extends BaseActivityWithToolBar {

	/**
	 * Name of the intent extra that launching code must use for the ReportData it passes in.
	 */
	public static String reportDataKey = "reportData";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setReleaseOnSwitchOut(false);
		ReportViolationView reportViolationView = ReportViolationView.create(this);
		Intent intent = this.getIntent();
		// A missing extra yields null, which is handed to the view as is; an object of another
		// type fails this cast with ClassCastException.
		ReportData reportData = (ReportData)intent.getSerializableExtra(ReportViolationActivity.reportDataKey);
		reportViolationView.setReportData(reportData);
		this.attachView(reportViolationView);
		this.setTitle(R.string.report);
	}
	
	@Override
	protected void initViews() {
		
	}

	@Override
	protected void setupMenuItems() {}

	@Override
	protected boolean hasToolbarMenu() {
		return false;
	}
	
	@Override
	public void onBackClicked() {
		this.setReleaseOnSwitchOut(true);
		this.switchToLastActivity();
	}
}
