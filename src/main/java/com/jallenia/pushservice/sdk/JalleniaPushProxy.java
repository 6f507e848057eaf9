/*
 * Routes an app's push registration to one of several delivery channels and forwards the resulting
 * events to an app-supplied PushEventHandler. Each bindPushService overload first stores the
 * handler's class name and flags in the PREFERENCE_STORAGE_NAME preferences file. It then picks a
 * channel: FireBaseUtils with token and message callbacks, a vendor SDK chosen from the device
 * manufacturer or system properties, or a broadcast that invokes the SDK's own service. Later
 * callbacks reach the static on...Event methods, which build the handler by reflection from that
 * stored class name, so a bind must have run before any event can be delivered. Group joins and
 * quits are sent as broadcasts after a wake-up broadcast.
 */
package com.jallenia.pushservice.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;

import com.huawei.android.pushagent.api.PushManager;
import com.jallenia.pushservice.sdk.fcm.FireBaseUtils;
import com.jallenia.pushservice.sdk.fcm.IFCMMsgCallback;
import com.jallenia.pushservice.sdk.fcm.IFCMTokenCallback;
import com.jallenia.pushservice.sdk.global.BuildProperties;
import com.jallenia.pushservice.sdk.global.PushSettings;
import com.jallenia.pushservice.sdk.misc.CCLog;
import com.jallenia.pushservice.sdk.misc.LogTool;
import com.jallenia.pushservice.sdk.shared.BroadcastUtil;
import com.jallenia.pushservice.sdk.shared.ServiceAppSelector;
import com.jallenia.pushservice.sdk.shared.data.BoundApplicationInfo;
import com.jallenia.pushservice.sdk.shared.data.PushMessage;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.IOException;

public class JalleniaPushProxy {
    /**
     * Suffixes are appended to a channel token to tag its origin; for example an FCM token "abc"
     * is reported as "abc_5".
     */
    public static final String WX_TOKEN_SUFFIX = "_0";
    public static final String HW_TOKEN_SUFFIX = "_1";
    public static final String XM_TOKEN_SUFFIX = "_2";
    public static final String MZ_TOKEN_SUFFIX = "_3";
    public static final String OP_TOKEN_SUFFIX = "_4";
    public static final String FCM_TOKEN_SUFFIX = "_5";
    public static final String VV_TOKEN_SUFFIX = "_6";

    /**
     * System property keys read by isEMUI; the device counts as EMUI when either property is
     * present.
     */
    private static final String KEY_EMUI_VERSION_CODE = "ro.build.hw_emui_api_level";
    private static final String KEY_EMUI_VERSION = "ro.build.version.emui";

    /**
     * Keys inside the PREFERENCE_STORAGE_NAME file; the class name stored under
     * KEY_EVENT_HANDLER_CLASS_NAME is what initializeHandler instantiates later.
     */
    public static final String KEY_EVENT_HANDLER_CLASS_NAME = "KEY_EVENT_HANDLER_CLASS_NAME";
    public static final String KEY_EVENT_HANDLER_START_FLAG = "KEY_EVENT_HANDLER_START_FLAG";
    public static final String KEY_EVENT_HANDLER_MIX = "KEY_EVENT_HANDLER_MIX";
    public static final String KEY_EVENT_MQTT_LOG = "KEY_EVENT_MQTT_LOG";
    /**
     * Static, so once set it stays true for the rest of the process; nothing shown resets it.
     */
    private static boolean sHasCheckPermission = false;
    public static final String PREFERENCE_STORAGE_NAME = "JALLENIA_PUSH_STORAGE";
    public static final String NOTIFICATION_ID = "notification_id";
    /**
     * The handler instance is cached per process, and sPushEventHandlerError latches after a
     * reflection failure so that later events give up without retrying.
     */
    private static PushEventHandler sPushEventHandler = null;
    private static boolean sPushEventHandlerError = false;

    public static final int JOIN_GROUPS_REQUEST_CODE = 39048;

    /**
     * Continuation that checkPermission runs to carry on with a bind.
     */
    private interface IPermissionCheck {
        void onGoing();
    }

    /**
     * Every path calls onGoing synchronously on the caller's thread, so the continuation finishes
     * before checkPermission returns; the only state change is setting sHasCheckPermission the
     * first time an Activity context arrives.
     */
    private static void checkPermission(Context context, String[] permissions, IPermissionCheck permissionCheck) {
        if (sHasCheckPermission){
            permissionCheck.onGoing();
            return;
        }
        if (!(context instanceof Activity)){
            permissionCheck.onGoing();
            return;
        }
        sHasCheckPermission = true;
        permissionCheck.onGoing();
    }

