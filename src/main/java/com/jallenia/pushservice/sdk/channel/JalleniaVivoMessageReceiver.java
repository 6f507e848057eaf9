/*
 * Handles Vivo push messages. Clicks are only logged, while onReceiveRegId reports a new regId as
 * a binding tagged "_6".
 */
package com.jallenia.pushservice.sdk.channel;

import android.content.Context;

import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;
import com.jallenia.pushservice.sdk.JalleniaPushProxy;
import com.jallenia.pushservice.sdk.misc.LogTool;
import com.jallenia.pushservice.sdk.shared.data.BoundApplicationInfo;

/**
 * Vivo receiver. It reports regIds that JalleniaVivoPushActionListener has not already reported.
 */
public class JalleniaVivoMessageReceiver extends OpenClientPushMessageReceiver {
    private static final String TAG = "jalleniaVivoMsgReceiver";

    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage msg) {
        // The skip content is only logged with the message id, and no action is taken on the
        // click.
        String customContentString = msg.getSkipContent();

        LogTool.d(TAG, "vivo push click message msgId is " + msg.getMsgId() + " msg content is " + customContentString);
    }

    @Override
    public void onReceiveRegId(Context context, String regId) {

        // The null check also guards the equals call below, which is made on regId.
        if (regId == null) {
            return;
        }
        // 已由WanxinVivoPushActionListener上报过的regId不再重复上报
        if (regId.equals(JalleniaVivoPushActionListener.sVivoRegId)) {
            return;
        }

        LogTool.d("SUFFIX", "getRegisteredDeviceInfo: set VV suffix _6");
        BoundApplicationInfo vvRegisterInfo = new BoundApplicationInfo();
        // Id "v" becomes "v_6", the same as the action listener reports, so either path yields the
        // same deviceId.
        vvRegisterInfo.deviceId = regId + "_6";
        JalleniaPushProxy.onBindApplicationSuccess(vvRegisterInfo, context);

    }
}
