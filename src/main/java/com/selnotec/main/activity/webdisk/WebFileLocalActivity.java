/*
 * Views a local file opened from the file picker. showProhibitDialog stores the picker's folder
 * type, root path, root name and current path from the intent, and gives the view the "filePath"
 * extra. When back is pressed and FileSelectActivity is on top of the stack, the current folder is
 * checked first. The picker is then reopened in that folder with header type 1. Otherwise it
 * switches to the previous activity.
 */
package com.selnotec.main.activity.webdisk;

import android.content.Intent;
import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.view.webdisk.WebFileLocalView;

import java.io.File;

public class WebFileLocalActivity extends BaseActivityWithToolBar {
    private WebFileLocalView localView = null;

    /**
     * Overwritten in showProhibitDialog, which defaults to 3 when the extra is absent, the same
     * default FileSelectActivity uses.
     */
    private int folderType = 0;
    private String rootFolderPath = null;
    private String rootFolderName = null;
    private String curFolderPath = null;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        isActivityOf(WebFileLocalActivity.class);
        super.onCreate(savedInstanceState);
        this.setReleaseOnSwitchOut(false);
        this.localView = WebFileLocalView.create(this);
        this.showProhibitDialog();
        this.attachView(this.localView);
        this.setTitle(R.string.web_file_view);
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
        final String topActivityName = this.getMainApp().getActivityStackManager().getTopActivityName();
        if ((topActivityName != null) && (topActivityName.equals(FileSelectActivity.class.getName()))) {
            // Runs before the switch so the picker is reopened at a folder that passed the checks
            // below.
            this.registerMessageHandlers();
            ActivitySwitcher.switchToFileSelect(this, 1, this.folderType, this.rootFolderPath, this.rootFolderName, this.curFolderPath);
            this.onBackPressed();
        } else {
            this.switchToLastActivity();
        }
    }

    /**
     * 界面数据类型展示
     */
    private void showProhibitDialog() {
        final Intent intent = this.getIntent();
        this.folderType = intent.getIntExtra("folderType", 3);
        this.rootFolderPath = intent.getStringExtra("rootFolderPath");
        this.rootFolderName = intent.getStringExtra("rootFolderName");
        this.curFolderPath = intent.getStringExtra("curFolderPath");
        this.localView.setFilePath(intent.getStringExtra("filePath"));
    }

    /* 当前目录为空、不存在或是文件时回退到根目录 */
    private void registerMessageHandlers() {
        // A null or empty path falls back to the root; for example, "" becomes rootFolderPath.
        if ((this.curFolderPath == null) || (this.curFolderPath.equals(""))) {
            this.curFolderPath = this.rootFolderPath;
        } else {
            final File curFolder = new File(this.curFolderPath);
            // A path that does not exist or names a regular file also falls back to the root.
            // rootFolderPath itself is not checked here and may be null.
            if ((!curFolder.exists()) || (curFolder.isFile())) {
                this.curFolderPath = this.rootFolderPath;
            }
        }
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onBasePause() {

    }

    @Override
    protected void onBaseStop() {

    }
}
