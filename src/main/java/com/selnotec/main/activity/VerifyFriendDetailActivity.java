/*
 * Shows the details of one friend application, identified by the key_id extra, in a
 * VerifyFriendDetailView. It queues a clean request each time the page pauses.
 */
package com.selnotec.main.activity;

import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.processPM.ChatRequest;
import com.selnotec.main.view.VerifyFriendDetailView;

public class VerifyFriendDetailActivity extends BaseActivityWithToolBar
{
	
	@Override
	protected boolean canFinishCreate(Bundle savedInstanceState)
	{
		this.setReleaseOnSwitchOut(false);
		Bundle extras = this.getIntent().getExtras();
		// With no extras, creation stops with false and no view is attached.
		if (extras == null)
		{
			return false;
		}
		
		VerifyFriendDetailView verifyFriendDetailView = VerifyFriendDetailView.newInstance(this);
		// getInt gives 0 when key_id is missing from non-empty extras.
		int id = extras.getInt("key_id");
		verifyFriendDetailView.loadApply(id);
		attachView(verifyFriendDetailView);
		setTitle(R.string.apply_detail);
		return true;
	}
	
	@Override
	public void onBackClicked()
	{
		// Release is turned on only on the way out, so the last activity replaces this one.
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
	protected void onBasePause()
	{
		super.onBasePause();
		// Runs after the base pause, on every pause and not only when leaving the page.
		addTask(ChatRequest.newCleanRequest(true));
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
}
