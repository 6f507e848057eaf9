package com.selnotec.main.activity;

import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.view.ModifyFriendRemarkNameView;
import com.selnotec.main.widget.newDialog.CommonDialog;

/**
 * Edits the remark of the contact "hashkey": a remark name, a text and up to nine pictures; menu
 * item 0 saves. Leaving with unsaved changes asks first.
 */
public class ModifyFriendRemarkNameActivity extends BaseActivityWithToolBar {
    private ModifyFriendRemarkNameView remarkView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        isActivityOf(ModifyFriendRemarkNameActivity.class);
        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(false);
        Bundle extras = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        remarkView = ModifyFriendRemarkNameView.newInstance(this);
        attachView(remarkView);
        remarkView.setFriendId(extras.getString("hashkey"));
        setTitle(R.string.edit_his_remark);
    }

    /** Back (toolbar or key): asks before dropping unsaved changes. */
    public void goBack() {
        switchBack(true);
    }

    /** Leaves the page; with ask set and unsaved changes, only after the user agrees. */
    public void switchBack(boolean ask) {
        if (ask && remarkView != null && remarkView.hasChanges()) {
            new CommonDialog.Builder(this).setCancelType(1)
                    .setTitle(getStringRes(R.string.you_not_save_modify_content_exit))
                    .setConfirmButtonRes(R.string.confirm, new CommonDialog.ButtonClickListener() {
                        @Override
                        public boolean onClick(CommonDialog dialog) {
                            leave();
                            return true;
                        }
                    })
                    .setCancelButtonRes(R.string.cancel, new CommonDialog.ButtonClickListener() {
                        @Override
                        public boolean onClick(CommonDialog dialog) {
                            return true;
                        }
                    }).show();
            return;
        }
        leave();
    }

    private void leave() {
        setReleaseOnSwitchOut(true);
        switchToLastActivity();
    }

    @Override
    public void onBackClicked() {
        goBack();
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected boolean hasToolbarMenu() {
        return true;
    }

    @Override
    protected void setupMenuItems() {
        menuHelper.setItem(0, false, R.string.save);
    }
}
