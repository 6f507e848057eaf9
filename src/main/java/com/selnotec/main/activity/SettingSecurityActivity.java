package com.selnotec.main.activity;

import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.view.SettingSecurityView;

/*
 * 设置安全等级
 */
public class SettingSecurityActivity extends BaseActivityWithToolBar {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Unlike the other activities here, the class is set before super.onCreate runs; keep that
        // order.
        isActivityOf(SettingSecurityActivity.class);
        super.onCreate(savedInstanceState);
        setBackEnabled(false);
        showView(SettingSecurityView.create(this));
        setTitle(R.string.setting_security_grade);
    }
    
   
    @Override
    public boolean isShowMenu() {
        return false;
    }

    @Override
    public void setupMenu() {
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onClear() {
        super.onClear();
    }

    @Override
    public void onBackClick() {
        // Back was disabled in onCreate, so it is enabled again before finishing and passing the
        // back press on.
        setBackEnabled(true);
        finishActivity();
        onBackPressed();
    }

}
