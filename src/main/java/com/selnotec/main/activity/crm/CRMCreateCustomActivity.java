/*
 * Opens the customer form in create mode in a toolbar screen whose single menu item is an enabled
 * save text button.
 */
package com.selnotec.main.activity.crm;

import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.view.crm.creatOrEdit.CRMCustomCreateOrEditView;

/**
 * 创建客户
 * CRMCreateCustomActivity
 */
public class CRMCreateCustomActivity extends BaseActivityWithToolBar {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setReleaseOnSwitchOut(false);
		
		// Mode 0 means create, matching the view type used by CRMCreateOrEditActivity, and -1
		// stands for no existing customer id, the same value passed there when no id is given.
		CRMCustomCreateOrEditView contentView = CRMCustomCreateOrEditView.create(this, 0, -1);
		this.setTitle(R.string.create_custom);
		this.attachView(contentView);
	}
	
	@Override
	public boolean hasToolbarMenu() {
		return true;
	}
	
	@Override
	protected void initViews() {
		
	}
	
	@Override
	public void setupMenuItems() {
		this.menuHelper.setItem(0, false, R.string.save);
		this.menuHelper.setItemEnabled(0, true);
	}
	
	@Override
	public void onBackClicked() {
		this.setReleaseOnSwitchOut(true);
		this.switchToLastActivity();
	}
}
