package com.jallenia.pushservice.sdk.channel;

import android.content.Context;

import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;
import com.jallenia.pushservice.sdk.JalleniaPushProxy;
import com.jallenia.pushservice.sdk.misc.LogTool;
import com.jallenia.pushservice.sdk.shared.data.BoundApplicationInfo;

/**
 * Reports the Vivo regId once turning push on succeeds, and records it so
 * JalleniaVivoMessageReceiver skips the same id.
 */
public class JalleniaVivoPushActionListener implements IPushActionListener {
    private static final String TAG = "jalleniaVivoPushAction";
    private Context mContext;
    /**
     * This is static and shared across the process. It is written only by onStateChanged and read
     * by JalleniaVivoMessageReceiver.
     */
    public static String sVivoRegId = null;

    public JalleniaVivoPushActionListener(Context context) {
        mContext = context;
    }

    @Override
    public void onStateChanged(int state) {
        // A state of 0 means push was opened. Any other value only logs.
        if (state != 0) {
            LogTool.w(TAG, "open vivo push failed state code is " + state);
        } else {
            LogTool.w(TAG, "open vivo push successfully");
            PushClient pushClient = PushClient.getInstance(mContext);
            //判断 regid
            String regId = pushClient.getRegId();
            // When there is no regId yet, nothing is stored or reported, so the receiver's later
            // report is not skipped.
            if (regId == null) {
                return;
            }
            // The id is stored before it is reported, so the receiver treats it as already sent.
            sVivoRegId = regId;


            BoundApplicationInfo vvRegisterInfo = new BoundApplicationInfo();
            // "_6" is the Vivo suffix, the same one JalleniaVivoMessageReceiver uses.
            vvRegisterInfo.deviceId = regId + "_6";
            JalleniaPushProxy.onBindApplicationSuccess(vvRegisterInfo, mContext);

        }
    }
}
