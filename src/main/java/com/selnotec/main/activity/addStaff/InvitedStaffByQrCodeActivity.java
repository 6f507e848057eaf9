/*
 * Screen that shows an invitation QR code built from the Intent extras "qr_url", "company_name"
 * and "deadline", with -1 as the deadline when that extra is absent. It has a single icon menu
 * item.
 */
package com.selnotec.main.activity.addStaff;

import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.view.addStaff.InvitedStaffByQrCodeView;

public class InvitedStaffByQrCodeActivity extends BaseActivityWithToolBar {


    @Override
    protected void initViews() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        isActivityOf(InvitedStaffByQrCodeActivity.class);
        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(false);
        InvitedStaffByQrCodeView qrCodeView = InvitedStaffByQrCodeView.newInstance(this, getIntent().getStringExtra("qr_url"),
                getIntent().getStringExtra("company_name"), getIntent().getIntExtra("deadline", -1));
        attachView( qrCodeView);
        setTitle(R.string.invite_by_qr);

    }

    @Override
    public void setupMenuItems() {
        // Item 0 is shown enabled, with the "more" icon.
        menuHelper.setItem(0, true, R.drawable.bar_btn_more);

    }

    @Override
    public boolean hasToolbarMenu() {
        return true;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onBackClicked() {
        // onCreate turns release-on-switch-out off; only leaving through back turns it on before
        // returning to the previous activity.
        setReleaseOnSwitchOut(true);
        switchToLastActivity();
    }


}
