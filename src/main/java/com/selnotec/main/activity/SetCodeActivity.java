/*
 * Shows a SetCodeView whose mode and title come from the integer extra "input_code_mode", with no
 * toolbar menu. onBaseStop is overridden empty, so the base class's stop handling is skipped.
 */
package com.selnotec.main.activity;

import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.view.SetCodeView;

public class SetCodeActivity extends BaseActivityWithToolBar {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        isActivityOf(SetCodeActivity.class);
        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(false);
        SetCodeView setCodeView = SetCodeView.newInstance(this);
        Bundle bundle = getIntent().getExtras();
        // With no extras, the method returns before attachView, so no view is shown and no title
        // is set.
        if (bundle == null) {
            return;
        }
        // If the key is missing, the mode is 0 and the change-code title is used.
        int style = bundle.getInt("input_code_mode");
        setCodeView.setMode(style);
        attachView(setCodeView);
        // Modes 0 and 1 share the change-code title and mode 2 gets the input-password title; any
        // other value, such as 3, sets no title here.
        switch (style) {
            case 0:
            case 1:
                setTitle(R.string.change_code);
                break;
            case 2:
                setTitle(R.string.input_password);
                break;
        }
    }

    @Override
    protected void initViews() {

    }

    @Override
    public void setupMenuItems() {

    }

    @Override
    public void onBackClicked() {
        setReleaseOnSwitchOut(true);
        switchToLastActivity();
    }

    @Override
    public boolean hasToolbarMenu() {
        return false;
    }

    @Override
    protected void onBaseStop() {
    }
}
