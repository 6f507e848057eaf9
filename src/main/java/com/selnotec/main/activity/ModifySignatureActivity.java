package com.selnotec.main.activity;

import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.view.ModifySignatureView;

/**
 * Edits the user's signature given in the "signature" extra; menu item 0 saves it.
 */
public class ModifySignatureActivity extends BaseActivityWithToolBar {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        isActivityOf(ModifySignatureActivity.class);
        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(true);
        ModifySignatureView view = ModifySignatureView.create(this);
        view.setSignature(getIntent().getStringExtra("signature"));
        attachView(view);
        setTitle(R.string.sign);
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected boolean hasToolbarMenu() {
        return true;
    }

    @Override
    protected void setupMenuItems() {
        menuHelper.setItem(0, false, R.string.save);
    }
}
