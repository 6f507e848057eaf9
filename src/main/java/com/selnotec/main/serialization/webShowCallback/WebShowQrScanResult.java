/*
 * Callback that passes its content string unchanged to the base and names "respondScanQRCode" as
 * the receiving function.
 */
package com.selnotec.main.serialization.webShowCallback;

import android.support.annotation.NonNull;

public class WebShowQrScanResult extends BaseWebShowCallback {

    public WebShowQrScanResult(String callbackContent) {
        super(callbackContent);
    }

    @NonNull
    @Override
    public String getCallbackFunction() {
        return "respondScanQRCode";
    }
}