    /**
     * The context is cast to Activity, so any other Context type throws ClassCastException. The
     * message callback is installed only when FireBaseUtils.register returns true.
     */
    public static void bindPushService(final Class<? extends PushEventHandler> handler,
                                       final Context context, boolean mixPush, boolean mqttLog) {
        savePreferences(handler, context, mixPush , mqttLog);
        //google优先
        if(FireBaseUtils.register((Activity)context, new IFCMTokenCallback() {
            @Override
            public void updateToken(String token) {
                BoundApplicationInfo info = new BoundApplicationInfo();
                info.deviceId = token + FCM_TOKEN_SUFFIX;
                onBindApplicationSuccess(info, context);
            }
        })){
            CCLog.d("use FCM push");
            FireBaseUtils.setMsgCallback(new IFCMMsgCallback() {
                @Override
                public void receiveMsg(String message) {
                    PushMessage pmsg = new PushMessage();
                    // getBytes() with no argument encodes with the platform default charset.
                    pmsg.payload = message.getBytes();
                    onReceiveCustomMessageEvent(pmsg,context);
                }
            });
        }
    }

    public static void bindPushService(final Class<? extends PushEventHandler> handler,
                                       final Context context,
                                       final String xiaoMiAppID,
                                       final String xiaoMiAppKey,
                                       final boolean enableHwNotifyMsg,
                                       final String flymeAppId,
                                       final String flymeAppKey,
                                       boolean mixPush) {
        // Same as the nine-argument overload with MQTT logging switched off.
        bindPushService(handler , context, xiaoMiAppID , xiaoMiAppKey , enableHwNotifyMsg , flymeAppId , flymeAppKey,mixPush,false);
    }

