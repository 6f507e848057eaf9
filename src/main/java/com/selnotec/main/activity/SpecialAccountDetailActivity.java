/*
 * Hosts the special-account detail view under a toolbar. On every resume it reads the talker hash
 * key and chat name from the intent extras named by the two constants, and it passes the hash key
 * to the view. Back uses both values to reopen that chat, with a pending scroll requested from the
 * chat message manager.
 */
package com.selnotec.main.activity;

import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.view.SpecialAccountDetailView;

/**
 * 特殊账号的详情界面
 */
public class SpecialAccountDetailActivity extends BaseActivityWithToolBar {

    /*提醒用户 hash key*/
    public static String EXTRA_DETAIL_HASH_KEY = "detail_hash_key";
    /*提醒用户 昵称*/
    public static String EXTRA_CHAT_NAME = "chat_name";
    
    private SpecialAccountDetailView detailView = null;
    
    private String hashKey = null;
    private String chatName = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        isActivityOf(SpecialAccountDetailActivity.class);
        super.onCreate(savedInstanceState);

        setReleaseOnSwitchOut(false);
        detailView = SpecialAccountDetailView.newInstance(this);
        attachView(detailView);
        
        setTitle(R.string.remind_detail);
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
    }

    @Override
    public void onResume() {
        // Extras are read before super.onResume, so the view already has its talker id when the
        // base resume runs.
        showProhibitDialog();
        super.onResume();
    }
    
    /**
     * Overridden with an empty body, so the base class's stop handling is not run for this screen.
     */
    @Override
    protected void onBaseStop() {
        
    }
    
    private void showProhibitDialog() {
        hashKey = getIntent().getStringExtra(EXTRA_DETAIL_HASH_KEY);
        detailView.setTalkerId(hashKey);
        chatName = getIntent().getStringExtra(EXTRA_CHAT_NAME);
    }

    @Override
    public void onBackClicked() {
        setReleaseOnSwitchOut(true);
        // The pending scroll is set before the switch, so the chat screen finds it when it opens.
        getMainApp().getChatMessageManager().setPendingScroll(true);
        ActivitySwitcher.preSwitchToChat(this, hashKey, chatName);
        this.onBackPressed();
    }
}
