/*
 * Relays a start request as a broadcast to this app's own package. It copies every extra, takes
 * the broadcast action from the BROADCAST_ACTION extra, sends the result through BroadcastUtil and
 * then stops itself.
 */
package com.jallenia.pushservice.sdk.global;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.jallenia.pushservice.sdk.shared.BroadcastUtil;

public class RequestService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        if (intent != null ) {
            Intent outIntent = new Intent();
            outIntent.putExtras(intent.getExtras());
            outIntent.setAction(intent.getStringExtra("BROADCAST_ACTION"));
            // Limits delivery to receivers in this app's package.
            outIntent.setPackage(getPackageName());
            outIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            BroadcastUtil.sendBroadcast(this, outIntent);
        }

        stopSelf();
        // The service does no lasting work, so it is not recreated if the system kills it.
        return Service.START_NOT_STICKY;
    }
}
