/*
 * Shows a SendFriendApplyView for a friend request. On every resume it fills the view from three
 * string extras and two fields of the MainApp singleton. Menu item 0 shows a check icon and is
 * enabled. The empty onBasePause and onBaseStop overrides skip the base class's pause and stop
 * handling.
 */
package com.selnotec.main.activity;

import android.content.Intent;
import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.view.SendFriendApplyView;

public class SendFriendApplyActivity extends BaseActivityWithToolBar {

    /**
     * Public, non-final keys that senders use for the target hash key, the source hash key and the
     * source name.
     */
    public static String EXTRA_HASH_KEY = "hashkey";
    public static String EXTRA_SP_HASH_KEY = "sp_hashkey";
    public static String EXTRA_SP_NAME = "sp_name";

    /**
     * Has no initializer, so as a static byte it holds 0; the constants that follow run from 1 to
     * 7.
     */
    public static byte APPLY_SOURCE_DEFAULT;
    public static byte APPLY_SOURCE_1 = 0x01;
    public static byte APPLY_SOURCE_2 = 0x02;
    public static byte APPLY_SOURCE_3 = 0x03;
    public static byte APPLY_SOURCE_4 = 0x04;
    public static byte APPLY_SOURCE_5 = 0x05;
    public static byte APPLY_SOURCE_6 = 0x06;
    public static byte APPLY_SOURCE_7 = 0x07;

    private SendFriendApplyView applyView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        isActivityOf(SendFriendApplyActivity.class);
        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(false);
        applyView = SendFriendApplyView.create(this);
        attachView(applyView);
        setTitle(R.string.send_friend_apply);
    }

    @Override
    public void setupMenuItems() {
        menuHelper.setItem(0, true, R.drawable.ic_check);
        menuHelper.setItemEnabled(0, true);
    }

    @Override
    public void onResume() {
        // Extras are read on every resume rather than once at creation, so setUserIdAndSendRequest
        // runs again each time the screen returns to the foreground.
        Intent intent = getIntent();
        String key = intent.getStringExtra(EXTRA_HASH_KEY);
        String sourceHashKey = intent.getStringExtra(EXTRA_SP_HASH_KEY);
        String sourceName = intent.getStringExtra(EXTRA_SP_NAME);
        applyView.setUserIdAndSendRequest(key);
        applyView.setSource(sourceHashKey);
        applyView.setContactName(sourceName);
        applyView.setSourceType(MainApp.getInstance().appFlags);
        // The remark comes from MainApp's dataDir only when appFlags equals APPLY_SOURCE_3, which
        // is 3. Any other value, such as 0 or 5, leaves the remark empty.
        applyView.setRemark(MainApp.getInstance().appFlags == APPLY_SOURCE_3 ? MainApp.getInstance().dataDir : "");
        // super.onResume runs only after the view has been filled.
        super.onResume();
    }

    @Override
    protected void onBasePause() {
    }

    @Override
    protected void onBaseStop() {
    }

    @Override
    public void onBackClicked() {
        setReleaseOnSwitchOut(true);
        switchToLastActivity();
        onBackPressed();
    }

    @Override
    protected void initViews() {

    }

    @Override
    public boolean hasToolbarMenu() {
        return true;
    }
}
