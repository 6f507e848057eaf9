/*
 * Lets the user pick a responsible person: the selection data comes from the intent, feeds the
 * view and supplies the secondary module title.
 */
package com.selnotec.main.activity.crm;

import android.os.Bundle;

import com.selnotec.main.activity.base.BaseActivityWithSelection;
import com.selnotec.main.objects.crm.TempIdGenerator;
import com.selnotec.main.objects.crm.selectChargeMan.SelectChargeManBase;
import com.selnotec.main.view.crm.CRMSelectChargeManView;

/**
 * 选择负责人界面
 * CRMSelectChargeManActivity
 */
public class CRMSelectChargeManActivity extends BaseActivityWithSelection<TempIdGenerator>{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Release is on from the start, and onBackClicked leaves it unchanged.
		this.setReleaseOnSwitchOut(true);
		
		CRMSelectChargeManView contentView = CRMSelectChargeManView.newInstance(this);
		// The "data/" extra is required: when it is absent chargeManBase is null and getTitle
		// below throws a NullPointerException.
		SelectChargeManBase chargeManBase = (SelectChargeManBase)this.getIntent().getSerializableExtra("data/");
		contentView.setSelectData(chargeManBase);
		this.attachView(contentView);
		
		this.initSecModule(chargeManBase.getTitle());
	}
	
	@Override
	public void onBackClicked() {
		// Only switches back, without finishing or changing the flag.
		this.switchToLastActivity();
	}
	
	@Override
	public void initOptionsMenu() {
		
	}

	@Override
	protected void initViews() {
		
	}
}
