package com.zallarix.statisticscollectorlib.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Turns connectivity and WiFi broadcasts into a network status for its listener.
 */
public class NetworkStatusReceiver extends BroadcastReceiver {
    private final NetworkChangeListener listener;

    public NetworkStatusReceiver(NetworkChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        int status;
        if (info == null || !info.isConnected()) {
            status = 0;
        } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            status = 1;
        } else {
            status = 2;
        }
        listener.onNetworkStatusChange(status);
    }
}
