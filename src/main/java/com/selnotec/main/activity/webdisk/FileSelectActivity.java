/*
 * Lets the user pick a file while browsing folders, with a toolbar holding choose and cancel
 * items. showProhibitDialog copies the intent's header type, folder type, root path, root name and
 * current path into the view before it is attached. The back key is handled fully here: it leaves
 * multi-select mode or climbs one folder. It only leaves the screen, through onBackClicked, once
 * there is no parent folder left.
 */
package com.selnotec.main.activity.webdisk;

import android.content.Intent;
import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.ChatActivity;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.view.webdisk.FileSelectView;
import com.selnotec.main.widget.ToolbarMenu;

public class FileSelectActivity extends BaseActivityWithToolBar {
    private FileSelectView fileSelectView = null;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        isActivityOf(FileSelectActivity.class);
        super.onCreate(savedInstanceState);
        this.setReleaseOnSwitchOut(false);
        this.fileSelectView = FileSelectView.create(this);
        this.showProhibitDialog();
        this.attachView(this.fileSelectView);
    }

    @Override
    public void setupMenuItems() {
        this.menuHelper.setItem(0, false, R.string.choose);
        this.menuHelper.setItem(1, false, R.string.cancel);
    }

    @Override
    public boolean hasToolbarMenu() {
        return true;
    }

    @Override
    public ToolbarMenu getMenuHelper() {
        return this.menuHelper;
    }

    @Override
    public void onBackClicked() {
        this.setReleaseOnSwitchOut(true);
        // When ChatActivity is on top of the stack, the chat is reopened with the session key and
        // chat name and this screen is finished; in other cases the previous activity is shown.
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
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected boolean handleBackKey() {
        // Mode 2 means multi-select. Back there resets the header to 1, clears the selection and
        // redraws, and the screen stays open.
        if (this.fileSelectView.getMode() == 2) {//多选模式
            this.fileSelectView.getHeadLoader(1);
            this.fileSelectView.clearSelection();
            this.fileSelectView.refreshView();
        } else {
            // Outside multi-select, back moves up one folder. The screen closes only when goToParentDirectory
            // reports there is nowhere left to go.
            final boolean canBack = this.fileSelectView.goToParentDirectory();
            if (!canBack) {
                this.onBackClicked();
            }
        }
        // Returning true reports the back key as consumed in every branch.
        return true;
    }

    /**
     * 界面数据类型展示
     */
    private void showProhibitDialog() {
        final Intent intent = this.getIntent();
        // Defaults when the extras are missing are header type 1 and folder type 3; the three path
        // strings may be null.
        this.fileSelectView.getHeadLoader(intent.getIntExtra("type", 1));
        this.fileSelectView.setPathType(intent.getIntExtra("folderType", 3));
        this.fileSelectView.setRootPath(intent.getStringExtra("filePath"));
        this.fileSelectView.setRootName(intent.getStringExtra("filePathName"));
        this.fileSelectView.setCurrentPath(intent.getStringExtra("currentFilePath"));
    }
}
