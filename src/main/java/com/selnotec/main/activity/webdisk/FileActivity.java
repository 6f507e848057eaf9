/*
 * Views a file either from a web disk folder or as an attachment, as chosen by the int "fileType"
 * extra. onCreate builds the view for that type, then showProhibitDialog configures the view's
 * WebFileManager state. That means the mode, plus a folder id for type 1, or the attach type, file
 * id and data holder for type 2. A "chatSendId" extra other than -1 registers the view with that
 * id and the "chatHashKey" extra. Back navigation depends on the same fileType, and for type 2
 * also on attachType.
 */
package com.selnotec.main.activity.webdisk;

import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.ChatActivity;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.objects.other.WebDataHolder;
import com.selnotec.main.objmgr.list.WebFileManager;
import com.selnotec.main.view.webdisk.FileView;

/**
 * 文件查看界面
 *
 */
public class FileActivity extends BaseActivityWithToolBar {
    private FileView fileView = null;
    /**
     * -1 when the extra is absent, which falls to the default case in both switches.
     */
    private int fileType;
    /**
     * Only read for fileType 2, where 1 and 2 pick the browser and new work task screens.
     */
    private int attachType = 0; // 返回时要切换到的界面类型，0 返回上一个界面

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        isActivityOf(FileActivity.class);
        super.onCreate(savedInstanceState);
        this.setReleaseOnSwitchOut(false);
        this.fileType = this.getIntent().getIntExtra("fileType", -1);
        this.fileView = FileView.create(this, this.fileType);
        // Must follow FileView.create, because showProhibitDialog reads its state from fileView.
        this.showProhibitDialog();
        final int chatSendId = this.getIntent().getIntExtra("chatSendId", -1);
        if(chatSendId != -1){
            final String key = this.getIntent().getStringExtra("chatHashKey");
            this.fileView.register(chatSendId,key);
        }
        this.attachView(this.fileView);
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
        switch (this.fileType) {
            case 1:
                final String topActivityName = this.getMainApp().getActivityStackManager().getTopActivityName();
                // When ChatActivity is the top of the app's activity stack, the chat is reopened
                // with a pending scroll set and this screen is finished; otherwise it just
                // switches back.
                if (topActivityName != null && topActivityName.equals(ChatActivity.class.getName())) {
                    this.getMainApp().getChatMessageManager().setPendingScroll(true);
                    final String chatKey = this.getMainApp().getChatMessageManager().getSessionKey();
                    ActivitySwitcher.preSwitchToChat(this, chatKey, "");
                    this.onBackPressed();
                } else {
                    this.switchToLastActivity();
                }
                break;
            case 2:
                switch (this.attachType) {
                    case 1:
                        ActivitySwitcher.switchToWebBroswer(this);
                        break;
                    case 2:
                        ActivitySwitcher.switchToWorkTaskNew(this);
                        break;
                    default:
                        this.switchToLastActivity();
                        break;
                }
                // Finishes this screen after whichever switch the inner switch chose.
                this.onBackPressed();
                break;
            default:
                this.switchToLastActivity();
                break;
        }
    }

    /**
     * 界面数据类型展示
     */
    private void showProhibitDialog() {
        final WebFileManager webFileManager = this.fileView.getState();
        webFileManager.setMode(this.fileType);
        switch (this.fileType) {
            case 1: {
                final int currentFolderId = this.getIntent().getIntExtra("webfileKeyID", -1);
                webFileManager.setFileId(currentFolderId);
                break;
            }
            case 2: {
                this.attachType = this.getIntent().getIntExtra("attach_type", 0);
                final String fileID = this.getIntent().getStringExtra("fileID");
                final WebDataHolder webDataHolder = (WebDataHolder) this.getIntent().getSerializableExtra("webData");
                // fileID is passed as read, so it is null when the extra is missing.
                webFileManager.onMemberDelete(fileID);
                webFileManager.setDataHolder(webDataHolder);
            }
            // This break follows case 2's block and ends case 2; for any type other than 1 or 2,
            // only the mode is set.
            break;
        }

    }

    @Override
    protected void initViews() {

    }

    /**
     * The empty body without a super call means the base class stop handling does not run for this
     * screen.
     */
    @Override
    protected void onBaseStop() {
    }
}
