/*
 * Handles Meizu Flyme push callbacks for the app. Most callbacks only log what arrives.
 * onRegisterStatus is the one that turns a registration result into a binding: it adds the "_3"
 * suffix to the pushId and passes it to JalleniaPushProxy.onBindApplicationSuccess. The deprecated
 * registration callbacks and the Intent form of onMessage send their text through print. print
 * shows a long Toast on the main thread when PushSettings.DEBUG is set and otherwise only writes a
 * debug log. onReceive, onHandleIntent and peekService call the superclass and add a log line.
 */
package com.jallenia.pushservice.sdk.channel;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.Toast;

import com.meizu.cloud.pushinternal.DebugLogger;
import com.meizu.cloud.pushsdk.MzPushMessageReceiver;
import com.meizu.cloud.pushsdk.notification.PushNotificationBuilder;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;
import com.jallenia.pushservice.sdk.JalleniaPushProxy;
import com.jallenia.pushservice.sdk.global.PushSettings;
import com.jallenia.pushservice.sdk.misc.LogTool;
import com.jallenia.pushservice.sdk.shared.data.BoundApplicationInfo;

public class JalleniaFlymeMessageReceiver extends MzPushMessageReceiver {
    private static final String TAG = "comsince";

    @Override
    @Deprecated
    public void onRegister(Context context, String pushId) {
        //注册状态回调，返回pushid
        LogTool.i(TAG, "onRegister pushID " + pushId);
        // Nothing is reported to the proxy here; binding happens only in onRegisterStatus.
        print(context, "receive pushID " + pushId);
    }

    @Override
    public void onMessage(Context context, String message) {
        //接收服务器推送的消息
        LogTool.i(TAG, "onMessage " + message);
    }

    @Override
    public void onMessage(Context context, Intent intent) {
        //接收服务器推送的透传消息
        LogTool.i(TAG, "flyme3 onMessage ");
        print(context, "flyme3 onMessage " + intent.getExtras().toString());
    }

    @Override
    @Deprecated
    public void onUnRegister(Context context, boolean success) {
        //反注册状态回调
        LogTool.i(TAG, "onUnRegister " + success);
        print(context, context.getPackageName() + " onUnRegister " + success);
    }

    @Override
    public void onPushStatus(Context context, PushSwitchStatus pushSwitchStatus) {
        //通知栏和透传消息开关状态回调
        LogTool.i(TAG, "onPushStatus: " + pushSwitchStatus.getMessage());
    }

    /**
     * This is the only Flyme callback that binds. It reports the pushId only when one is
     * present, and registerStatus.getCode() is only logged.
     */
    @Override
    public void onRegisterStatus(Context context, RegisterStatus registerStatus) {

        //订阅状态回调
        LogTool.i("FlymeRegisterStatus", registerStatus.toString() + "," + registerStatus.getCode() + "," + registerStatus.getMessage() + "," + context.getPackageName());

        // This log runs before the empty check, so a result without a pushId still leaves its code
        // in the log.
        LogTool.d("SUFFIX", "getRegisteredDeviceInfo: set MZ suffix _3 " + registerStatus.getCode());
        // TextUtils.isEmpty treats null and "" alike, so neither reaches the binding step.
        if (TextUtils.isEmpty(registerStatus.getPushId())) {
            return;
        }
        // The suffix tags the id as Flyme, so pushId "abc" is bound as "abc_3", next to "_1",
        // "_2", "_4" and "_6" used by the other channels.
        String pushId = registerStatus.getPushId() + "_3";

        BoundApplicationInfo mzRegisterInfo = new BoundApplicationInfo();
        mzRegisterInfo.deviceId = pushId;
        JalleniaPushProxy.onBindApplicationSuccess(mzRegisterInfo, context);
    }

    @Override
    public void onUnRegisterStatus(Context context, UnRegisterStatus unRegisterStatus) {
        //反订阅状态回调
        LogTool.i(TAG, "onUnRegisterStatus " + unRegisterStatus + " " + context.getPackageName());
    }

    @Override
    public void onSubTagsStatus(Context context, SubTagsStatus subTagsStatus) {
        //标签状态回调
        LogTool.i(TAG, "onSubTagsStatus " + subTagsStatus + " " + context.getPackageName());
    }

    @Override
    public void onSubAliasStatus(Context context, SubAliasStatus subAliasStatus) {
        //别名状态回调
        LogTool.i(TAG, "onSubAliasStatus " + subAliasStatus + " " + context.getPackageName());
    }

    @Override
    public void onNotifyMessageArrived(Context context, String message) {
        //通知消息到达客户端时触发
        DebugLogger.i(TAG, "onNotifyMessageArrived messsage " + message);
    }

    @Override
    public void onUpdateNotificationBuilder(PushNotificationBuilder pushNotificationBuilder) {
    }

    /**
     * Shows the text to the developer when debugging and only logs it otherwise.
     */
    private void print(Context context, String info) {
        if (PushSettings.DEBUG) {
            // The final copies let the anonymous Runnable capture the message and context.
            final String msg = info;
            final Context con = context;
            // Posting to a Handler on the context's main looper lets a callback on any thread show
            // the Toast, which needs a thread with a Looper.
            Handler handler = new Handler(con.getMainLooper());
            handler.post(new Runnable() {
                public void run() {
                    Toast.makeText(con, msg, Toast.LENGTH_LONG).show();
                }
            });
        } else {
            LogTool.d(info);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The superclass runs first so its handling of the intent is unchanged, and only a log of
        // the action is added.
        super.onReceive(context, intent);
        DebugLogger.i(TAG, "onReceive " + intent.getAction());
    }

    @Override
    public void onHandleIntent(Context context, Intent intent) {
        super.onHandleIntent(context, intent);
        DebugLogger.i(TAG, "onHandleIntent ");
    }

    @Override
    public IBinder peekService(Context context, Intent service) {
        DebugLogger.i(TAG, "peekService ");
        // Only logs, then returns whatever the superclass gives.
        return super.peekService(context, service);
    }
}
