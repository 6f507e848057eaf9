package com.selnotec.main.activity;

import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.view.ModifyNickNameView;

/**
 * Edits the nickname (or another name, by the "modify_type" extra) given in "nick_name"; menu item 0 saves it.
 */
public class ModifyNickNameActivity extends BaseActivityWithToolBar {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        isActivityOf(ModifyNickNameActivity.class);
        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(true);
        ModifyNickNameView view = ModifyNickNameView.create(this);
        view.setModifyType(getIntent().getIntExtra("modify_type", 0));
        view.setNickName(getIntent().getStringExtra("nick_name"));
        attachView(view);
        setTitle(R.string.nickname);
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
