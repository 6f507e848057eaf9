/*
 * Lets the user enter an address, starting from the SimpleAddressData in the "address" extra, with
 * a confirm item in the toolbar; pauses are forwarded to the view.
 */
package com.selnotec.main.activity;

import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.objects.SimpleAddressData;
import com.selnotec.main.view.InputAddressView;

public class InputAddressActivity extends BaseActivityWithToolBar
{
    private InputAddressView addressView;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(true);
        addressView = InputAddressView.create(this);
        // The extra is cast directly; if it is missing, null is passed to the view.
        addressView.setAddressData((SimpleAddressData) getIntent().getSerializableExtra("address"));
        attachView(addressView);
        setTitle(R.string.input_address);
    }

    @Override
    public void onBackClicked()
    {
        switchToLastActivity();
    }

    @Override
    protected void initViews() {

    }

    @Override
    public void setupMenuItems()
    {
        // Item 0 shows the confirm text.
        menuHelper.setItem(0, false, R.string.confirm);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Forwards the pause to the view once the view exists.
        if(addressView != null)
        {
            addressView.onPause();
        }
    }

    @Override
    public boolean hasToolbarMenu() {
        return true;
    }
}
