/*
 * Lets the user select videos from an album and then send or upload them. The "type" extra,
 * default 1, sets the view mode and drives the toolbar. Type 1 hides the action item; other types
 * show it labelled send or upload, with the selected count from the shared video select manager.
 * Back clears that selection, switches to the album screen with the view's current mode, and
 * finishes this one.
 */
package com.selnotec.main.activity.webdisk;

import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.view.webdisk.FileSelectVideoSelectView;

/**
 * 关于视频的文件选择界面
 */

public class FileSelectVideoSelectActivity extends BaseActivityWithToolBar {
    private FileSelectVideoSelectView selectView = null;  // 视频选择相册界面
    /**
     * Read once in onCreate; setupMenuItems depends on it being set before the menu is built.
     */
    private int selectType = 0; // 视频界面打开的类型

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        isActivityOf(FileSelectVideoSelectActivity.class);
        super.onCreate(savedInstanceState);
        this.setReleaseOnSwitchOut(false);
        this.selectView = FileSelectVideoSelectView.create(this);
        this.selectType = this.getIntent().getIntExtra("type", 1);
        this.selectView.setMode(this.selectType);
        attachView(this.selectView);
    }

    @Override
    public void setupMenuItems() {
        this.menuHelper.setItem(0, false, R.string.send);

        if (this.selectType == 1) {
            this.menuHelper.setItemVisible(0, false);
        } else {
            this.menuHelper.setItemVisible(0, true);

            // 这些类型下按钮显示为上传
            final boolean isUpload = ((this.selectType == 3) ||
                    (this.selectType == 4) ||
                    (this.selectType == 6 || this.selectType == 7));

            // With nothing selected, the item is disabled and shows no count.
            if (this.getMainApp().getVideoSelectManager().getSelectedCount() > 0) {
                this.menuHelper.setItemEnabled(0, true);
                this.menuHelper.setItemTitle(0, this.getStringRes(isUpload ? R.string.upload : R.string.send) + "(" + this.getMainApp().getVideoSelectManager().getSelectedCount() + ")");
            } else {
                this.menuHelper.setItemTitle(0, this.getStringRes(isUpload ? R.string.upload : R.string.send));
                this.menuHelper.setItemEnabled(0, false);
            }
        }

    }

    @Override
    public boolean hasToolbarMenu() {
        return true;
    }

    @Override
    protected void initViews() {

    }

    @Override
    public void onBackClicked() {
        this.setReleaseOnSwitchOut(true);
        this.getMainApp().getVideoSelectManager().clearSelection();
        // The album screen receives the view's mode, which started as selectType.
        ActivitySwitcher.switchToFileSelectVideoAlbum(this, this.selectView.getMode());
        this.onBackPressed();
        this.getMainApp().getVideoSelectManager().clearSelection();
    }

    @Override
    protected void onBasePause() {

    }

    @Override
    protected void onBaseStop() {

    }
}
