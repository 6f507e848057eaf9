/*
 * Relays each start request to this app's ApplicationSideReceiver: the incoming extras are copied,
 * the action is taken from the BROADCAST_ACTION extra, the rebuilt intent is broadcast to that
 * receiver, and the service stops itself.
 */
package com.jallenia.pushservice.sdk;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import com.jallenia.pushservice.sdk.shared.BroadcastUtil;

public class ResponseService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        Intent receiverIntent = new Intent();
        try {
            receiverIntent.putExtras(intent.getExtras());
            receiverIntent.setAction(intent.getStringExtra("BROADCAST_ACTION"));
        }catch (Exception e){
            e.printStackTrace();
        }
        receiverIntent.setPackage(getPackageName());
        // FLAG_INCLUDE_STOPPED_PACKAGES plus an explicit component lets the broadcast reach the
        // receiver even while the package is in the stopped state.
        receiverIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        receiverIntent.setComponent(new ComponentName(getPackageName(), ApplicationSideReceiver.class.getName()));
        BroadcastUtil.sendBroadcast(this, receiverIntent);
        stopSelf();
        // START_NOT_STICKY keeps the system from restarting the service with a null intent after
        // it is killed.
        return START_NOT_STICKY;
    }
}
