/*
 * Shows the video album picker. onCreate decodes the small video icon into a static field before
 * the base onCreate, and the static showProhibitDialog accessor returns it to other code. The
 * "type" extra, default 1, is passed to the view's getHeadLoader. Back returns to the chat when
 * ChatActivity is on top of the stack, otherwise to the previous activity. Pause and stop are
 * overridden with empty bodies, so the base handling for them does not run.
 */
package com.selnotec.main.activity.webdisk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.ChatActivity;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.view.webdisk.FileSelectVideoAlbumView;

/**
 * 关于视频的文件选择界面
 */

public class FileSelectVideoAlbumActivity extends BaseActivityWithToolBar {
    /**
     * Static, so it is shared by all instances and replaced on every onCreate.
     */
    private static Bitmap videoIcon = null;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        videoIcon = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_small_video);
        this.setReleaseOnSwitchOut(false);
        super.onCreate(savedInstanceState);

        final FileSelectVideoAlbumView fileSelectVideoAlbumView = FileSelectVideoAlbumView.newInstance(this);
        fileSelectVideoAlbumView.getHeadLoader(this.getIntent().getIntExtra("type", 1));
        this.attachView(fileSelectVideoAlbumView);
        this.setTitle(R.string.video);
    }

    @Override
    public boolean hasToolbarMenu() {
        return false;
    }

    @Override
    protected void initViews() {

    }

    @Override
    public void setupMenuItems() {

    }

    /**
     * 返回视频小图标
     *
     * @return
     */
    public static Bitmap showProhibitDialog() {
        // Returns null if no instance of this activity has been created yet in the process.
        return videoIcon;
    }

    @Override
    public void onBackClicked() {
        final String topActivityName = this.getMainApp().getActivityStackManager().getTopActivityName();
        if (topActivityName != null && topActivityName.equals(ChatActivity.class.getName())) {
            final String chatType = this.getMainApp().getChatMessageManager().getSessionKey();
            final String chatKey = this.getMainApp().getChatMessageManager().getChatName();
            ActivitySwitcher.preSwitchToChat(this, chatType, chatKey);
            this.onBackPressed();
        } else {
            this.switchToLastActivity();
        }
    }

    @Override
    protected boolean isStatusBarVisible() {
        return false;
    }

    @Override
    protected void onBasePause() {

    }

    @Override
    protected void onBaseStop() {

    }
}
