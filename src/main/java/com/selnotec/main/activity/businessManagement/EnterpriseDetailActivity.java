/*
 * Enterprise detail screen whose toolbar menu depends on the enterprise type in the intent.
 * onCreate reads the id and the type, builds the page for that type and then attaches the view.
 * attachView calls setupMenuItems, so detailType has to be read before that call. Type 2, which is
 * also the default, gets management and quit items, and any other type gets cancel-apply and
 * apply-again items.
 */
package com.selnotec.main.activity.businessManagement;

import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.view.businessManagement.EnterpriseDetailView;

/**
 * The activity to show the detail of an enterprise
 * 
 */
public class EnterpriseDetailActivity extends BaseActivityWithToolBar {
    private EnterpriseDetailView detailView = null;
    /**
     * Starts at 0, but onCreate overwrites it from the enterprise_type extra, using 2 when the
     * extra is absent.
     */
    private int detailType = 0;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        isActivityOf(EnterpriseDetailActivity.class);
        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(false);
        detailView = EnterpriseDetailView.create(this, getIntent().getIntExtra("enterprise_id", -1));
        detailType = getIntent().getIntExtra("enterprise_type", 2);
        // The page type is set before attachView, so the view already knows its type when
        // onCreateView runs.
        detailView.createPage(detailType);
        attachView(detailView);
        setTitle(R.string.enterprise_info);
    }

    
    
    @Override
    public void setupMenuItems() {
        // Type 2 fills menu slots 1 and 2, and other types fill slots 0 and 1. For example, an
        // intent without enterprise_type yields 2, so the quit item is set.
        if(detailType == 2){
            menuHelper.setShowAsAction(1, 0);
            menuHelper.setItem(1, false, R.string.enterprise_management);
            menuHelper.setShowAsAction(2, 0);
            menuHelper.setItem(2, false, R.string.quit_enterprise);         
        }else {
            menuHelper.setShowAsAction(0, 0);
            menuHelper.setItem(0, false, R.string.cancel_apply);
            menuHelper.setShowAsAction(1, 0);
            menuHelper.setItem(1, false, R.string.again_apply);
        }
    }

    @Override
    public void onBackClicked() {
        setReleaseOnSwitchOut(true);
        switchToLastActivity();
    }
    

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the view reference after the base teardown has run.
        detailView = null;
    }

    @Override
    public boolean hasToolbarMenu() {
        return true;
    }

    @Override
    protected void initViews() {

    }
}
