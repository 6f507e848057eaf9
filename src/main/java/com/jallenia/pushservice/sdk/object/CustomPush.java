/*
 * Fallback push option that reports itself supported and does nothing when chosen, so a chain that
 * reaches it ends there without registering with any vendor service.
 */
package com.jallenia.pushservice.sdk.object;

import android.content.Context;

class CustomPush extends IPushOpt {

    private static final String TAG = "customPush";

    @Override
    public String getName() {
        return "custom";
    }

    @Override
    String[] getPermissions() {
        return null;
    }

    @Override
    boolean isSupported() {
        return true;
    }

    @Override
    void handlePush(Context context, PushParam param) {
    }

}
