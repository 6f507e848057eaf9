/*
 * Displays a web attachment and decides where back leads. showProhibitDialog reads the
 * "attach_type", "fileID" and "webData" extras and passes the file data to the view. It must run
 * after WebAttachView.newInstance, because it dereferences webAttachView. On back, attachType
 * selects the target screen, and then onBackPressed finishes this one.
 */
package com.selnotec.main.activity.webAttach;

import android.os.Bundle;
import android.text.TextUtils;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.objects.other.WebDataHolder;
import com.selnotec.main.view.webAttach.WebAttachView;

/**
 * 浏览 web 附件的界面
 */

public class WebAttachActivity extends BaseActivityWithToolBar {
    private WebAttachView webAttachView = null;
    /**
     * The values 1, 2 and 3 pick the browser, new work task and common attachment screens; any
     * other value goes to the previous screen.
     */
    private int attachType = 0; // 返回时要切换到的界面类型，0 返回上一个界面

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        isActivityOf(WebAttachActivity.class);
        super.onCreate(savedInstanceState);
        this.setReleaseOnSwitchOut(true);
        this.webAttachView = WebAttachView.newInstance(this);
        this.showProhibitDialog();
        this.attachView(this.webAttachView);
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
        switch (this.attachType) {

            case 1:
                ActivitySwitcher.switchToWebBroswer(this);
                break;
            case 2:
                ActivitySwitcher.switchToWorkTaskNew(this);
                break;
            case 3:
                ActivitySwitcher.switchToCommonAttachDefault(this);
                break;
            default:
                this.switchToLastActivity();
                break;
        }
        // Runs after every branch, including the default one that has already switched to the last
        // activity.
        this.onBackPressed();
    }

    /**
     * 指定内容
     */
    private void showProhibitDialog() {
        this.attachType = this.getIntent().getIntExtra("attach_type", 0);
        final String fileID = this.getIntent().getStringExtra("fileID");
        final WebDataHolder webDataHolder = (WebDataHolder) this.getIntent().getSerializableExtra("webData");
        // File data is passed only when both a non-empty id and a holder are present; otherwise
        // the view keeps its initial state.
        if (!TextUtils.isEmpty(fileID) && webDataHolder != null) {
            this.webAttachView.setFileData(fileID, webDataHolder);
        }
    }

    @Override
    protected void initViews() {

    }
}
