/*
 * Instead of routing the code itself, this handler reopens the app web page for the stored hash
 * key and enterprise id. It hands the page the scanned text through a WebShowQrScanResult
 * callback, and the three -1 arguments go to ActivitySwitcher as given.
 */
package com.selnotec.main.serialization.QRScan;

import android.support.annotation.Nullable;

import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.serialization.webShowCallback.WebShowQrScanResult;

public class WebQRScanData extends QRScanBase {
    private String mHashKey;
    private int mEnterpriseId;

    public WebQRScanData(String hashKey, int enterpriseId) {
        mEnterpriseId = enterpriseId;
        mHashKey = hashKey;
    }

    @Override
    public void switchToQRCodeResultActivity(BaseActivity activity, @Nullable String qrCode) {
        // The code is passed as received, untrimmed and possibly null, because the base class's
        // null and trim handling is not called.
        ActivitySwitcher.openAppWebWithCallback(activity, mEnterpriseId, mHashKey,  -1, -1, -1,
                new WebShowQrScanResult(qrCode));
    }
}
