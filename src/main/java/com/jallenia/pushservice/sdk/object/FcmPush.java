/*
 * Firebase option, chosen on API level 14 and above. Both callbacks post to the application
 * context captured before registration, not to the Activity passed in. Each token reaches
 * JalleniaPushProxy as a bound-application event, and each message as a custom message event. The
 * message callback is set only after register has been called.
 */
package com.jallenia.pushservice.sdk.object;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.jallenia.pushservice.sdk.JalleniaPushProxy;
import com.jallenia.pushservice.sdk.fcm.FireBaseUtils;
import com.jallenia.pushservice.sdk.fcm.IFCMMsgCallback;
import com.jallenia.pushservice.sdk.fcm.IFCMTokenCallback;
import com.jallenia.pushservice.sdk.misc.LogTool;
import com.jallenia.pushservice.sdk.shared.data.BoundApplicationInfo;
import com.jallenia.pushservice.sdk.shared.data.PushMessage;

/**
 * Registers with Firebase and forwards both the token and incoming messages to JalleniaPushProxy.
 */
public class FcmPush extends IPushOpt {
    private static final String TAG = "FcmPush";

    @Override
    public String getName() {
        return "fcm";
    }

    @Override
    String[] getPermissions() {
        return null;
    }

    @Override
    boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    @Override
    void handlePush(final Context context, PushParam param) {
        LogTool.d("use FCM push");
        final Context appContext = context.getApplicationContext();
        // Precondition: the context in PushParam must be an Activity here, because the cast throws
        // ClassCastException for an application or service context.
        FireBaseUtils.register((Activity) context, new IFCMTokenCallback() {
            @Override
            public void updateToken(String token) {
                BoundApplicationInfo boundApplicationInfo = new BoundApplicationInfo();

                // The suffix marks this channel in the device id, e.g. token "abc" becomes
                // "abc_5", while HmsPush appends "_1", so ids from the two channels stay distinct.
                boundApplicationInfo.deviceId = token + "_5";
                JalleniaPushProxy.onBindApplicationSuccess(boundApplicationInfo, appContext);
            }
        });

        FireBaseUtils.setMsgCallback(new IFCMMsgCallback() {
            @Override
            public void receiveMsg(String msg) {
                PushMessage pushMessage = new PushMessage();
                // getBytes uses the platform default charset, which is UTF-8 on Android.
                pushMessage.payload = msg.getBytes();
                JalleniaPushProxy.onReceiveCustomMessageEvent(pushMessage, appContext);
            }
        });
    }

}
