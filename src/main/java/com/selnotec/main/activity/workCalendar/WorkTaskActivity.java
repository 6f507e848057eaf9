/*
 * Hosts the WorkTaskView for one task, built from the header RemindRepeatData held by the cache
 * manager. canFinishCreate attaches the view only after the user, target id, header data and
 * sort-order checks all pass. The view's mode, 0 to 3, sets the title and toolbar item 0, and it
 * decides whether back returns to mode 0 or leaves the activity. The other public methods pass
 * editing, ownership and upload details through from the view, and log and return a fallback while
 * it is null.
 */
package com.selnotec.main.activity.workCalendar;

import android.content.Intent;
import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.ChatActivity;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.chatMsg.ChatMsgManager2;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.objmgr.list.AppViewData;
import com.selnotec.main.view.workCalendar.WorkTaskView;
import com.selnotec.main.viewData.RemindRepeatData;

public class WorkTaskActivity extends BaseActivityWithToolBar {
	/**
	 * Stays null whenever canFinishCreate returns false, so each accessor below checks it first.
	 */
	private WorkTaskView taskView = null;

	@Override
	protected boolean canPrepareCreate(Bundle savedInstanceState) {
		isActivityOf(WorkTaskActivity.class);

		return true;
	}

	@Override
	protected boolean canFinishCreate(Bundle savedInstanceState) {
		AppViewData appViewData = getMainApp().getCacheManager();

		if (getMainApp().getUserViewData() == null) return false;

		if (appViewData.getTargetId() == 0) return false;

		RemindRepeatData repeatData = appViewData.getHeaderData();
		if (repeatData == null) return false;
		// A remind id of -1 skips the sort-order check, and any other id needs a nonzero sort
		// order. For example, remind id 5 with sort order 0 returns false and nothing is attached.
		if (repeatData.getRemindId() != -1) {
			if (appViewData.getSortOrder() == 0) return false;
		}

		setReleaseOnSwitchOut(false);
		
		taskView = WorkTaskView.create(this, repeatData);
		Intent intent = getIntent();
		// Extra "1/" is the editing flag. When it is absent it is false, and mode 0 then shows the
		// task detail title instead of create.
		taskView.setEditing(intent.getBooleanExtra("1/", false));
		attachView(taskView);

		return true;
	}

	@Override
	protected void initViews() {
	}

	@Override
	public boolean hasToolbarMenu() {
		return true;
	}

	@Override
	public void setupMenuItems() {
		if (taskView == null) {
			AppLogger.logInfo("workCalendar~", "WorkTaskActivity(initRightMenuItem) : mWorkTaskView is null");
			return;
		}

		// Modes 1 and 2 show a text save item, mode 3 shows an icon menu, and mode 0 depends on
		// editing. Any other mode leaves the title and item unchanged. The second setItem argument
		// is true where a drawable is passed and false where a string is passed.
		switch (taskView.getMode()) {
			case 0:
				if (taskView.isEditing()) {
					setTitle(R.string.create_new_work);
					menuHelper.setItem(0, false, R.string.create);
					menuHelper.setItemEnabled(0, true);
				}
				else {
					setTitle(R.string.task_detail);
					if (isHandlingMyWork()) {
						menuHelper.setItem(0, true, R.drawable.bar_btn_delete);
						menuHelper.setItemEnabled(0, true);
					}
					else {
						menuHelper.setItemVisible(0, false);
					}
				}
				break;
			case 1:
				setTitle(R.string.edit_title);
				menuHelper.setItem(0, false, R.string.save);
				menuHelper.setItemEnabled(0, true);
				break;
			case 2:
				setTitle(R.string.edit_content);
				menuHelper.setItem(0, false, R.string.save);
				menuHelper.setItemEnabled(0, true);
				break;
			case 3:
				setTitle(R.string.attach);
				if (isHandlingMyWork()) {
					menuHelper.setItem(0, true, R.drawable.btn_menu);
					menuHelper.setItemEnabled(0, true);
				}
				else {
					menuHelper.setItemVisible(0, false);
				}
				break;
		}
	}

	@Override
	public void onBackClicked() {
		// a sub-editor returns to the task view first; only the task view leaves the activity
		WorkTaskView workView = this.taskView;
		// A null view counts as mode 0, so back then leaves the activity.
		int viewMode = (workView != null ? workView.getMode() : 0);
		if (viewMode != 0) {
			this.taskView.setMode(0);
		}
		else {
			showProhibitDialog();
		}
	}

	/**
	 * Chooses where to go from the top of the activity stack. With no stored intent it opens the
	 * main screen. With a ChatActivity on top it reopens the last chat when a hash key is known.
	 * Anything else is restarted with startSlideActivity. onBackPressed runs afterwards in every
	 * branch.
	 */
	public void showProhibitDialog() {
		setReleaseOnSwitchOut(true);

		String lastActivity = getMainApp().getActivityStackManager().getTopActivityName();
		Intent intent = getMainApp().getActivityStackManager().getTopIntent();

		if (intent == null) {
			ActivitySwitcher.switchToMainDefault(this);
		}
		else if (ChatActivity.class.getName().equals(lastActivity)) {
			ChatMsgManager2 chatMsgManager = getMainApp().getChatMessageManager();
			if (chatMsgManager.hasLastHashKey()) {
				ActivitySwitcher.preSwitchToChat(this, chatMsgManager.getLastHashKey()
						, chatMsgManager.getLastChatName());
			}
			else {
				ActivitySwitcher.switchToMainDefault(this);
			}
		}
		else {
			startSlideActivity(intent);
		}

		onBackPressed();
	}

	public boolean registerMessageHandlers() {
		if (taskView == null) {
			AppLogger.logInfo("workCalendar~", "WorkTaskActivity(isCreateWorkTask) : mWorkTaskView is null");
			return true;
		}
		else {
			return taskView.isEditing();
		}
	}

	public boolean isHandlingMyWork() {
		if (taskView == null) {
			AppLogger.logInfo("workCalendar~", "WorkTaskActivity(isHandleMyWork) : mWorkTaskView is null");
			return true;
		}
		else {
			return (taskView.isCurrentWorkHandle());
		}
	}

	public String getWangPanKey() {
		if (taskView == null) {
			AppLogger.logInfo("workCalendar~", "WorkTaskActivity(getWangPanKey) : mWorkTaskView is null");
			return "";
		}
		else {
			return (taskView.getUploadKey());
		}
	}

	public String getWangPanUrl() {
		if (taskView == null) {
			AppLogger.logInfo("workCalendar~", "WorkTaskActivity(getWangPanUrl) : mWorkTaskView is null");
			return "";
		}
		else {
			return (taskView.getUploadUrl());
		}
	}

	public String[] getWangPanHost() {
		if (taskView == null) {
			AppLogger.logInfo("workCalendar~", "WorkTaskActivity(getWangPanHost) : mWorkTaskView is null");
			return new String[]{"", ""};
		}
		else {
			return (taskView.getUploadUrls());
		}
	}
}
