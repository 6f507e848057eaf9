/*
 * Shows one enterprise found by a search. The SearchedEnterprise object and a position come from
 * intent extras and go to the view before it is attached. The toolbar menu gets cancel-apply and
 * apply-again items in slots 0 and 1, both hidden at first. Release-on-switch-out is on from the
 * start, and back switches to the last activity and then runs the inherited back handling.
 */
package com.selnotec.main.activity.businessManagement;

import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.objects.other.SearchedEnterprise;
import com.selnotec.main.view.businessManagement.SearchEnterpriseDetailView;

/**
 * The activity to display a searched enterprise
 *
 */
public class SearchEnterpriseDetailActivity extends BaseActivityWithToolBar {

    @Override
    protected void initViews() {
        
    }


    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        isActivityOf(SearchEnterpriseDetailActivity.class);
        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(true);
        SearchEnterpriseDetailView searchEnterpriseDetailView = SearchEnterpriseDetailView.create(this);
        // getSerializableExtra returns null when the item extra is missing, and the cast passes
        // that null on to the view.
        searchEnterpriseDetailView.setEnterprise((SearchedEnterprise)getIntent().getSerializableExtra("item"));
        // The position is -1 when the type extra is absent.
        searchEnterpriseDetailView.setPosition(getIntent().getIntExtra("type", -1));
        attachView(searchEnterpriseDetailView);
        setTitle(R.string.enterprise_info);
    }

    
    @Override
    public void setupMenuItems() {

        menuHelper.setShowAsAction(0, 0);
        menuHelper.setItem(0, false, R.string.cancel_apply);
        // Both items start hidden and appear only after a later setItemVisible call.
        menuHelper.setItemVisible(0, false);
        
        menuHelper.setShowAsAction(1, 0);
        menuHelper.setItem(1, false, R.string.again_apply);
        menuHelper.setItemVisible(1, false);
    }

    @Override
    public void onBackClicked() {
        switchToLastActivity();
        super.onBackClicked();
    }

    @Override
    public boolean hasToolbarMenu() {
        return  true;
    }


}
