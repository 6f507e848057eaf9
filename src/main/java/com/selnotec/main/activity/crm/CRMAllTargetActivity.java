package com.selnotec.main.activity.crm;

import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithSearchToolbar;
import com.selnotec.main.view.crm.CRMAllTargetView;

/**
 * 所有员工目标
 * CRMAllTargetActivity
 */
public class CRMAllTargetActivity extends BaseActivityWithSearchToolbar {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The flag is set before super.onCreate; it is false once onCreate returns.
		this.setReleaseOnSwitchOut(false);
		super.onCreate(savedInstanceState);
		this.attachView(CRMAllTargetView.newInstance(this));
		this.setTitle(R.string.set_target);
	}

	@Override
	public void onResume() {
		super.onResume();
		// BaseActivity resumes the view through onResumeView (the request); the view's onResume
		// recomputes the title from what is loaded, as the CRM pages are resumed (CRMMainView).
		this.baseView.onResume();
	}

	@Override
	protected void initViews() {
		
	}

	@Override
	public void initOptionsMenu() {
		// Slot 0 is the search icon.
		this.optionsMenuHelper.setItem(0, true, R.drawable.btn_search);
	}
	
	@Override
	public void onBackClicked() {
		// Release is enabled only on back navigation, just before switching away.
		this.setReleaseOnSwitchOut(true);
        this.switchToLastActivity();
	}
}
