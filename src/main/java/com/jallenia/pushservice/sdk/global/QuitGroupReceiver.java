/*
 * Handles a quit-groups broadcast by passing the QUIT_GROUP_IDS extra to the device manager, and
 * reloads the push connection's groups only when quitGroups reports true.
 */
package com.jallenia.pushservice.sdk.global;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class QuitGroupReceiver extends BroadcastReceiver {
    private final JalleniaPushService mPushService;

    public QuitGroupReceiver(JalleniaPushService pushService) {
        mPushService = pushService;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String[] groupIDs = intent.getStringArrayExtra("QUIT_GROUP_IDS");
        if (mPushService.mGlobalDeviceManager.quitGroups(groupIDs)) {
            mPushService.mPushConnectionManager.reloadGroup();
        }
    }
}
