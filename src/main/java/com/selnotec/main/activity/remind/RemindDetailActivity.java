/*
 * Hosts a reminder detail screen built around one RemindDetailView. Creating the screen and
 * receiving a new intent both load the view from the "mode" and "remind_id" extras, and every
 * pause commits the view's changes. The hardware back key defers to the view's exit confirmation,
 * while onBackClicked picks the next screen from the activity stack and then finishes.
 */
package com.selnotec.main.activity.remind;

import android.content.Intent;
import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.ChatActivity;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.chatMsg.ChatMsgManager2;
import com.selnotec.main.view.remind.RemindDetailView;

public class RemindDetailActivity extends BaseActivityWithToolBar {

	private RemindDetailView detailView = null;
	
	@Override
	protected void initViews() {
		
	}

	@Override
	protected boolean canPrepareCreate(Bundle savedInstanceState) {
		this.isActivityOf(RemindDetailActivity.class);
		return true;
	}	
	
	@Override
	protected boolean canFinishCreate(Bundle savedInstanceState) {
		// Without user view data nothing is built, so detailView stays null and the null checks in
		// the loading and pause methods skip their work.
		if(this.getMainApp().getUserViewData() == null){ return false; } // 保险起见
		
		this.setReleaseOnSwitchOut(false);
		this.detailView = RemindDetailView.newInstance(this);				
		this.showProhibitDialog();
		this.attachView(this.detailView);
		this.setTitle(R.string.remind_detail);
		return true;
	}

	@Override
	public void setupMenuItems() {
		this.menuHelper.setItem(0, false, R.string.done);
		this.detailView.refreshSaveItem();
	}

	// 按 Intent 中的模式和提醒 ID 加载详情
	private void showProhibitDialog() {
		if(this.detailView == null){ return; }
		
		Bundle bundle = this.getIntent().getExtras();
		if(bundle == null){ return; }
		
		// Bundle.getInt reads a missing key as 0, so extras holding only remind_id 7 load mode 0
		// with ID 7.
		this.detailView.load(bundle.getInt("mode"), bundle.getInt("remind_id"));
	}
	
	@Override
	protected boolean canPostNewIntent(Intent intent) {
		this.showProhibitDialog();
		return true;
	}


	@Override
	protected boolean handleBackKey() {
		// Returning true marks the key as handled here, which leaves leaving the screen to the
		// view's confirmation.
		this.detailView.confirmExit();
		
		return true;
	}

	@Override
	public void onBackClicked() {
		this.setReleaseOnSwitchOut(true);
		
		String fromActivity = this.getMainApp().getActivityStackManager().getPreviousActivityName();
		Intent lastSwitchIntent = this.getMainApp().getActivityStackManager().getPreviousIntent();
		
        // If there is no previous intent, the main default screen opens. If the previous screen
        // was ChatActivity, the last chat reopens when a hash key is remembered, and otherwise the
        // reminder main screen opens. Any other previous screen is started again from its saved
        // intent.
        if(lastSwitchIntent == null){
        	ActivitySwitcher.switchToMainDefault(this);
        }else if(ChatActivity.class.getName().equals(fromActivity)){
            ChatMsgManager2 chatMsg = this.getMainApp().getChatMessageManager();
            if(chatMsg.hasLastHashKey()){
                ActivitySwitcher.preSwitchToChat(this, chatMsg.getLastHashKey(), chatMsg.getLastChatName());
            }else{
                ActivitySwitcher.switchToRemindMain(this);
            }
        }else{
            this.startSlideActivity(lastSwitchIntent);
        }
		
		this.onBackPressed();
	}
	
	@Override
	protected boolean canPrePause() {
		if(this.detailView != null){
			// Edits are committed on every pause, not only when done is pressed.
			this.detailView.commitChanges();
		}
		return true;
	}
	
	@Override
	public boolean hasToolbarMenu() {
		return true;
	}

}
