/*
 * Previews a web disk file as selected by the int "type" extra. Type 0 passes the "filepath"
 * string to the view, type 1 passes the "webfileKeyID" int, and any other value sets neither. The
 * view's playing flag follows the lifecycle: it is set true in onResume before the base call and
 * false in onBasePause before the base pause. Back returns to the chat when ChatActivity is on
 * top, otherwise to the previous activity.
 */
package com.selnotec.main.activity.webdisk;

import android.content.Intent;
import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.ChatActivity;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.view.webdisk.WebFilePreviewView;

/**
 * 文件预览查看
 */

public class WebFilePreviewActivity extends BaseActivityWithToolBar {
    private WebFilePreviewView previewView = null;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        isActivityOf(WebFilePreviewActivity.class);
        super.onCreate(savedInstanceState);
        // Unlike the sibling screens, release on switch-out is on from the start.
        this.setReleaseOnSwitchOut(true);
        this.previewView = WebFilePreviewView.create(this);
        this.showProhibitDialog();
        this.attachView(this.previewView);
        this.setTitle(R.string.web_file_view);
    }

    @Override
    public void setupMenuItems() {
        // A single toolbar item, drawn with the more-button drawable.
        this.menuHelper.setItem(0, true, R.drawable.bar_btn_more);
    }

    @Override
    public boolean hasToolbarMenu() {
        return true;
    }

    @Override
    public void onResume() {
        this.previewView.setPlaying(true);
        super.onResume();
    }

    @Override
    public void onBackClicked() {
        final String topActivityName = this.getMainApp().getActivityStackManager().getTopActivityName();
        if (topActivityName != null && topActivityName.equals(ChatActivity.class.getName())) {
            final String chatKey = this.getMainApp().getChatMessageManager().getSessionKey();
            ActivitySwitcher.preSwitchToChat(this, chatKey, "");
            this.onBackPressed();
        } else {
            this.switchToLastActivity();
        }
    }

    @Override
    protected void initViews() {

    }

    /**
     * 界面数据类型展示
     */
    private void showProhibitDialog() {
        final Intent intent = this.getIntent();
        final int type = intent.getIntExtra("type", -1);
        // The type goes to the view even when it is -1 from a missing extra.
        this.previewView.getHeadLoader(type);
        if (type == 0) {//路径
            final String filepath = intent.getStringExtra("filepath");
            this.previewView.setFilePath(filepath);
        } else if (type == 1) {//id
            // -1 when the id extra is missing.
            final int fileid = intent.getIntExtra("webfileKeyID", -1);
            this.previewView.setFileId(fileid);
        }
    }

    @Override
    protected void onBasePause() {
        this.previewView.setPlaying(false);
        super.onBasePause();
    }

}
