/*
 * Starts a connection retry on the service's PushConnectionManager for every broadcast it
 * receives. Before that, it resets the wake-up retry interval when connectivity changes or the
 * screen turns on.
 */
package com.jallenia.pushservice.sdk.global;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.jallenia.pushservice.sdk.misc.LogTool;

public class ConnectionChangeReceiver extends BroadcastReceiver {

    private JalleniaPushService mPushService;

    public ConnectionChangeReceiver(JalleniaPushService service){
        mPushService = service;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // An unlisted action matches no case but still reaches the retry below. The alarm-driven
        // retry leaves the interval unchanged, unlike the two system events.
        switch (action){
            case ConnectivityManager.CONNECTIVITY_ACTION :
                PushSettings.resetWakeUpNetworkRetryInterval();
                LogTool.i("Network retry by internet connectivity change.");
                break;
            case Intent.ACTION_SCREEN_ON :
                PushSettings.resetWakeUpNetworkRetryInterval();
                LogTool.i("Network retry by screen on.");
                break;
            case "com.jallenia.pushservice.sdk.action.RETRY_NETWORK" :
                LogTool.i("Network retry by AlarmManager.");
                break;
        }

        mPushService.mPushConnectionManager.retryConnection();
    }

}
