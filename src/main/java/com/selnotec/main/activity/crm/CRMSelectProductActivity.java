/*
 * Product picker under a search toolbar: the data_index extra, default 0, is handed to the view's
 * loader before attaching. Back turns release on, switches to the previous activity and finishes.
 */
package com.selnotec.main.activity.crm;

import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithSearchToolbar;
import com.selnotec.main.view.crm.CRMSelectProductView;

/**
 * CRMSelectProductActivity
 */
public class CRMSelectProductActivity extends BaseActivityWithSearchToolbar {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setReleaseOnSwitchOut(false);
        CRMSelectProductView contentView = CRMSelectProductView.newInstance(this);
        int index = this.getIntent().getIntExtra("data_index", 0);
        contentView.getHeadLoader(index);
        this.attachView(contentView);
        this.setTitle(R.string.product_list);
    }
    
    @Override
    public void initOptionsMenu() {
        this.optionsMenuHelper.setItem(0, true, R.drawable.btn_search);
        // Slots 0 and 2 are used and enabled; slot 1 is left unset, unlike the product list
        // screen, which puts its menu icon there.
        this.optionsMenuHelper.setItem(2, true, R.drawable.btn_menu);
        this.optionsMenuHelper.setItemEnabled(0,true);
        this.optionsMenuHelper.setItemEnabled(2,true);
    }
    
    @Override
    public void onBackClicked() {
        this.setReleaseOnSwitchOut(true);
        this.switchToLastActivity();
        // Switches to the last activity and also finishes this screen, the normal back handling.
        this.finish();
    }

    @Override
    protected void initViews() {
        
    }
}
