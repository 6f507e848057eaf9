/*
 * Opens a report editor for the target named by the "hashKey" extra, with an optional "themeType".
 * Creation ends early and attaches nothing when the intent or hash key is missing. Back goes
 * through switchToLastActivity, which is overridden to mark the screen for release first.
 */
package com.selnotec.main.activity.reportViolation;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.view.reportViolation.ReportViolationEditView;

public class ReportViolationEditActivity extends BaseActivityWithToolBar {

	ReportViolationEditView editView;
	
	@Override
	protected void initViews() {
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected boolean canFinishCreate(Bundle savedInstanceState) {
		this.setReleaseOnSwitchOut(false);
		Intent intent = this.getIntent();
		if(intent == null){ return false; }
		
		String hashKey = intent.getStringExtra("hashKey");
		// TextUtils.isEmpty treats null and "" alike, so either one ends creation with false.
		if(TextUtils.isEmpty(hashKey)){ return false; }
		
		// Defaults to 0 when the extra is absent.
		int themeType = intent.getIntExtra("themeType", 0);
		
		this.editView = ReportViolationEditView.newInstance(this);
		this.editView.setReportTarget(hashKey, themeType);
		this.attachView(this.editView);
		this.setTitle(R.string.report_detail);
		return true;
	}

	@Override
	public void setupMenuItems() {
		// 不处理
	}
	
	@Override
	public void onBackClicked() {
		this.switchToLastActivity();
	}
	
	@Override
	public void switchToLastActivity() {
		// Setting the flag here rather than in onBackClicked covers every caller of
		// switchToLastActivity.
		this.setReleaseOnSwitchOut(true);
		super.switchToLastActivity();
	}

	@Override
	public boolean hasToolbarMenu() {
		return true;
	}

}
