/*
 * Shows details for one chat. The hash key and chat name come from intent extras read on every
 * resume, and back returns straight to that chat with auto scroll on.
 */
package com.selnotec.main.activity;

import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.view.ChatDetailView;

public class ChatDetailActivity extends BaseActivityWithToolBar {
    public static String detailHashKeyExtra = "detail_hash_key";
    public static String chatNameExtra = "chat_name";
    public static String titleStrExtra = "title_str";

    private ChatDetailView chatDetailView = null;
    private String hashKey = null;
    private String chatName = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        isActivityOf(ChatDetailActivity.class);
        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(false);
        chatDetailView = ChatDetailView.newInstance(this);
        attachView(chatDetailView);
    }

    /**
     * Runs before super.onResume on each resume, so the view and the back target follow the
     * current intent; chatName is kept only for onBackClicked.
     */
    private void showProhibitDialog() {
        hashKey = getIntent().getStringExtra(detailHashKeyExtra);
        chatDetailView.setHashKey(hashKey);
        chatName = getIntent().getStringExtra(chatNameExtra);
        setTitle(R.string.chat_detail);
    }

    @Override
    protected void onBaseStop() {

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        showProhibitDialog();
        super.onResume();
    }

    @Override
    public void setupMenuItems() {
        menuHelper.setItem(0, false, R.string.report);
    }

    @Override
    public void onBackClicked() {
        setReleaseOnSwitchOut(true);
        getMainApp().getChatMessageManager().setAutoScroll(true);
        // Uses the hash key and name read at the last resume; each is null if its extra was
        // missing.
        ActivitySwitcher.preSwitchToChat(this, hashKey, chatName);
        onBackPressed();
    }

    @Override
    public boolean hasToolbarMenu() {
        return true;
    }

    @Override
    protected void initViews() {

    }
}
