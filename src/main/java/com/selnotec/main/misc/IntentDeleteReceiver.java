package com.selnotec.main.misc;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.selnotec.main.objmgr.NotifyManager;

/**
 * Told when the user clears one of the app's status-bar notifications (their deleteIntent):
 * NotifyManager forgets that notification, so the next message starts a fresh one. A chat's
 * notification (createDeleteIntent) is notification type 1 of its chat; the merged one
 * (createCancelIntent) is type 10. The service registers it once logged in.
 */
public class IntentDeleteReceiver extends BroadcastReceiver {
    private static final String ACTION_DELETE = "com.yun.qiao.iminc.action.NOTIFY_DELETE";
    private static final String ACTION_CANCEL = "com.yun.qiao.iminc.action.NOTIFY_CANCEL";

    private final Context context;
    private boolean registered = false;

    public IntentDeleteReceiver(Context context) {
        this.context = context;
    }

    /** Repeated calls do nothing once registered. */
    public void register() {
        if (registered) {
            return;
        }
        IntentFilter filter = new IntentFilter(ACTION_DELETE);
        filter.addAction(ACTION_CANCEL);
        context.registerReceiver(this, filter);
        registered = true;
    }

    public static PendingIntent createDeleteIntent(Context context, int notifyId, String hashKey, int time) {
        Intent intent = new Intent(ACTION_DELETE).setPackage(context.getPackageName())
                .putExtra("notify_id", notifyId).putExtra("hashkey", hashKey).putExtra("time", time);
        return PendingIntent.getBroadcast(context, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static PendingIntent createCancelIntent(Context context, int notifyId) {
        Intent intent = new Intent(ACTION_CANCEL).setPackage(context.getPackageName()).putExtra("notify_id", notifyId);
        return PendingIntent.getBroadcast(context, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        AppLogger.logInfo("notification", "IntentDeleteReceiver, " + intent.getAction() + ", id="
                + intent.getIntExtra("notify_id", -1) + ", hashkey=" + intent.getStringExtra("hashkey"));
        if (ACTION_DELETE.equals(intent.getAction())) {
            NotifyManager.cancelSingleNotify(context, 1, intent.getStringExtra("hashkey"));
        } else if (ACTION_CANCEL.equals(intent.getAction())) {
            NotifyManager.cancelNotify(context, 10);
        }
    }
}
