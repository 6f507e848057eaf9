/*
 * Routes the push service's broadcasts through one registered receiver to a set of per-action
 * handler objects that all share the same JalleniaPushService. The constructor registers this
 * receiver under two intent filters and builds every handler except the alarm handler, which
 * arrives later through setAlarmReceiver. onReceive switches on the action and forwards the
 * untouched context and intent to the matching handler. onDestroy unregisters the receiver and
 * then tears down the alarm handler, if one was set.
 */
package com.jallenia.pushservice.sdk.global;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

/**
 * A broadcast receiver who receives all broadcasts for push service.
 *
 */
public class PushServiceSideReceiver extends BroadcastReceiver {
    private BindApplicationReceiver mBindApplicationReceiver;
    private ConnectionChangeReceiver mConnectionChangeReceiver;
    /**
     * Not created in the constructor, so it stays null until setAlarmReceiver is called; until
     * then ping-wake broadcasts are dropped.
     */
    private AlarmReceiver mAlarmReceiver;
    private JoinGroupReceiver mJoinGroupReceiver;
    private QuitGroupReceiver mQuitGroupReceiver;
    private ServiceConfigReceiver mServiceConfigReceiver;

    private JalleniaPushService mwanxinPushService;

    public void setAlarmReceiver(AlarmReceiver alarmReceiver) {
        mAlarmReceiver = alarmReceiver;
    }

    public PushServiceSideReceiver(JalleniaPushService jalleniaPushService) {
        mwanxinPushService = jalleniaPushService;

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.jallenia.pushservice.sdk.action.BIND_PUSH_APPLICATION");
        intentFilter.addAction("com.jallenia.pushservice.sdk.action.ACTION_PING_WAKE");
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction("com.jallenia.pushservice.sdk.action.RETRY_NETWORK");
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction("com.jallenia.pushservice.sdk.action.JOIN_GROUPS");
        intentFilter.addAction("com.jallenia.pushservice.sdk.action.QUIT_GROUPS");
        intentFilter.addAction("com.jallenia.pushservice.sdk.action.SERVICE_CONFIG");

        // Package broadcasts need a filter of their own: a filter that declares a data scheme only
        // matches intents that carry data, so adding the scheme to the first filter would stop the
        // action-only broadcasts above from matching.
        IntentFilter packageIntentFilter = new IntentFilter();
        packageIntentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        // Package-added intents carry a "package:" URI, so without this scheme the filter would
        // not match them.
        packageIntentFilter.addDataScheme("package");

        mwanxinPushService.registerReceiver(this, intentFilter);
        mwanxinPushService.registerReceiver(this, packageIntentFilter);

        mBindApplicationReceiver = new BindApplicationReceiver(mwanxinPushService);
        mConnectionChangeReceiver = new ConnectionChangeReceiver(mwanxinPushService);
        mJoinGroupReceiver = new JoinGroupReceiver(mwanxinPushService);
        mQuitGroupReceiver = new QuitGroupReceiver(mwanxinPushService);
        mServiceConfigReceiver = new ServiceConfigReceiver(mwanxinPushService);
    }

    public void unregisterReceiver() {
        mwanxinPushService.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        switch (intent.getAction()) {
            case "com.jallenia.pushservice.sdk.action.BIND_PUSH_APPLICATION":
                mBindApplicationReceiver.onReceive(context, intent);
                break;

            // Guarded because the alarm handler is optional and may not have been injected yet.
            case "com.jallenia.pushservice.sdk.action.ACTION_PING_WAKE":
                if (mAlarmReceiver != null) {
                    mAlarmReceiver.onReceive(context, intent);
                }
                break;

            // Connectivity changes, screen-on and explicit retry requests all go to the same
            // handler, which decides whether to reconnect.
            case ConnectivityManager.CONNECTIVITY_ACTION:
            case Intent.ACTION_SCREEN_ON:
            case "com.jallenia.pushservice.sdk.action.RETRY_NETWORK":
                mConnectionChangeReceiver.onReceive(context, intent);
                break;

            case "com.jallenia.pushservice.sdk.action.JOIN_GROUPS":
                mJoinGroupReceiver.onReceive(context, intent);
                break;

            case "com.jallenia.pushservice.sdk.action.QUIT_GROUPS":
                mQuitGroupReceiver.onReceive(context, intent);
                break;

            case "com.jallenia.pushservice.sdk.action.SERVICE_CONFIG":
                mServiceConfigReceiver.onReceive(context, intent);
                break;

            default:
        }

    }

    /**
     * Unregisters first so no broadcast can reach the alarm handler while it is being torn down.
     */
    public void onDestroy() {
        unregisterReceiver();
        if (mAlarmReceiver != null) {
            mAlarmReceiver.onDestroy();
        }
    }
}
