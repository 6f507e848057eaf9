/*
 * Opens the new-customer form: onCreate attaches a CRMCustomCreateOrEditView built with the
 * arguments 0 and -1, and the toolbar shows one enabled save item at index 0.
 */
package com.selnotec.main.activity.crm;

import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.view.crm.creatOrEdit.CRMCustomCreateOrEditView;

/**
 * 新建客户
 */
public class CRMCreateCostumActivity extends BaseActivityWithToolBar {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(false);
        CRMCustomCreateOrEditView editView = CRMCustomCreateOrEditView.create(this, 0, -1);
        setTitle(R.string.create_custom);
        attachView(editView);
    }

    @Override
    public boolean hasToolbarMenu() {
        return true;
    }

    @Override
    public void setupMenuItems() {
        menuHelper.setItem(0, false, R.string.save);
        menuHelper.setItemEnabled(0, true);
    }

    @Override
    public void onBackClicked() {
        // Release is turned on only on the way back, after onCreate turned it off.
        setReleaseOnSwitchOut(true);// 开启返回键
        switchToLastActivity();
    }

    @Override
    protected void initViews() {

    }
}
