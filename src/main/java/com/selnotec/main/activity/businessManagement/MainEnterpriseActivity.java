/*
 * Lists the enterprises of the current user. The view opens on the page from the type extra, 0 by
 * default, and gets pause calls from this activity. The toolbar menu has two text items, search
 * and create. Back turns release-on-switch-out on, opens the main page with argument 3 and then
 * runs the inherited back handling.
 */
package com.selnotec.main.activity.businessManagement;

import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.view.businessManagement.MainEnterpriseView;

/**
 * The activity for manage the enterprises belong to the current user
 * 
 */
public class MainEnterpriseActivity extends BaseActivityWithToolBar {
    private MainEnterpriseView mainView = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        isActivityOf(MainEnterpriseActivity.class);
        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(false);
        mainView = MainEnterpriseView.create(this);
        // The starting page is set before attachView creates the view.
        mainView.setCurrentPage(getIntent().getIntExtra("type", 0));
        attachView(mainView);
        setTitle(R.string.owned_enterprise);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The view is no fragment of this screen: its resume (the tab asked for, the guides) comes from here.
        if(mainView != null){
            mainView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(mainView != null){
            // Passes the pause on to the view; the call is skipped when mainView is null.
            mainView.onPause();
        }
    }

    @Override
    protected void initViews() {
        
    }

    @Override
    public void setupMenuItems() {
        // Both slots get their show-as-action value before their titles are set.
        menuHelper.setShowAsAction(0, 0);
        menuHelper.setShowAsAction(1, 0);
        menuHelper.setItem(0, false, R.string.search_enterprise);
        menuHelper.setItem(1, false, R.string.create_new_enterprise);
    }


    @Override
    public void onBackClicked() {
        setReleaseOnSwitchOut(true);
        // switchToMainPage runs before the inherited onBackClicked, with release-on-switch-out
        // already true.
        ActivitySwitcher.switchToMainPage(this, 3);
        super.onBackClicked();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the view reference after the base teardown has run.
        mainView = null;
    }

    @Override
    public boolean hasToolbarMenu() {
        return  true;
    }
}
