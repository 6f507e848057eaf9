/*
 * Shows the contact verification-application screen. onCreate reads a byte "type" extra, hands it
 * to the app's shared verify-member manager as its mode, picks the toolbar title from it, and then
 * attaches the view. The manager is shared app state: its mode is set before the view is created
 * and is cleared by reset in onDestroy after the base teardown.
 */
package com.selnotec.main.activity.verifyMember;

import android.content.Intent;
import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.view.VerifyMemberView;

/**
 * 联系人验证申请界面
 */

public class VerifyMemberActivity extends BaseActivityWithToolBar {
    @Override
    protected void initViews() {

    }

    /**
     * 启动页面
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        isActivityOf(VerifyMemberActivity.class);
        super.onCreate(savedInstanceState);
        // Keeps the screen from being released when the user switches away. onBackClicked turns
        // release back on just before leaving.
        setReleaseOnSwitchOut(false);
        this.showProhibitDialog();
        final VerifyMemberView verifyMemberView = VerifyMemberView.newInstance(this);
        attachView(verifyMemberView);
    }

    /**
     * 界面数据类型展示
     */
    private void showProhibitDialog() {
        final Intent intent = getIntent();
        // A missing extra defaults to 0, which selects the enterprise-join title.
        final byte applyType = intent.getByteExtra("type", (byte) 0);
        // Runs before VerifyMemberView.newInstance in onCreate, so the mode is already set when
        // the view is built.
        getMainApp().getVerifyMemberManager().setMode(applyType);

        int strId = -1;
        switch (applyType) {
            case 0:
                strId = R.string.join_enterprise_apply;
                break;
            case 1:
                strId = R.string.add_friend_apply;
                break;
        }
        this.setTitle(strId);
    }

    /**
     * 返回键处理
     */
    @Override
    public void onBackClicked() {
        this.setReleaseOnSwitchOut(true);
        switchToLastActivity();
    }

    /**
     * 重写回收方法
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        this.getMainApp().getVerifyMemberManager().reset();
    }

    @Override
    public void setupMenuItems() {

    }

    @Override
    public boolean hasToolbarMenu() {
        return false;
    }
}
