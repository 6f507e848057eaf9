/*
 * Reacts to a service-config broadcast by comparing the requested debug flag with the current
 * PushSettings.DEBUG. When the two differ, it asks the push service to stop itself for this app's
 * package.
 */
package com.jallenia.pushservice.sdk.global;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jallenia.pushservice.sdk.misc.LogTool;

public class ServiceConfigReceiver extends BroadcastReceiver {
    private JalleniaPushService mPushService;
    public ServiceConfigReceiver(JalleniaPushService globalService) {
        mPushService = globalService;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean curDebugMode = PushSettings.DEBUG;
        // Defaulting to the current value means an intent without this extra never counts as a
        // change.
        boolean debugMode = intent.getBooleanExtra("SERVICE_CONFIG_DEBUG_MODE", curDebugMode);
        LogTool.i("SerConfig onReceive, debugMode " + curDebugMode + " -> " + debugMode);
        if (debugMode != curDebugMode) {
            mPushService.shouldStopSelf(context.getPackageName());
        }
    }
}
