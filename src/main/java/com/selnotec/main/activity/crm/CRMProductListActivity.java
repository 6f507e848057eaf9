/*
 * Shows the product list under a search toolbar; the release flag stays off while the list is open
 * and is set just before switching back.
 */
package com.selnotec.main.activity.crm;

import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithSearchToolbar;
import com.selnotec.main.view.crm.CRMProductListView;

/**
 * 选择产品列表
 * CRMProductListActivity
 */
public class CRMProductListActivity extends BaseActivityWithSearchToolbar {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setReleaseOnSwitchOut(false);
        this.attachView(CRMProductListView.newInstance(this));
        this.setTitle(R.string.product_list);
        
    }
    
    @Override
    public void initOptionsMenu() {
        // Slot 0 holds the search icon and slot 1 the menu icon; neither is explicitly enabled
        // here.
        this.optionsMenuHelper.setItem(0, true, R.drawable.btn_search);
        this.optionsMenuHelper.setItem(1, true, R.drawable.btn_menu);
    }
    
    @Override
    public void onBackClicked() {
        this.setReleaseOnSwitchOut(true);
        this.switchToLastActivity();
    }

    @Override
    protected void initViews() {
    }
}