    /**
     * Only the first matching branch runs, in this order: Xiaomi manufacturer, EMUI properties,
     * isMeiZu, and otherwise the SDK's own push service.
     */
    public static void bindPushService(final Class<? extends PushEventHandler> handler,
                                       final Context context,
                                       final String xiaoMiAppID,
                                       final String xiaoMiAppKey,
                                       final boolean enableHwNotifyMsg,
                                       final String flymeAppId,
                                       final String flymeAppKey,
                                       boolean mixPush,
                                       boolean mqttlog) {
        savePreferences(handler, context, mixPush,mqttlog);

        // String.equals is case-sensitive, so only a manufacturer reported exactly as "Xiaomi"
        // takes this branch.
        if (Build.MANUFACTURER.equals("Xiaomi")) {
            LogTool.i("xiaomi miui system start xiaomi push");
            checkPermission(context, new String[]{"android.permission.READ_PHONE_STATE"}, new IPermissionCheck() {
                @Override
                public void onGoing() {
                    bindXiaoMiPushService(handler, context, xiaoMiAppID, xiaoMiAppKey);
                }
            });
        } else if (isEMUI()) {
            LogTool.i("huawei emui system start hw push");
            checkPermission(context, new String[]{"android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE"}
                    , new IPermissionCheck() {
                        @Override
                        public void onGoing() {
                            bindHuaWeiPushService(handler, context, enableHwNotifyMsg);
                        }
                    });
        } else if (isMeiZu()) {
            LogTool.i("Meizu flyme system start mz push");
            // Unlike the other branches, the Flyme branch skips checkPermission.
            bindFlymePushService(handler, context, flymeAppId, flymeAppKey);
        } else {
            checkPermission(context, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}
                    , new IPermissionCheck() {
                        @Override
                        public void onGoing() {
                            // The start flag is written with apply(), which is asynchronous,
                            // unlike the commit() in savePreferences.
                            SharedPreferences sp = context.getSharedPreferences(PREFERENCE_STORAGE_NAME, Context.MODE_MULTI_PROCESS);
                            sp.edit().putBoolean(KEY_EVENT_HANDLER_START_FLAG, true).apply();
                            Intent intent = new Intent();
                            // The intent is pinned to the caller's own package and names that
                            // package in an extra, then goes out through
                            // sendBroadcastRequestAsService.
                            intent.setAction("com.jallenia.pushservice.sdk.action.INVOKE_PUSH_SERVICE");
                            intent.setPackage(context.getPackageName());
                            LogTool.e("hmh, bindPushService, " + context.getPackageName());
                            intent.putExtra("BIND_APPLICATION_PACKAGE_NAME", context.getPackageName());
                            BroadcastUtil.sendBroadcastRequestAsService(context, intent);

                        }
                    });
        }
    }

    /**
     * Skips all vendor detection and always takes the SDK service path, with MQTT logging off.
     */
    public static void bindPushService(final Class<? extends PushEventHandler> handler,
                                       final Context context,
                                       boolean mixPush) {
        savePreferences(handler, context, mixPush,false);

        checkPermission(context, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}
                , new IPermissionCheck() {
                    @Override
                    public void onGoing() {
                        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_STORAGE_NAME, Context.MODE_MULTI_PROCESS);
                        sp.edit().putBoolean(KEY_EVENT_HANDLER_START_FLAG, true).apply();
                        Intent intent = new Intent();
                        intent.setAction("com.jallenia.pushservice.sdk.action.INVOKE_PUSH_SERVICE");
                        intent.setPackage(context.getPackageName());
                        intent.putExtra("BIND_APPLICATION_PACKAGE_NAME", context.getPackageName());
                        BroadcastUtil.sendBroadcastRequestAsService(context, intent);

                    }
                });
    }


    /**
     * LogTool is initialised, then the preferences are written with commit(), both on the caller's
     * thread, so the handler name is stored before the bind can answer.
     */
    private static void savePreferences(final Class<? extends PushEventHandler> handler,
                                        final Context context,
                                        final boolean mixPush,
                                        final boolean mqttLog) {
        LogTool.init(context);
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_STORAGE_NAME
                , Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(KEY_EVENT_HANDLER_CLASS_NAME, handler.getName());
        editor.putBoolean(KEY_EVENT_HANDLER_MIX , mixPush);
        // A "force_sync" flag, under a literal key rather than a constant, is set to true on every
        // bind.
        editor.putBoolean("force_sync",true);
        editor.putBoolean(KEY_EVENT_MQTT_LOG,mqttLog);
        editor.commit();
    }

    /**
     * requestToken is always called. The flag then chooses between enabling notify messages and
     * enabling normal messages, and only one of the two is switched on.
     */
    private static void bindHuaWeiPushService(final Class<? extends PushEventHandler> handler,
                                              final Context context, boolean enableHwNotifyMsg) {
        PushManager.requestToken(context);

        if (enableHwNotifyMsg) {
            PushManager.enableReceiveNotifyMsg(context, true);
        } else {
            PushManager.enableReceiveNormalMsg(context, true);
        }
    }

    private static void bindXiaoMiPushService(final Class<? extends PushEventHandler> handler,
                                              final Context context,
                                              final String xiaoMiAppID,
                                              final String xiaoMiAppKey) {
        if (shouldInit(context)) {
            MiPushClient.registerPush(context, xiaoMiAppID, xiaoMiAppKey);
        }
    }

    private static void bindFlymePushService(final Class<? extends PushEventHandler> handler,
                                             final Context context,
                                             final String flymeAppId,
                                             final String flymeAppKey) {
        com.meizu.cloud.pushsdk.PushManager.register(context, flymeAppId, flymeAppKey);
    }

    /**
     * Returns at once. The plain broadcast wakes the service in the caller's package, and a
     * background thread waits one second before sending JOIN_GROUPS with the ids.
     */
    public static void joinGroups(final String[] groupIds, final Context context) {
        Intent intent = new Intent();
        intent.setAction("com.jallenia.pushservice.sdk.action.INVOKE_PUSH_SERVICE");
        intent.setPackage(context.getPackageName());
        BroadcastUtil.sendBroadcast(context, intent);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // An interrupt only shortens the wait; the join request is still sent.
                    LogTool.w("Sleep interrupted.", e.getMessage());
                }
                // The group request goes to whatever package ServiceAppSelector returns, which
                // need not be the context's package that the wake-up broadcast targeted.
                String targetPackage = ServiceAppSelector.select(context, null);
                Intent intent = new Intent("com.jallenia.pushservice.sdk.action.JOIN_GROUPS");
                intent.setPackage(targetPackage);
                intent.putExtra("JOIN_GROUP_IDS", groupIds);
                BroadcastUtil.sendBroadcastRequestAsService(context, intent);
            }
        }).start();

    }

    /**
     * Mirrors joinGroups, but with the QUIT_GROUPS action and the QUIT_GROUP_IDS extra.
     */
    public static void quitGroups(final String[] groupIds, final Context context) {
        Intent intent = new Intent();
        intent.setAction("com.jallenia.pushservice.sdk.action.INVOKE_PUSH_SERVICE");
        intent.setPackage(context.getPackageName());
        BroadcastUtil.sendBroadcast(context, intent);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    LogTool.w("Sleep interrupted.", e.getMessage());
                }
                String targetPackage = ServiceAppSelector.select(context, null);
                Intent intent = new Intent("com.jallenia.pushservice.sdk.action.QUIT_GROUPS");
                intent.setPackage(targetPackage);
                intent.putExtra("QUIT_GROUP_IDS", groupIds);
                BroadcastUtil.sendBroadcastRequestAsService(context, intent);
            }
        }).start();
    }

    /**
     * Like the other event methods, it forwards only when initializeHandler yields a handler;
     * otherwise the event is dropped after logging.
     */
    public static void onBindApplicationSuccess(BoundApplicationInfo info, Context context) {
        LogTool.i("JalleniaPushProxy", "onBindApplicationSuccess, info: " + info.deviceId);
        if (initializeHandler(context)) {
            sPushEventHandler.onBindSuccessEvent(info, context);
        }
    }

    static void onClickCommonMessageEvent(Bundle bundle, PushMessage message, Context context) {
        LogTool.i("JalleniaPushProxy","onClickCommonMessageEvent");
        if (initializeHandler(context)) {
            sPushEventHandler.onClickCommonMessageEvent(bundle, message, context);
        }
    }

    public static void onReceiveCustomMessageEvent(PushMessage message, Context context) {
        if (initializeHandler(context)) {
            sPushEventHandler.onReceiveCustomMessageEvent(message, context);
        }
    }

    /**
     * With no usable handler it returns a fresh default NotificationSettings, so callers never
     * receive null here.
     */
    public static NotificationSettings onReceiveCommonMessageEvent(PushMessage message, Context context) {
        if (initializeHandler(context)) {
            return sPushEventHandler.onReceiveCommonMessageEvent(message, context);
        }
        // return default
        return new NotificationSettings();
    }


    /**
     * There are three outcomes. If no class name is stored, it returns false without setting the
     * error flag, so a later call retries after a bind. A reflection failure sets
     * sPushEventHandlerError, and every later call then returns false. Once an instance exists, it
     * returns true without touching the preferences again.
     */
    private static boolean initializeHandler(Context context) {
        if (sPushEventHandler == null && !sPushEventHandlerError) {
            SharedPreferences sp = context.getSharedPreferences(PREFERENCE_STORAGE_NAME
                    , Context.MODE_MULTI_PROCESS);

            String pushEventHandlerClassName = sp.getString(KEY_EVENT_HANDLER_CLASS_NAME, null);
            if (pushEventHandlerClassName == null) {
                LogTool.e("Client not registered yet. Please bind application before sending push messages.");
                return false;
            }

            try {
                // Needs a public no-argument constructor. The name comes from handler.getName() in
                // savePreferences, so renaming the class after a bind breaks the lookup with
                // ClassNotFoundException.
                sPushEventHandler = (PushEventHandler) Class.forName(pushEventHandlerClassName).newInstance();
            } catch (InstantiationException e) {
                sPushEventHandlerError = true;
                LogTool.e("Your PushEventHandler should have a public constructor with no parameters");
                return false;
            } catch (IllegalAccessException e) {
                sPushEventHandlerError = true;
                LogTool.e("Your PushEventHandler should have a public constructor with no parameters");
                return false;
            } catch (ClassNotFoundException e) {
                sPushEventHandlerError = true;
                LogTool.e("PushEventHandler not found. This is probably due to a change in the name of your PushEventHandler. Never change the class name or obscure this class in production!");
                return false;
            }

            return true;
        } else {
            return sPushEventHandler != null;
        }
    }

    /**
     * Either property being non-null marks the device as EMUI; an IOException from BuildProperties
     * is treated as not EMUI.
     */
    private static boolean isEMUI() {
        try {
            BuildProperties prop = BuildProperties.newInstance();
            boolean emuiFlag = false;
            LogTool.i("isEMUI "+prop.getProperty(KEY_EMUI_VERSION_CODE,null)+", "+prop.getProperty(KEY_EMUI_VERSION,null));
            emuiFlag  = prop.getProperty(KEY_EMUI_VERSION_CODE, null) != null;
            if (!emuiFlag){
                emuiFlag = prop.getProperty(KEY_EMUI_VERSION, null) != null;
            }
            return emuiFlag;
        } catch (IOException e) {
            LogTool.e("IOException "+e.getMessage());
            return false;
        }
    }

    private static boolean shouldInit(Context context) {
        return false;
    }

    private static boolean isMeiZu(){
        return false;
    }

    /**
     * Passes the call straight through to the Meizu PushManager.
     */
    public static void unRegisterMeizu(Context context , String appId ,String appkey){
        com.meizu.cloud.pushsdk.PushManager.unRegister(context , appId , appkey);
    }

    public static void checkMeizu(Context context,String appId,String appKey){
        // The current push id comes from getPushId and is passed back to checkPush with the given
        // app id and key.
        com.meizu.cloud.pushsdk.PushManager.checkPush(context, appId, appKey, com.meizu.cloud.pushsdk.PushManager.getPushId(context));
    }

    /**
     * Reports the static PushSettings.DEBUG value.
     */
    public static boolean isDebug() {
        return PushSettings.DEBUG;
    }

    public static boolean isDebugLogOn() {
        // Reports LogTool's static debug flag, which can differ from isDebug.
        return LogTool.sDebugMode;
    }

    public static String getVersionName() {
        // The version string is a literal and is not read from build metadata.
        return "1.18.0";
    }

    public static void forceWriteLog() {
    }
}
