package com.selnotec.main.activity;

import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.view.ModifyMyHeadView;

/**
 * Crops and uploads a new head photo taken from the album ("path_type" 1) or the camera (0).
 */
public class ModifyMyHeadActivity extends BaseActivityWithToolBar {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        isActivityOf(ModifyMyHeadActivity.class);
        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(true);
        ModifyMyHeadView view = ModifyMyHeadView.newInstance(this, getIntent().getIntExtra("path_type", 0));
        attachView(view);
        setTitle(R.string.head_icon);
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected boolean hasToolbarMenu() {
        return false;
    }

    @Override
    protected void setupMenuItems() {
    }
}
