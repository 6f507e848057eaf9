/*
 * Shows the code entry view for the InputCodeData passed in the "verify_opt" extra, on the plain
 * base activity without a toolbar.
 */
package com.selnotec.main.activity;

import android.os.Bundle;

import com.selnotec.main.objects.InputCode.InputCodeData;
import com.selnotec.main.view.InputCodeView;

public class InputCodeActivity extends BaseActivity
{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        isActivityOf(InputCodeActivity.class);
        setReleaseOnSwitchOut(false);
        super.onCreate(savedInstanceState);

        // If the extra is missing, the view receives null.
        InputCodeData codeData = (InputCodeData) getIntent().getSerializableExtra("verify_opt");

        InputCodeView codeView = InputCodeView.create(this);
        codeView.setCodeData(codeData);
        showView(codeView);
    }

    @Override
    protected void initViews() {

    }

    @Override
    public void onBackClicked() {
        super.onBackClicked();
        // Release is turned on only after the base back handling has run.
        setReleaseOnSwitchOut(true);
    }
}
