/*
 * Lists the web files tied to a chat, using the "hash_key" extra as the view's root path. Back
 * chooses its destination from that key. An empty key goes to the main screen. Otherwise
 * ChatTarget.parseType picks a chat detail, special account detail, department group, normal group
 * or discussion group screen, and any other type goes to main. onDestroy releases the shared web
 * file list manager after the base teardown.
 */
package com.selnotec.main.activity.webdisk;

import android.os.Bundle;
import android.text.TextUtils;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.view.webdisk.WebFileListView;

public class WebFileListActivity extends BaseActivityWithToolBar {
    private WebFileListView fileListView = null; // web 面板的文件数据
    private String hashKey = null; // 聊天界面传递过来的 key
    /**
     * -1 when the extra is absent; only the value 1 selects the special account screen for type 0
     * keys.
     */
    private int fromAct = -1; // 要识别聊天关联文件，是从公众号聊天界面进入的还是从普通的聊天界面进入的

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        isActivityOf(WebFileListActivity.class);
        super.onCreate(savedInstanceState);
        this.setReleaseOnSwitchOut(false);
        this.fileListView = WebFileListView.create(this);
        this.showProhibitDialog();
        this.attachView(this.fileListView);
        this.setTitle(R.string.webfile_list);
    }

    @Override
    public void setupMenuItems() {
        this.menuHelper.setItem(1, false, R.string.choose);
    }

    @Override
    public boolean hasToolbarMenu() {
        return true;
    }

    @Override
    public void onBackClicked() {
        this.setReleaseOnSwitchOut(true);
        if(TextUtils.isEmpty(this.hashKey)){
            ActivitySwitcher.switchToMainDefault(this);
        }else if(ChatTarget.parseType(this.hashKey) == 0){
            if (this.fromAct == 1) {
                ActivitySwitcher.switchToSpecialAccountDetail(this, this.hashKey, "");
            } else {
                ActivitySwitcher.switchToChatDetail(this, "", this.hashKey);
            }
        }else if(ChatTarget.parseType(this.hashKey) == 3){
            ActivitySwitcher.switchToDepartmentGroupInfo(this, this.hashKey);
        }else if(ChatTarget.parseType(this.hashKey) == 1){
            ActivitySwitcher.switchToNorGroupInfo(this, this.hashKey);
        }else if(ChatTarget.parseType(this.hashKey) == 2){
            ActivitySwitcher.switchToDisGroupDetail(this, this.hashKey);
        }else{
            ActivitySwitcher.switchToMainDefault(this);
        }
        // Finishes this screen after the switch, whichever branch ran.
        this.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.getMainApp().getWebFileListManager().release();
        this.fileListView = null;
    }

    /**
     * 界面数据类型展示
     */
    private void showProhibitDialog() {
        this.hashKey = this.getIntent().getStringExtra("hash_key");
        this.fromAct = this.getIntent().getIntExtra("from_act", -1);
        // hashKey is null here when the extra is missing, and onBackClicked then treats it as
        // empty.
        this.fileListView.setRootPath(this.hashKey);
    }

    @Override
    protected void initViews() {

    }
}
