/*
 * Searches one conversation's messages through a SearchChatMsgView. The view is built in
 * canFinishCreate instead of onCreate, and that method reports false when the intent carries no
 * extras. Menu selections are forwarded straight to the view. onDestroy returns all three fields
 * to their initial values.
 */
package com.selnotec.main.activity;

import android.os.Bundle;
import android.view.MenuItem;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.view.SearchChatMsgView;

public class SearchChatMsgActivity extends BaseActivityWithToolBar {

    /**
     * Read from the "hash_key" extra; it stays null if that extra is absent.
     */
    private String hashKey = null;      // 会话ID
    /**
     * Set to -1 when "member_id" is absent, and passed to the view as is.
     */
    private int    memberId = -1;       // 成员ID, -1无效
    private SearchChatMsgView chatView = null;

    @Override
    public boolean hasToolbarMenu() {
        return false;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected boolean canFinishCreate(Bundle savedInstanceState) {

        setReleaseOnSwitchOut(false);
        chatView = SearchChatMsgView.create(this);

        // 获取Intent
        Bundle bundle = getIntent().getExtras();
        // Returning false here leaves the view created but unattached, and no search is started.
        if (bundle == null) {
            return false;
        }
        hashKey = bundle.getString("hash_key");
        memberId = bundle.getInt("member_id", -1);

        chatView.searchMessages(hashKey, memberId);
        attachView(chatView);
        setTitle(R.string.search_chat);
        return true;
    }

    @Override
    public void setupMenuItems() {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Whatever the view returns decides whether the item counts as handled.
        return chatView.onOptionsItemSelected(item);
    }

    @Override
    public void onBackClicked() {
        setReleaseOnSwitchOut(true);
        switchToLastActivity();
        // After switching to the last activity, this also runs the platform's back handling.
        onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        chatView = null;
        hashKey = null;
        memberId = -1;
    }
}
