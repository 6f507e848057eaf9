/*
 * Shows one customer's details in a toolbar screen with a single "more" icon item. onCreate loads
 * the customer named by the customId extra, and each onResume selects the tab named by the
 * page_index extra.
 */
package com.selnotec.main.activity.crm;

import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.view.crm.CRMCustomDetailView;

/**
 * 客户详情
 * CRMCustomDetailActivity
 */
public class CRMCustomDetailActivity extends BaseActivityWithToolBar {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setReleaseOnSwitchOut(false);
        CRMCustomDetailView customDetailView = CRMCustomDetailView.create(this);
        // Without the extra, -1 is passed on to the loader.
        int index = this.getIntent().getIntExtra("customId", -1);
        customDetailView.getHeadLoader(index);
        this.attachView(customDetailView);
        this.setTitle(R.string.custom_detail);
    }
    
    @Override
    public boolean hasToolbarMenu() {
        return true;
    }

    @Override
    protected void initViews() {
        
    }

    @Override
    public void setupMenuItems() {
        this.menuHelper.setItem(0, true, R.drawable.bar_btn_more);
    }

    @Override
    public void onBackClicked() {
        this.setReleaseOnSwitchOut(true);
        this.switchToLastActivity();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Read on every resume and defaulting to -1; the cast expects baseView to hold the
        // CRMCustomDetailView attached in onCreate.
        int pageIndex = this.getIntent().getIntExtra("page_index", -1);
        ((CRMCustomDetailView) this.baseView).selectTab(pageIndex);
    }

}
