/*
 * Full-screen page without a toolbar that shows a QRCodeScanDetailView fed with the scan info from
 * the Intent, and stops scanning on every pause. While the release flag is set, the back key is
 * consumed with no action. Otherwise the back key runs onBackClicked, which sets that flag and
 * returns to the previous activity.
 */
package com.selnotec.main.activity;

import android.os.Bundle;

import com.selnotec.main.serialization.QRScan.QRScanBase;
import com.selnotec.main.view.QRCodeScanDetailView;

public class QRCodeScanActivity extends BaseActivity {
    private QRCodeScanDetailView scanDetailView = null;

    @Override
    protected void initViews() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        isActivityOf(QRCodeScanActivity.class);

        super.onCreate(savedInstanceState);

        scanDetailView = QRCodeScanDetailView.create(this);
        scanDetailView.setScanInfo((QRScanBase) getIntent().getSerializableExtra("scanExtra"));

        showView(scanDetailView);
    }

    @Override
    public void onBackClicked() {
        setReleaseOnSwitchOut(true);
        switchToLastActivity();
    }

    @Override
    protected boolean handleBackKey() {
        if (isReleaseOnSwitchOut()) {
            return true;
        } else {
            onBackClicked();
            return true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        scanDetailView.stopScanning();
    }
}
