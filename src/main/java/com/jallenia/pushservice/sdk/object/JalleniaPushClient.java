/*
 * Entry point. bindPushService starts logging, stores the handler class and flags in the shared
 * preference store, then runs the param's chain so the first supported push option registers. If
 * the out-test flag differs from the stored one, it also broadcasts the new debug mode to the
 * app's own package.
 */
package com.jallenia.pushservice.sdk.object;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.jallenia.pushservice.sdk.PushEventHandler;
import com.jallenia.pushservice.sdk.global.PushSettings;
import com.jallenia.pushservice.sdk.misc.LogTool;
import com.jallenia.pushservice.sdk.shared.BroadcastUtil;

public class JalleniaPushClient {
    private JalleniaPushClient() {}

    public static void bindPushService(Class<? extends PushEventHandler> handlerClass, PushParam param) {
        LogTool.init(param.getContext());
        initConfig(param.getContext(), handlerClass, param);
        param.getChain().process(param);
    }

    private static void initConfig(Context context, Class<? extends PushEventHandler> handlerClass, PushParam param) {
        // MODE_MULTI_PROCESS lets other processes of the app reread these values.
        SharedPreferences mPushSharedPreference = context.getSharedPreferences(Constant.PREFERENCE_STORAGE_NAME, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor mEditor = mPushSharedPreference.edit();

        mEditor.putString(Constant.KEY_EVENT_HANDLER_CLASS_NAME, handlerClass.getName());
        mEditor.putBoolean(Constant.KEY_EVENT_HANDLER_MIX, param.getFlagMixPush());
        mEditor.putBoolean("force_sync", true);
        mEditor.putBoolean(Constant.KEY_EVENT_MQTT_LOG, false);

        // test 环境开关
        boolean previousOutTest = mPushSharedPreference.getBoolean(Constant.KEY_FLAG_OUT_TEST, false);
        mEditor.putBoolean(Constant.KEY_FLAG_OUT_TEST, param.getFlagOutTest());

        // commit writes synchronously, so the values are stored before the chain runs.
        mEditor.commit();

        PushSettings.DEBUG = param.getFlagOutTest();

        // A false flag leaves sDebugMode as it was; it is not reset.
        if (PushSettings.DEBUG) {
            LogTool.sDebugMode = true;
        }

        // E.g. stored false and new true sends the broadcast with true. A first run with false
        // sends nothing, because the default read is also false.
        if (previousOutTest != param.getFlagOutTest()) {
            Intent intent = new Intent("com.jallenia.pushservice.sdk.action.SERVICE_CONFIG");
            intent.setPackage(context.getPackageName());
            intent.putExtra("SERVICE_CONFIG_DEBUG_MODE", param.getFlagOutTest());
            BroadcastUtil.sendBroadcastRequestAsService(context, intent);
        }

    }

    public static void clearNotification(Context context, int msgId) {
        NotificationManager notificationMgr;
        notificationMgr = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationMgr.cancel(msgId);
    }

}
