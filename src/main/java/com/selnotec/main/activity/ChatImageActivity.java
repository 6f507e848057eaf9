/*
 * Shows a chat's images in a ChatImageView that has a choose mode. Back first leaves choose mode,
 * and only a second back leaves the screen.
 */
package com.selnotec.main.activity;

import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.view.ChatImageView;

public class ChatImageActivity extends BaseActivityWithToolBar {

	private ChatImageView chatImageView = null;
	/**
	 * Drives back handling and the menu label: true shows cancel, false shows choose.
	 */
	public boolean choosing = false;

	@Override
	protected boolean canFinishCreate(Bundle savedInstanceState) {
		setReleaseOnSwitchOut(false);
		chatImageView = ChatImageView.create(this);
		// The image list manager is reset here and in onDestroy, and registered in initViews.
		getMainApp().getImageListManager().reset();
		attachView(chatImageView);
		setTitle(R.string.chat_images);
		return true;
	}

	@Override
	protected void initViews() {
		getMainApp().getImageListManager().registerHandler(this);
	}

	@Override
	protected boolean handleBackKey() {
		if (choosing) {
			choosing = false;
			menuHelper.setItem(0, false, R.string.chat_imgage_choose);
			chatImageView.refreshSelectionState();
			chatImageView.notifyAdapter();
		}
		else {
			onBackClicked();
		}
		return true;
	}

	@Override
	public void onBackClicked() {
		setReleaseOnSwitchOut(true);
		getMainApp().getChatMessageManager().setAutoScroll(true);
		switchToLastActivity();
		onBackPressed();
	}

	@Override
	public void setupMenuItems() {
		menuHelper.setItem(0, false, choosing ? R.string.cancel : R.string.chat_imgage_choose);
		menuHelper.setItemVisible(0, false);
	}

	@Override
	public void onDestroy() {
		getMainApp().getImageListManager().reset();
		// menuHelper is nulled before super.onDestroy, so the base teardown runs with no menu
		// helper.
		menuHelper = null;
		super.onDestroy();
	}

	@Override
	public boolean hasToolbarMenu() {
		return true;
	}
}
