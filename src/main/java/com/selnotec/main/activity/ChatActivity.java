/*
 * Runs the chat screen for the session held by the shared chat message manager. canFinishCreate
 * picks the session and falls back to the last chat. restoreLoginState reattaches the view, queues
 * a shown request and reloads the draft, while onBasePause saves the draft and queues a clean
 * request. showProhibitDialog is the exit path; the manager's pending-scroll flag is set on pause
 * and stop and cleared on start, resume and destroy.
 */
package com.selnotec.main.activity;

import com.yun.qiao.iminc.R;

import android.os.Bundle;
import android.text.TextUtils;

import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.chatMsg.ChatMsgManager2;
import com.selnotec.main.chatMsg.TextSelection;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.objmgr.list.RecentManager;
import com.selnotec.main.processPM.ChatRequest;
import com.selnotec.main.utils.ScreenshotObserver;
import com.selnotec.main.view.ChatView;

public class ChatActivity extends BaseActivityWithToolBar {

	private ChatView chatView = null;
	private boolean exiting = false;
	private boolean fromMainHandled = false;

	@Override
	protected boolean canFinishCreate(Bundle savedInstanceState) {
		// With no session key, the last chat is reopened under its last name; with no last chat
		// either, creation is refused before any view exists.
		ChatMsgManager2 manager2 = getMainApp().getChatMessageManager();
		String hashKey;
		if (TextUtils.isEmpty(manager2.getSessionKey())) {
			hashKey = manager2.getLastHashKey();
			if (TextUtils.isEmpty(hashKey)) {
				AppLogger.logError("log_debug", " hashKey is null, hashKey = " + hashKey);
				return false;
			}
			else {
				manager2.setChatObject(hashKey, manager2.getLastChatName());
			}
		}
		chatView = ChatView.newInstance(this);
		setReleaseOnSwitchOut(false);
		attachView(chatView);
		return true;
	}

	@Override
	protected void initViews() {
		getMainApp().getStatusManager().registerHandlers(this);
		getMainApp().getWebFileListManager().registerHandlers(this); // the files of the file messages (FileMsgHolder)
	}

	@Override
	public void setupMenuItems() {
		menuHelper.setItem(0, true, R.drawable.bar_btn_more);
		chatView.refreshHeader();
	}

	public ChatView getChatView() {
		return chatView;
	}

	@Override
	protected boolean fixScaledDensity() {
		// Voice recognition is stopped each time the base density fix runs, and the base result is
		// returned unchanged.
		chatView.stopVoiceRecognition();
		return super.fixScaledDensity();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// After a restart, a cleared session or a missing view means the chat cannot go on, so the
		// screen exits; otherwise only the chat bar is refreshed.
		ChatMsgManager2 manager2 = getMainApp().getChatMessageManager();
		if (TextUtils.isEmpty(manager2.getSessionKey())) {
			showProhibitDialog();
		}
		else if (chatView != null) {
			chatView.refreshChatBar();
		} else {
			showProhibitDialog();
		}
	}

	@Override
	protected boolean restoreLoginState() {
		// Refuses to restore without a session key. Otherwise it reattaches the view, queues the
		// shown request and adds the session key as a pending user before loading data.
		ChatMsgManager2 manager2 = getMainApp().getChatMessageManager();
		String hashKey = manager2.getSessionKey();
		if (TextUtils.isEmpty(hashKey)) {
			AppLogger.logError("log_debug", " hashKey is null,hashKey = " + hashKey);
			return false;
		}
		chatView.attachActivity(this);
		// the pause's clean request left the service with no open chat: this one is it again
		addTask(ChatRequest.newShownRequest(hashKey));
		MainApp mainApp = getMainApp();

		final ChatMsgManager2 chatMsgManager = mainApp.getChatMessageManager();
		mainApp.addPendingUserId(chatMsgManager.getSessionKey());

		// Auto scroll is on only while initLocalData runs after a pending scroll, and is switched
		// off again right after.
		if (chatMsgManager.isPendingScroll()) chatMsgManager.setAutoScroll(true);
		chatView.initLocalData();
		manager2.setAutoScroll(false);
		checkChatExists();
		mainApp.getWebFileListManager().resetState();
		mainApp.getRecentManager().refresh();
		mainApp.getActivityStackManager().clearFinishedActivities();
		boolean fromMain = getIntent().getBooleanExtra("IS_FROM_MAIN", false);
		chatView.refreshAdapterData();
		// A launch from main hides the list once; fromMainHandled blocks repeats until
		// showProhibitDialog resets it.
		if (fromMain && !fromMainHandled) {
			fromMainHandled = true;
			chatView.setListVisible(false);
		}
		manager2.setTipShown(false);
		// When no scroll is pending, the view runs onSendMsgFail; otherwise the snap chat state
		// and the bottom bar are refreshed.
		if (!manager2.isPendingScroll()) {
			chatView.onSendMsgFail();
		}
		else {
			manager2.refreshSnapChat();
			chatView.refreshBottomBar();
		}
		manager2.deleteHoldOAMsg(chatView.getHashKey());
		return true;
	}

	@Override
	protected boolean handleBackKey() {
		// Back always counts as handled. A temp-hidden state is undone through onSendMsgFail, and
		// an open chat bar is closed; only when neither applies does the screen exit.
		ChatMsgManager2 chatMsgManager = getMainApp().getChatMessageManager();
		if (chatMsgManager != null && chatMsgManager.isTempHidden()) {
			chatView.onSendMsgFail();
		}
		else if (!chatView.dismissChatBarIfShown()) {
			showProhibitDialog();
		}
		return true;
	}

