/*
 * Shows the reply screen for one group-join application. Creation goes through canFinishCreate,
 * whose boolean result tells the base class whether creation may complete. It returns false when
 * the intent has no extras; otherwise it returns whatever the view's loadApply gives for the
 * application type and id.
 */
package com.selnotec.main.activity.verifyNorgroup;

import android.content.Intent;
import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.view.verifyNorgroup.VerifyNorgroupDetailView;

/**
 * 入群申请回复界面
 */
public class VerifyNorgroupDetailActivity extends BaseActivityWithToolBar {

    @Override
    protected boolean canFinishCreate(Bundle savedInstanceState) {
        this.setReleaseOnSwitchOut(false);
        final Intent intent = getIntent();
        final Bundle bundle = intent.getExtras();
        // Returns before any view is attached, so nothing is shown when the bundle is missing.
        if (bundle == null)
            return false;

        final int applyId = bundle.getInt("apply_id");
        final int applyType = bundle.getInt("apply_type");
        final VerifyNorgroupDetailView verifyNorgroupDetailView = VerifyNorgroupDetailView.create(this);
        this.attachView(verifyNorgroupDetailView);
        this.setTitle(R.string.apply_detail);

        // The view is attached and the title set before loading, so both happen even if loadApply
        // reports false.
        return verifyNorgroupDetailView.loadApply(applyType, applyId);
    }

    @Override
    protected void initViews() {

    }

    @Override
    public void onBackClicked() {
        this.setReleaseOnSwitchOut(true);
        this.switchToLastActivity();
    }

    @Override
    public void setupMenuItems() {

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean hasToolbarMenu() {
        return false;
    }
}
