/*
 * Opens the approval-flow creation view in a toolbar screen without menu items. The release flag
 * is cleared before super.onCreate runs and set again in onBackClicked before switching to the
 * previous activity; onResume passes the resume on to the attached view.
 */
package com.selnotec.main.activity.crm;

import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.view.crm.CRMCreateApprovalView;

/**
 * 创建审批流程
 * CRMCreateApprovalActivity
 */
public class CRMCreateApprovalActivity extends BaseActivityWithToolBar {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.setReleaseOnSwitchOut(false);
		super.onCreate(savedInstanceState);
		this.attachView(CRMCreateApprovalView.create(this));
		this.setTitle(R.string.create_crm_approval);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The view takes the approvers and copies picked in the chooser in its onResume.
		this.baseView.onResume();
	}

	@Override
	protected void initViews() {
		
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
		this.setReleaseOnSwitchOut(true);
        this.switchToLastActivity();
	}
}
