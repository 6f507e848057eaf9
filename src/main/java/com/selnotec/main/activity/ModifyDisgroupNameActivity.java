package com.selnotec.main.activity;

import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.view.ModifyDisgroupNameView;

/**
 * Renames the discussion group "disgroup_hashkey" whose name is "disgroup_name"; menu item 0 sends
 * the new name and the page closes when the server agrees.
 */
public class ModifyDisgroupNameActivity extends BaseActivityWithToolBar {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        isActivityOf(ModifyDisgroupNameActivity.class);
        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(true);
        Bundle extras = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        ModifyDisgroupNameView view = ModifyDisgroupNameView.create(this);
        view.setGroupId(extras.getString("disgroup_hashkey"));
        view.setOriginalName(extras.getString("disgroup_name", ""));
        attachView(view);
        setTitle(R.string.modify_disgroup_title);
    }

    /** Leaves the page without saving. */
    public void closePage() {
        setReleaseOnSwitchOut(true);
        switchToLastActivity();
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
