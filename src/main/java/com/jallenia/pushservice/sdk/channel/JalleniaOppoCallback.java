/*
 * Handles OPPO ColorOS push results. A successful onRegister adds "_4" to the registration id and
 * reports it through JalleniaPushProxy.onBindApplicationSuccess, using the context given to the
 * constructor. Every other callback only logs.
 */
package com.jallenia.pushservice.sdk.channel;

import android.content.Context;

import com.coloros.mcssdk.callback.PushAdapter;
import com.jallenia.pushservice.sdk.JalleniaPushProxy;
import com.jallenia.pushservice.sdk.misc.LogTool;
import com.jallenia.pushservice.sdk.shared.data.BoundApplicationInfo;

public class JalleniaOppoCallback extends PushAdapter {
    private static final String TAG = "OppoPush";
    /**
     * Kept from construction because the PushAdapter callbacks here carry no Context, and the
     * binding call needs one.
     */
    private Context mContext = null;

    public JalleniaOppoCallback(Context context) {
        mContext = context;
    }

    @Override
    public void onRegister(int responseCode, String registerID) {
        // A response code of 0 means success. On any other code, registerID is logged as the
        // message text and nothing is bound.
        if (responseCode == 0) {
            log("register success, token: " + registerID);
            BoundApplicationInfo info = new BoundApplicationInfo();
            // Id "r" is reported as "r_4".
            info.deviceId = registerID + "_4";
            JalleniaPushProxy.onBindApplicationSuccess(info, mContext);
        } else {
            log("register fail, code: " + responseCode + ", msg: " + registerID);
        }
    }

    @Override
    public void onUnRegister(int responseCode) {
        log("on unregister.");
    }

    @Override
    public void onGetPushStatus(int responseCode, int status) {
        log("push status is got, code: " + responseCode + ", status: " + status);
    }

    @Override
    public void onGetNotificationStatus(int responseCode, int status) {
        log("notification status is got, code: " + responseCode + ", status: " + status);
    }

    private static void log(String s) {
        LogTool.i(TAG, s);
    }
}
