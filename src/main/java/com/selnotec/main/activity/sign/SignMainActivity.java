/*
 * Hosts the sign main view for the enterprise ID in the "1/" extra, which is -1 when absent, and
 * forwards resume and pause to it. The toolbar offers a sign record item and a settings icon, and
 * the settings icon shows only when the user's sign setting flag for that enterprise is TRUE.
 * Going back releases the app's location holder before returning to the previous activity.
 * onDestroy clears the view reference so the forwarding null checks skip it afterwards.
 */
package com.selnotec.main.activity.sign;

import android.content.Intent;
import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.view.sign.SignMainView;
import com.selnotec.main.viewData.UserViewData;
import com.selnotec.main.widget.ccenum.BooleanExtended;

public class SignMainActivity extends BaseActivityWithToolBar {

	private SignMainView mainView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.isActivityOf(SignMainActivity.class);
		
		super.onCreate(savedInstanceState);
		
		this.setReleaseOnSwitchOut(false);
		Intent intent = this.getIntent();
		int enterpriseId = intent.getIntExtra("1/", -1);
		
		this.mainView = SignMainView.newInstance(this, enterpriseId);
		this.attachView(this.mainView);
		this.setTitle(R.string.sign);
	}

	@Override
	public void onResume() {
		super.onResume();
		// the view's own resume (map, location, the day's signs and the settings right), as onPause below
		if(this.mainView != null) {
			this.mainView.onResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		if(this.mainView != null) {
			this.mainView.onPause();
		}
	}
	
	@Override
	public void onBackClicked() {
		this.setReleaseOnSwitchOut(true);
		
		this.getMainApp().getLocationHolder().release();
		
		this.switchToLastActivity();
	}

	@Override
	public void setupMenuItems() {
		// 签到记录
		this.menuHelper.setItem(0, false, com.yun.qiao.iminc.R.string.sign_record);
		// 设置
		this.menuHelper.setItem(1, true, com.yun.qiao.iminc.R.drawable.bar_btn_setting);
		
		UserViewData userViewData = this.getMainApp().getUserViewData();
		// The enterprise ID comes back from the view. Item 1 is hidden when user data is null or
		// the flag is FALSE or any BooleanExtended value other than TRUE.
		boolean hasRight = userViewData != null && userViewData.getSignSettingFlag(this.mainView.getEnterpriseId()) == BooleanExtended.TRUE;
		this.menuHelper.setItemVisible(1, hasRight);
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		
		this.mainView = null;
	}

	/** Taps act only while this screen is live, not while it is closing. */
	public boolean canOperate() {
		return !isFinishing();
	}

	@Override
	public boolean hasToolbarMenu() {
		return true;
	}

	@Override
	protected void initViews() {
		
	}

}
