/*
 * Job picker. The view takes its mode from the modify_type extra, 0 if absent, before it is
 * attached. The toolbar menu has one save item that starts disabled. Release-on-switch-out is set
 * in onCreate, and back calls switchToLastActivity and then onBackPressed.
 */
package com.selnotec.main.activity.businessManagement;

import android.content.Intent;
import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.view.businessManagement.SelectJobView;

/**
 * The activity to fulfill select job operation requirement
 *
 */
public class SelectJobActivity extends BaseActivityWithToolBar {
    private SelectJobView jobView = null;
    @Override
    protected void initViews() {
        
    }
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        isActivityOf(SelectJobActivity.class);
        setReleaseOnSwitchOut(true);
        super.onCreate(savedInstanceState);
        jobView = SelectJobView.create(this);
        Intent intent = getIntent();
        // The mode is set before attachView so that the view has it when it is created.
        jobView.setMode(intent.getIntExtra("modify_type", 0));
        attachView(jobView);
        setTitle(R.string.select_job);
    }

    
    @Override
    public void setupMenuItems() {
        menuHelper.setItem(0, false, R.string.save);
        // Save starts disabled and stays that way until something enables slot 0 through the menu
        // helper.
        menuHelper.setItemEnabled(0, false);
    }

    @Override
    public void onBackClicked() {
        switchToLastActivity();
        onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the view reference after the base teardown has run.
        jobView = null;
    }
    
    @Override
    public boolean hasToolbarMenu() {
        return true;
    }
}
