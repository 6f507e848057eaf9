package com.selnotec.main.misc;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.selnotec.main.core.CoService;
import com.selnotec.main.objmgr.NotifyManager;

/**
 * Told when the user swipes a notification away (its delete intent). A chat's notification
 * carries the chat's hash key and the time of its newest message: the chat's notification state
 * is dropped so the next message starts a fresh one. Other notifications carry only their id.
 * The service registers one instance after the login (register) and drops it on exit.
 */
public class IntentDeleteReceiver extends BroadcastReceiver {
    public static final String ACTION_NOTIFY_DELETE = "com.selnotec.main.NOTIFY_DELETE";
    private static final String EXTRA_ID = "notify_id";
    private static final String EXTRA_HASH_KEY = "hash_key";
    private static final String EXTRA_TIME = "time";

    private final CoService service;
    private boolean registered = false;

    public IntentDeleteReceiver(CoService service) {
        this.service = service;
    }

    /** For a notification that needs nothing done when removed (only logged). */
    public static PendingIntent createCancelIntent(Context context, int notifyId) {
        Intent intent = new Intent(ACTION_NOTIFY_DELETE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_ID, notifyId);
        return PendingIntent.getBroadcast(context, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /** For a chat's notification: the chat and the time of the message it showed. */
    public static PendingIntent createDeleteIntent(Context context, int notifyId, String hashKey, int time) {
        Intent intent = new Intent(ACTION_NOTIFY_DELETE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_ID, notifyId);
        intent.putExtra(EXTRA_HASH_KEY, hashKey);
        intent.putExtra(EXTRA_TIME, time);
        return PendingIntent.getBroadcast(context, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public synchronized void register() {
        if (registered) {
            return;
        }
        service.registerReceiver(this, new IntentFilter(ACTION_NOTIFY_DELETE));
        registered = true;
    }

    public synchronized void unregister() {
        if (!registered) {
            return;
        }
        try {
            service.unregisterReceiver(this);
        } catch (IllegalArgumentException e) {
            AppLogger.logError("notification", "IntentDeleteReceiver not registered: " + e);
        }
        registered = false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ACTION_NOTIFY_DELETE.equals(intent.getAction())) {
            return;
        }
        int id = intent.getIntExtra(EXTRA_ID, -1);
        String hashKey = intent.getStringExtra(EXTRA_HASH_KEY);
        AppLogger.logInfo("notification", "notification removed: id=" + id + ", hk=" + hashKey
                + ", time=" + intent.getIntExtra(EXTRA_TIME, 0));
        if (!TextUtils.isEmpty(hashKey)) {
            NotifyManager.clearMessageNotify(service, hashKey);
        }
    }
}
