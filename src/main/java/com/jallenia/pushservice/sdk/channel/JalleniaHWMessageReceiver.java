/*
 * Receives Huawei push agent events. Only the three-argument onToken reports a binding: it tags
 * the token with "_1" and passes it to JalleniaPushProxy.onBindApplicationSuccess. Each other
 * override logs what it gets and calls the superclass, before or after logging, so the base
 * receiver's handling still runs.
 */
package com.jallenia.pushservice.sdk.channel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.huawei.android.pushagent.PushReceiver;
import com.huawei.android.pushagent.api.PushEventReceiver;
import com.jallenia.pushservice.sdk.JalleniaPushProxy;
import com.jallenia.pushservice.sdk.misc.LogTool;
import com.jallenia.pushservice.sdk.shared.data.BoundApplicationInfo;

import java.io.UnsupportedEncodingException;

public class JalleniaHWMessageReceiver extends PushEventReceiver {

    @Override
    public void onToken(Context context, String token, Bundle extras) {
        // The superclass runs first. The token is then logged with the belongId from extras and
        // bound.
        super.onToken(context, token, extras);
        LogTool.i("hw receiver , token = " + token + ",belongId = " + extras.getString("belongId"));
        LogTool.d("SUFFIX", "getRegisteredDeviceInfo: set HW suffix _1");
        BoundApplicationInfo hwRegisterInfo = new BoundApplicationInfo();
        // "_1" tags the token as Huawei, the same suffix JalleniaHmsMessageService uses, so both
        // Huawei paths report under one channel tag.
        hwRegisterInfo.deviceId = token + "_1";
        JalleniaPushProxy.onBindApplicationSuccess(hwRegisterInfo, context);
    }

    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        // new String(msg) decodes with the platform default charset. This is for the log only.
        LogTool.i("onPushMsg, data1=" + new String(msg) + ", bundle=" + bundle.getString("pushMsg"));
        // Returns the superclass result unchanged, so this override adds only the log.
        return super.onPushMsg(context, msg, bundle);
    }

    @Override
    public void onEvent(Context context, PushReceiver.Event event, Bundle extras) {
        LogTool.i("onEvent, event=" + event.name() + ", " + event.hashCode() + ", " + event + ", bundle=" + extras.getString("pushMsg"));
        LogTool.i("onEvent, detail bundle=" + extras.toString());
        super.onEvent(context, event, extras);
    }

    @Override
    public void onPushMsg(Context context, byte[] msg, String token) {
        // Only the token is logged here. The byte payload goes to the superclass without being
        // read.
        LogTool.i("onPushMsg, data2=" + token);
        super.onPushMsg(context, msg, token);
    }

    @Override
    public void onPushState(Context context, boolean pushState) {
        super.onPushState(context, pushState);
        LogTool.i("onPushState, data=" + pushState);
    }


    /**
     * This two-argument form only logs. Unlike the Bundle form, it does not bind the token.
     */
    @Override
    public void onToken(Context context, String token) {
        super.onToken(context, token);
        LogTool.i("onToken, data=" + token);
    }

    /**
     * Passes straight through to the superclass and keeps its declared exception.
     */
    @Override
    protected void a(Context context, Intent data) throws UnsupportedEncodingException {
        super.a(context, data);
    }

}
