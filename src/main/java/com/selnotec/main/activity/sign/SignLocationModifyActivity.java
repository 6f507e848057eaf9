/*
 * Hosts SignLocationModifyView under a search toolbar, seeded from two intent extras and given a
 * no-result text. The activity forwards onPause to the view and drops its reference in onDestroy,
 * so the null check skips any later pause.
 */
package com.selnotec.main.activity.sign;

import android.content.Intent;
import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithSearchToolbar;
import com.selnotec.main.view.sign.SignLocationModifyView;

public class SignLocationModifyActivity extends BaseActivityWithSearchToolbar {

	private SignLocationModifyView locationView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.isActivityOf(SignLocationModifyActivity.class);
		super.onCreate(savedInstanceState);
		
		this.setReleaseOnSwitchOut(false);
		
		this.locationView = SignLocationModifyView.newInstance(this);
		Intent intent = this.getIntent();
		int enterpriseId = intent.getIntExtra("2/", -1);
		// The two extras default differently: a missing "2/" gives enterprise -1, while a missing
		// "1/" gives 0.
		int signId = intent.getIntExtra("1/", 0);
		this.locationView.setEnterpriseAndCount(enterpriseId, signId);
		this.attachView(this.locationView);
		this.setTitle(R.string.sign_location_modify);
		this.setNoResultText(R.string.no_find_your_search_location);
	}
	
	@Override
	public void initOptionsMenu() {
		// Item 0 is the search icon and item 1 the done text; the boolean is true for the drawable
		// item and false for the text item.
		this.optionsMenuHelper.setItem(0, true, R.drawable.btn_search);
		this.optionsMenuHelper.setItem(1, false, com.yun.qiao.iminc.R.string.done);
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		if(this.locationView != null) {
			this.locationView.onPause();
		}
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		
		this.locationView = null;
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
