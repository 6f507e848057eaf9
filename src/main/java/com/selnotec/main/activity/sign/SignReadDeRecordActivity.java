/*
 * Shows SignReadDeRecordView for the sign ID in the "1/" extra, which defaults to -1. It extends
 * the enterprise base activity, calls showView rather than attachView and sets no title. Back
 * marks the screen for release and returns to the previous activity.
 */
package com.selnotec.main.activity.sign;

import android.content.Intent;
import android.os.Bundle;

import com.selnotec.main.activity.base.BaseActivityEnterprise;
import com.selnotec.main.view.sign.SignReadDeRecordView;

public class SignReadDeRecordActivity extends BaseActivityEnterprise {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.isActivityOf(SignReadDeRecordActivity.class);
		
		super.onCreate(savedInstanceState);
		
		this.setReleaseOnSwitchOut(false);
		Intent intent = this.getIntent();
		
		SignReadDeRecordView signReadDeRecordView = SignReadDeRecordView.create(this);
		int signId = intent.getIntExtra("1/", -1);
		signReadDeRecordView.getHeadLoader(signId);
		this.showView(signReadDeRecordView);
	}
	
	@Override
	public void onBackClicked() {
		this.setReleaseOnSwitchOut(true);
		this.switchToLastActivity();
	}

	@Override
	protected void initViews() {
		
	}

}
