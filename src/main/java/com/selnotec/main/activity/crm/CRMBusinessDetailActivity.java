/*
 * Shows one business opportunity's details: onCreate attaches a CRMBusinessDetailView, and each
 * onResume pushes the business object and a tab index from the launching intent into that view.
 * The toolbar has one enabled menu icon at index 0, and going back turns release on before
 * switching to the previous activity.
 */
package com.selnotec.main.activity.crm;

import android.content.Intent;
import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.objects.crm.createOrEdit.CRMBusinessItemData;
import com.selnotec.main.view.crm.CRMBusinessDetailView;

/**
 * 商机详情的activity
 *
 */
public class CRMBusinessDetailActivity extends BaseActivityWithToolBar {
    private CRMBusinessDetailView detailView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(false);
        detailView = CRMBusinessDetailView.create(this);
        attachView(detailView);
        setTitle(R.string.business_detail);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, so the view is filled again from the intent
        // whenever the activity returns to the front.
        loadBusinessData();
    }

    private void loadBusinessData() {
        Intent intent = getIntent();
        detailView.setBusiness((CRMBusinessItemData) intent.getSerializableExtra("business_data"));
        // When the index extra is absent, -1 is passed to selectTab.
        detailView.selectTab(intent.getIntExtra("CRMBusinessDetailActivity_index", -1));
        // Removes the tab index from the activity stack manager's top intent, and skips this when
        // that intent is null.
        Intent intentTemp = getMainApp().getActivityStackManager().getTopIntent();
        if (intentTemp != null) {
            intentTemp.removeExtra("CRMBusinessDetailActivity_index");
        }

    }

    @Override
    public boolean hasToolbarMenu() {
        return true;
    }

    @Override
    public void setupMenuItems() {
        menuHelper.setItem(0, true, R.drawable.btn_menu);
        menuHelper.setItemEnabled(0, true);
    }

    @Override
    public void onBackClicked() {
        setReleaseOnSwitchOut(true);
        switchToLastActivity();
    }

    @Override
    protected void initViews() {
    }
}
