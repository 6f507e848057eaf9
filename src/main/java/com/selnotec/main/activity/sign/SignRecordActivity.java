/*
 * Shows the sign record view for the ID in the "1/" extra, which is -1 when absent, with no
 * toolbar menu. Back marks the screen for release and returns to the previous activity.
 */
package com.selnotec.main.activity.sign;

import android.content.Intent;
import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.view.sign.SignRecordView;

public class SignRecordActivity extends BaseActivityWithToolBar {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Called before super.onCreate, so it runs ahead of the base class's creation steps.
		this.isActivityOf(SignRecordActivity.class);
		
		super.onCreate(savedInstanceState);
		
		this.setReleaseOnSwitchOut(false);
		Intent intent = this.getIntent();
		
		SignRecordView signView = SignRecordView.create(this);
		int id = intent.getIntExtra("1/", -1);
		signView.getHeadLoader(id);
		this.attachView(signView);
		this.setTitle(R.string.sign_record);
	}

	@Override
	public void onBackClicked() {
		this.setReleaseOnSwitchOut(true);
		this.switchToLastActivity();
	}

	@Override
	protected void initViews() {
		
	}

	@Override
	public void setupMenuItems() {
		
	}

	@Override
	public boolean hasToolbarMenu() {
		return false;
	}

}
