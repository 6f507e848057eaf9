/*
 * Holds process-wide static callbacks that bridge Firebase Cloud Messaging to the app. register
 * checks the platform level and Google Play Services, stores the token callback, and passes on any
 * token that already exists. updateToken and receiveMsg drop empty input, and drop calls made
 * while no callback is set. Otherwise they post delivery to the main thread and read the callback
 * field again there, so an unregister that happens in between suppresses delivery. Topic
 * subscription is handed straight to FirebaseMessaging.
 */
package com.jallenia.pushservice.sdk.fcm;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.jallenia.pushservice.sdk.misc.LogTool;

/**
 * Fire base push 辅助类 <br/>
 * 注意需要开启合适的googleplay服务
 *
 */
public class FireBaseUtils {
    private static IFCMTokenCallback sTokenCallback;
    private static IFCMMsgCallback sMsgCallback;
    private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    private final static boolean FLAG_CKECK_STATUS = false;

    private final static boolean FLAG_MAIN_PROCESS_LIMIT = false;

    /**
     * @return support google play
     */
    public static boolean register(Activity activity, IFCMTokenCallback tokenCallback) {
        // Returns false and stores nothing when the platform is below API 14, the callback is null
        // or Play Services is unavailable, so any earlier callback stays in place.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return false;
        }
        if (tokenCallback == null) {
            return false;
        }

        if (!checkPlayServices(activity)) {
            log("no support google play ");
            return false;
        }

        sTokenCallback = tokenCallback;
        // On a fresh install the token may not exist yet; in that case only a later updateToken
        // call delivers it to the callback.
        String token = FirebaseInstanceId.getInstance().getToken();
        // if has token, then update
        if (token != null) {
            updateToken(token);
        }
        return true;
    }

    public static void unregister() {
        sTokenCallback = null;
    }

    public static void setMsgCallback(IFCMMsgCallback msgCallback) {
        sMsgCallback = msgCallback;
    }

    public static void log(String msg) {
        LogTool.d("FireBasePush", msg);
    }

    public static void updateToken(final String token) {
        if (sTokenCallback == null) {
            return;
        }

        if (TextUtils.isEmpty(token)) {
            return;
        }

        log("update token " + token);

        // Posting to the main looper lets callers on any thread deliver, as the callback
        // interfaces require. Copying the field to a local means a concurrent unregister cannot
        // null it between the check and the call.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                IFCMTokenCallback callback = sTokenCallback;
                if (callback != null) {
                    callback.updateToken(token);
                }
            }
        });

    }

    public static void receiveMsg(final String msg) {
        if (sMsgCallback == null) {
            return;
        }

        if (TextUtils.isEmpty(msg)) {
            return;
        }

        log("receiveMsg msg " + msg);

        // Uses the same main-thread hand-off as updateToken, and sMsgCallback is read at run time,
        // so clearing it before the post runs drops the message.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                IFCMMsgCallback callback = sMsgCallback;
                if (callback != null) {
                    callback.receiveMsg(msg);
                }
            }
        });

    }

    /**
     * Check the device to make sure it has the Google Play Services APK.
     */
    private static boolean checkPlayServices(Activity activity) {
        // Any result other than SUCCESS counts as unsupported, whether services are missing,
        // outdated or disabled; no resolution dialog is shown.
        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
        if (resultCode != ConnectionResult.SUCCESS) {
            return false;
        } else {
            return true;
        }

    }

    /**
     * 订阅主题
     */
    public static void subscribeToTopic(String topic) {
        FirebaseMessaging.getInstance().subscribeToTopic(topic);
    }

    /**
     * 取消订阅主题
     */
    public static void unsubscribeFromTopic(String topic) {
        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
    }

}
