/*
 * Shows the sign edit view for the sign ID carried in the "1/" extra, with a single submit item in
 * the toolbar menu.
 */
package com.selnotec.main.activity.sign;

import android.content.Intent;
import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.view.sign.SignEditView;

public class SignEditActivity extends BaseActivityWithToolBar {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.isActivityOf(SignEditActivity.class);
		
		super.onCreate(savedInstanceState);
		
		this.setReleaseOnSwitchOut(false);
		Intent intent = this.getIntent();
		// A missing extra gives -1, which reaches the view unchanged.
		int signId = intent.getIntExtra("1/", -1);
		
		SignEditView signEditView = SignEditView.create(this);
		signEditView.getHeadLoader(signId);
		this.attachView(signEditView);
		this.setTitle(R.string.sign);
	}

	@Override
	public void setupMenuItems() {
		// 提交
		this.menuHelper.setItem(0, false, R.string.submit);
	}
	
	@Override
	public void onBackClicked() {
		// The release flag stays false while the screen is open and is set only on the way back.
		this.setReleaseOnSwitchOut(true);
		this.switchToLastActivity();
	}

	@Override
	public boolean hasToolbarMenu() {
		return true;
	}

	@Override
	protected void initViews() {
		
	}

}
