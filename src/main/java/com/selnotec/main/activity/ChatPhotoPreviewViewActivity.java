/*
 * Previews images full screen with a black status bar and no toolbar. canFinishCreate builds the
 * view by preview_type, either from a list of image URLs or from a chat message, and onBackClicked
 * picks the return path by the same type.
 */
package com.selnotec.main.activity;

import android.content.res.Configuration;
import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.view.PhotoPreviewViewFromChat;

public class ChatPhotoPreviewViewActivity extends BaseActivityWithToolBar {

	private int previewType;
	private String chatHashKey;
	private String chatName;
	private PhotoPreviewViewFromChat photoPreviewView = null;
	private boolean fromLongChat = false;

	@Override
	protected boolean canFinishCreate(Bundle savedInstanceState) {
		setReleaseOnSwitchOut(false);
		Bundle bundle = getIntent().getExtras();
		if (bundle == null) return false;
		previewType = bundle.getInt("preview_type");
		AppLogger.logDebug("richEditText", "PhotoPreviewActivity, processIntent, mPreviewType = " + previewType + ", mBundle= " + bundle);
		fromLongChat = bundle.getBoolean("from_long_chat", false);
		// Types 4 and 5 build from the "images" array at "image_index", and 1 and 6 fall through
		// to the chat-based build below. Any other type only attaches an existing view; on a new
		// instance the field is still null, so creation is refused.
		switch (previewType) {
			case 4:
			case 5:
				photoPreviewView = PhotoPreviewViewFromChat.createFromUrls(this, bundle.getInt("image_index"), bundle.getStringArray("images"), previewType);
				attachView(photoPreviewView);
				setStatusBarColor(R.color.black);
				return true;
			case 1:
			case 6:
				break;
			default:
				if (photoPreviewView == null) return false;
				attachView(photoPreviewView);
				setStatusBarColor(R.color.black);
				return true;
		}
		String needDecryptImgPath = bundle.getString("finger_print");
		chatHashKey = bundle.getString("chat_hash_key");
		chatName = bundle.getString("chat_name");
		int index = bundle.getInt("msg_index");
		photoPreviewView = PhotoPreviewViewFromChat.createFromChat(this, needDecryptImgPath, chatHashKey, index);
		photoPreviewView.setImageInfo(bundle.getStringArrayList("list_fn"), bundle.getIntegerArrayList("list_ori_size"));
		// The snap start time and duration default to -1 when absent.
		photoPreviewView.setSnapChat(bundle.getLong("snap_start_time", -1), bundle.getLong("snap_duration", -1));
		photoPreviewView.setOriginalSizeIndexes(bundle.getIntegerArrayList("chat_images_send_ids"));
		attachView(photoPreviewView);
		setStatusBarColor(R.color.black);
		return true;
	}

	@Override
	protected void initViews() {

	}

	@Override
	public void onBackClicked() {
		setReleaseOnSwitchOut(true);
		// A preview opened from a long chat returns to the last activity, whatever its type.
		if (fromLongChat) {
			switchToLastActivity();
			return;
		}
		// Types 4, 5 and 6 go back to the last activity, and type 1 reopens its chat with auto
		// scroll; other types only set the release flag. Example: type 6 is built from a chat like
		// type 1 but still returns through switchToLastActivity.
		switch (previewType) {
			case 4:
			case 5:
			case 6:
				switchToLastActivity();
				break;
			case 1:
				getMainApp().getChatMessageManager().setAutoScroll(true);
				ActivitySwitcher.preSwitchToChat(this, chatHashKey, chatName);
				ActivitySwitcher.returnToChat(this, 0);
				break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (previewType == 1 && photoPreviewView != null) {
			photoPreviewView.updateDisplaySize();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (photoPreviewView != null) photoPreviewView.release();
		photoPreviewView = null;
	}

	@Override
	protected void setupMenuItems() {
		setToolbarVisible(false);
	}

	@Override
	protected boolean hasToolbarMenu() {
		return true;
	}
}
