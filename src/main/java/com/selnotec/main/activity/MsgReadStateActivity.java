package com.selnotec.main.activity;

import android.os.Bundle;

import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.view.MsgReadStateView;

/**
 * Who has and hasn't read one sent message, as ActivitySwitcher.switchToMsgReadState opens it:
 * extra "hk" is the chat's hash key, "fp" the message's fingerprint.
 */
public class MsgReadStateActivity extends BaseActivityWithToolBar
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		isActivityOf(MsgReadStateActivity.class);
		super.onCreate(savedInstanceState);
		MsgReadStateView view = MsgReadStateView.newInstance(this);
		view.markRead(getIntent().getStringExtra("fp"), getIntent().getStringExtra("hk"));
		attachView(view);
	}

	@Override
	public void onBackClicked()
	{
		setReleaseOnSwitchOut(true);
		switchToLastActivity();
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
}
