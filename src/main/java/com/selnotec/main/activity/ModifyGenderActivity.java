package com.selnotec.main.activity;

import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.view.ModifyGenderView;

/**
 * Picks the gender of the user ("gender_uid" 0) or of a staff member, preset from "gender_type"; menu item 0 saves it.
 */
public class ModifyGenderActivity extends BaseActivityWithToolBar {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        isActivityOf(ModifyGenderActivity.class);
        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(true);
        ModifyGenderView view = ModifyGenderView.newInstance(this);
        view.setTargetId(getIntent().getIntExtra("gender_uid", 0));
        view.getHeadLoader(getIntent().getIntExtra("gender_type", 0));
        attachView(view);
        setTitle(R.string.sex);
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
