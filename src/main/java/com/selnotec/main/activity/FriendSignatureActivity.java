/*
 * Shows a friend's signature, passed in as the "signature" intent extra, in a toolbar screen that
 * has no menu; back returns to the previous activity.
 */
package com.selnotec.main.activity;

import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.view.FriendSignatureView;

public class FriendSignatureActivity extends BaseActivityWithToolBar
{

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        isActivityOf(FriendSignatureActivity.class);
        setReleaseOnSwitchOut(true);
        super.onCreate(savedInstanceState);

        // The view is built before the extras are checked, but with no extras creation stops here,
        // so the view is never attached and the title is never set.
        FriendSignatureView view = FriendSignatureView.newInstance(this);

        Bundle bundle = getIntent().getExtras();
        if(bundle == null)
        {
            return;
        }

        String signature = bundle.getString("signature");

        view.setSignature(signature);

        attachView(view);

        setTitle(R.string.work_signature);
    }

    @Override
    protected void initViews()
    {

    }

    @Override
    protected void onBasePause() {

    }

    @Override
    protected void onBaseStop()
    {
    }

    @Override
    public void setupMenuItems() {

    }

    @Override
    public boolean hasToolbarMenu() {
        return false;
    }

    @Override
    protected boolean handleMenuKey()
    {
        return true;
    }

    @Override
    public void onBackClicked()
    {
        // Switches to the previous activity first, then runs the standard back press.
        switchToLastActivity();
        onBackPressed();
    }
}
