/*
 * Receives an app's join request, hands the ids from the JOIN_GROUP_IDS extra to
 * GlobalDeviceManager.joinGroups, and calls reloadGroup on the connection manager only when that
 * added a new id.
 */
package com.jallenia.pushservice.sdk.global;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jallenia.pushservice.sdk.misc.LogTool;

import java.util.Arrays;

public class JoinGroupReceiver extends BroadcastReceiver {
    private JalleniaPushService mPushService;
    public JoinGroupReceiver(JalleniaPushService service){
        mPushService = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String[] additionalGroups = intent.getStringArrayExtra("JOIN_GROUP_IDS");
        LogTool.i("New joinGroup request from Application received: "+Arrays.toString(additionalGroups));
        // A missing extra gives null, which joinGroups rejects by returning false.
        if(this.mPushService.mGlobalDeviceManager.joinGroups(additionalGroups))
            this.mPushService.mPushConnectionManager.reloadGroup();
    }
}
