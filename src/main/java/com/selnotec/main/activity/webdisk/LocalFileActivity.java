/*
 * Browses local files. The "key_type" extra, default 1, sets the view type at creation and again
 * in onNewIntent. The "key_isPDL" flag, default false, sets fallback on the netdisk manager's file
 * list cache. Back returns to the chat only when ChatActivity is on top and both its session key
 * and name are non-null; otherwise it switches to the previous activity.
 */
package com.selnotec.main.activity.webdisk;

import android.content.Intent;
import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.ChatActivity;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.view.webdisk.LocalFileView;

/**
 * 本地文件界面
 */

public class LocalFileActivity extends BaseActivityWithToolBar {
    private LocalFileView localFileView = null;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        isActivityOf(LocalFileActivity.class);
        super.onCreate(savedInstanceState);
        this.setReleaseOnSwitchOut(false);
        this.localFileView = LocalFileView.create(this);
        this.localFileView.setType(this.getIntent().getIntExtra("key_type", 1));
        // The flag is written to a cache reached through the app object, not to this screen's
        // view.
        this.getMainApp().getNetdiskManager().getFileListCache().setFallbackEnabled(this.getIntent().getBooleanExtra("key_isPDL", false));
        this.attachView(this.localFileView);
        this.setTitle(R.string.local_file);
    }

    @Override
    public void setupMenuItems() {

    }

    @Override
    public boolean hasToolbarMenu() {
        return false;
    }

    @Override
    public void onBackClicked() {
        this.setReleaseOnSwitchOut(true);
        final String topActivityName = this.getMainApp().getActivityStackManager().getTopActivityName();
        if (topActivityName != null && topActivityName.equals(ChatActivity.class.getName())) {
            final String chatType = this.getMainApp().getChatMessageManager().getSessionKey();
            final String name = this.getMainApp().getChatMessageManager().getChatName();
            // If either value is null, the chat return is skipped and control falls through to
            // switchToLastActivity.
            if(chatType != null && name != null) {
                ActivitySwitcher.preSwitchToChat(this, chatType, name);
                this.onBackPressed();
                return;
            }
        }
            this.switchToLastActivity();
    }

    @Override
    protected void initViews() {

    }

    @Override
    public void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // Guarded because localFileView exists only once onCreate has created it; the type is read
        // from getIntent(), not from the intent parameter.
        if(this.localFileView != null){
            this.localFileView.setType(this.getIntent().getIntExtra("key_type", 1));
        }
    }
}