	public void showProhibitDialog() {
		setReleaseOnSwitchOut(true);
		// Read by onBasePause: the clean request carries it, and the pending index is reset to
		// -1.
		exiting = true;
		MainApp mainApp = getMainApp();
		// Example: with two pending users, the main default view opens. With one or none, the
		// screen returns to a group activity only if one is on top, and clears the pending ids
		// first.
		if (mainApp.getPendingUserCount() > 1) {
			ActivitySwitcher.switchToMainDefault(this);
		}
		else {
			String topName = mainApp.getActivityStackManager().getTopActivityName();
			if (topName == null) {
				ActivitySwitcher.switchToMainDefault(this);
			}
			else if (topName.equals(NormalGroupActivity.class.getName()) ||
					topName.equals(DisGroupActivity.class.getName()) ||
					topName.equals(DepartmentGroupActivity.class.getName())) {
				mainApp.clearPendingUserIds();
				switchToLastActivity();
			}
			else {
				ActivitySwitcher.switchToMainDefault(this);
			}
		}
		onBackPressed();
		if (chatView != null) chatView.dismissChatBarIfShown();
		addTask(ChatRequest.newBySubCmd(26));
		fromMainHandled = false;
	}

	/**
	 * Saves the chat bar draft for the session, or for the last chat if there is no session. The
	 * item is always stored in the manager, but the recent list and the sub-command 54 request are
	 * updated only when the recent manager reports a change.
	 */
	private void registerMessageHandlers() {
		MainApp app = getMainApp();
		TextSelection chatBarItem = chatView.getChatBarItem();
		ChatMsgManager2 chatMsgManager = app.getChatMessageManager();
		String hashKey = chatMsgManager.getSessionKey();
		RecentManager recentManager = app.getRecentManager();
		String plainText = null;
		int editTime = 0;
		if (TextUtils.isEmpty(hashKey)) hashKey = chatMsgManager.getLastHashKey();
		if (TextUtils.isEmpty(hashKey)) return;
		plainText = chatBarItem.getTag();
		chatMsgManager.putDataInfo(hashKey, chatBarItem);
		if (!recentManager.needsUpdate(hashKey, plainText)) return;
		// An empty tag clears the recent entry with edit time 0; non-empty text gets the current
		// elapsed-seconds value, and the request carries that same time.
		if (TextUtils.isEmpty(plainText)) {
			recentManager.updateTag(hashKey, "", 0, ChatActivity.this);
		}
		else {
			editTime = TimeUtil.getElapsedSeconds();
			recentManager.updateTag(hashKey, plainText, editTime, ChatActivity.this);
		}
		ChatRequest chatRequest = ChatRequest.newBySubCmd(54);
		// The hash key goes into setPlainText; the draft itself goes in the pure-text and
		// original-text fields.
		chatRequest.setPlainText(hashKey);
		chatRequest.setDraftPureText(chatBarItem.getTag());
		chatRequest.setDraftOriginalText(chatBarItem.getText());
		chatRequest.setDraftEditTime(editTime);
		this.addTask(chatRequest);
	}

	/**
	 * Puts the stored draft for the session into the chat bar; when none is stored, sub-command 25
	 * is queued.
	 */
	private void checkChatExists() {
		ChatMsgManager2 chatMsgManager = getMainApp().getChatMessageManager();
		TextSelection chatBarItem = chatMsgManager.getDataInfo(chatMsgManager.getSessionKey());
		chatView.setChatBarItem(chatBarItem);
		if (chatBarItem == null) {
			addTask(ChatRequest.newBySubCmd(25));
		}
	}

	@Override
	protected void onBasePause() {
		// The draft is saved first, so its request is queued ahead of the clean request.
		registerMessageHandlers();

		ChatMsgManager2 chatMsgManager = getMainApp().getChatMessageManager();
		chatMsgManager.setPendingScroll(true);
		addTask(ChatRequest.newCleanRequest(exiting));

		getMainApp().getWebFileListManager().release();
		getMainApp().getRecentManager().refresh();
		if (exiting) {
			chatMsgManager.setPendingIndex(-1);
		}
		chatView.onLeave();
		super.onBasePause();
	}

	@Override
	public void onBaseStop() {
		getMainApp().getGifManager().stopFaceAnimation();
		getMainApp().getPeriodicTaskRunner().cancel();
		ChatMsgManager2 chatMsgManager = getMainApp().getChatMessageManager();
		chatMsgManager.setPendingScroll(true);
		super.onBaseStop();
	}

	@Override
	public void onResume() {
		super.onResume();
		ChatMsgManager2 chatMsgManager = getMainApp().getChatMessageManager();
		chatMsgManager.setPendingScroll(false);
	}

	@Override
	protected void onStart() {
		super.onStart();
		ChatMsgManager2 chatMsgManager = getMainApp().getChatMessageManager();
		chatMsgManager.setPendingScroll(false);
	}

	@Override
	public void onDestroy() {
		ChatMsgManager2 chatMsgManager = getMainApp().getChatMessageManager();
		chatMsgManager.setPendingScroll(false);
		getMainApp().getMiscCache().onActivityResume(this);
		ScreenshotObserver.getInstance().unregister();
		// chatView is nulled only after super.onDestroy, so the base teardown still sees the view.
		super.onDestroy();
		chatView = null;
	}

	@Override
	public boolean hasToolbarMenu() {
		return true;
	}
}
