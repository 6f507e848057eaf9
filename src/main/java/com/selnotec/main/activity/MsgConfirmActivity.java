package com.selnotec.main.activity;

import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.view.MsgConfirmView;

/**
 * Who of a group has confirmed a message and who has not, in two tabs.
 */
public class MsgConfirmActivity extends BaseActivityWithToolBar {

	/** The group's hash key. */
	public static final String KEY_HASH_KEY = "hash_key";
	/** The message's number in the chat. */
	public static final String KEY_CHAT_SEND_ID = "chat_send_id";

	@Override
	protected boolean canFinishCreate(Bundle savedInstanceState) {
		attachView(MsgConfirmView.newInstance(this));
		setTitle(R.string.confirm);
		return true;
	}

	@Override
	protected void initViews() {
	}

	@Override
	public void onBackClicked() {
		setReleaseOnSwitchOut(true);
		switchToLastActivity();
		onBackPressed();
	}

	@Override
	protected void setupMenuItems() {
	}

	@Override
	protected boolean hasToolbarMenu() {
		return false;
	}
}
