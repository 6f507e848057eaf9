/*
 * Shows the details of one member application, identified by the key_id extra, in a
 * VerifyMemberDetailView under the "apply detail" title.
 */
package com.selnotec.main.activity;

import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.view.VerifyMemberDetailView;

public class VerifyMemberDetailActivity extends BaseActivityWithToolBar
{

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Called before super.onCreate.
		this.isActivityOf(VerifyMemberDetailActivity.class);
		super.onCreate(savedInstanceState);
		this.setReleaseOnSwitchOut(false);
		Bundle extras = this.getIntent().getExtras();
		if (extras == null)
		{
			// Returning after super.onCreate leaves the activity created but with no view and no
			// title when the intent has no extras.
			return;
		}
		int id = extras.getInt("key_id");

		VerifyMemberDetailView verifyMemberDetailView = VerifyMemberDetailView.newInstance(this);
		verifyMemberDetailView.loadApply(id);
		attachView(verifyMemberDetailView);
		setTitle(R.string.apply_detail);
	}

	@Override
	public void onBackClicked()
	{
		// Back first turns release on, then returns to the previous activity.
		this.setReleaseOnSwitchOut(true);
		this.switchToLastActivity();
	}

	@Override
	public boolean hasToolbarMenu()
	{
		return false;
	}

	@Override
	public void setupMenuItems()
	{
	}

	@Override
	protected void initViews()
	{

	}


	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
}
