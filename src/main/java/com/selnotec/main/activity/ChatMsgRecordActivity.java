/*
 * Shows chat message records located by a fingerprint and hash key from the intent. Back either
 * closes the view's selection menu or, when the view is not ready, leaves the screen. Leaving also
 * clears the manager's pending messages and temporary message list, then queues sub-command 58.
 */
package com.selnotec.main.activity;

import android.os.Bundle;
import android.view.MenuItem;

import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.chatMsg.ChatMsgManager2;
import com.selnotec.main.processPM.ChatRequest;
import com.selnotec.main.view.ChatMsgRecordView;

public class ChatMsgRecordActivity extends BaseActivityWithToolBar {

	private ChatMsgRecordView chatMsgRecordView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		isActivityOf(ChatMsgRecordActivity.class);
		super.onCreate(savedInstanceState);
		chatMsgRecordView = ChatMsgRecordView.create(this);
		setReleaseOnSwitchOut(false);
		// Must follow view creation, because it writes the intent's fingerprint and hash key into
		// chatMsgRecordView.
		showProhibitDialog();
		attachView(chatMsgRecordView);
		initBackCallback();
	}

	public ChatMsgRecordView getChatMsgRecordView() {
		return chatMsgRecordView;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.handleHomeSelected(item);
	}

	@Override
	public void onBackClicked() {
		// A missing view, or one that is not ready, leaves the screen; a ready view only hides its
		// selection menu, and the screen stays.
		if (chatMsgRecordView == null || !chatMsgRecordView.isReady()) {
			setReleaseOnSwitchOut(true);
			switchToLastActivity();
			onBackPressed();
			ChatMsgManager2 chatMsgManager = getMainApp().getChatMessageManager();
			// Each list is emptied before its reference is dropped, and a null list is skipped.
			if (chatMsgManager.getPendingMessages() != null) {
				chatMsgManager.getPendingMessages().clear();
				chatMsgManager.setPendingMessages(null);
			}
			if (chatMsgManager.getTempMsgList() != null) {
				chatMsgManager.getTempMsgList().clearGroups();
				chatMsgManager.setTempMsgList(null);
			}
			addTask(ChatRequest.newBySubCmd(58));
		}
		else {
			chatMsgRecordView.hideSelectionMenu();
		}
	}

	@Override
	protected void initViews() {

	}
	@Override
	public void setupMenuItems() {

	}

	@Override
	protected void onBasePause() {
		super.onBasePause();
		// The listener is attached after the base pause, and only while the view still exists.
		if (chatMsgRecordView != null) chatMsgRecordView.attachListener();
	}

	@Override
	protected void onBaseStop() {
		// Only halts the task manager; super.onBaseStop() is not called.
		getMainApp().getGifManager().stopFaceAnimation();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		chatMsgRecordView = null;
	}

	private void showProhibitDialog() {
		chatMsgRecordView.setFingerPrint(getIntent().getStringExtra("locate_msg_fingerprint"));
		chatMsgRecordView.loadFingerPrint(getIntent().getStringExtra("locate_hash_key"));

	}

	@Override
	public boolean hasToolbarMenu() {
		return true;
	}
}
