/*
 * vivo option. It is supported when a context is set and the vivo PushClient reports support. It
 * then initializes that client and turns push on, reporting through a
 * JalleniaVivoPushActionListener.
 */
package com.jallenia.pushservice.sdk.object;

import android.content.Context;

import com.vivo.push.PushClient;
import com.jallenia.pushservice.sdk.channel.JalleniaVivoPushActionListener;
import com.jallenia.pushservice.sdk.misc.LogTool;

public class VivoPush extends IPushOpt {

    private static final String TAG = "VivoPush";

    private Context mContext;

    public VivoPush(Context context) {
        mContext = context;
    }

    @Override
    public String getName() {
        return "vivo";
    }

    @Override
    String[] getPermissions() {
        return null;
    }

    @Override
    boolean isSupported() {
        if (null == mContext) {
            LogTool.w(TAG, "vivo push context should not be null");
            return false;
        }

        boolean isSupport = false;
        try {
            // An exception from the support check counts as unsupported, so the chain moves on
            // instead of failing.
            isSupport = PushClient.getInstance(mContext).isSupport();
            if (!isSupport) {
                LogTool.w(TAG, "vivo push is not support");
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogTool.w(TAG, "vivo push check is support catch exception " + e.getMessage());
            return false;
        }

        return true;
    }

    @Override
    void handlePush(Context context, PushParam param) {
        // initialize runs before turnOnPush. Both use the context passed to handlePush, not the
        // stored one.
        PushClient.getInstance(context).initialize();
        PushClient.getInstance(context).turnOnPush(new JalleniaVivoPushActionListener(context));
    }

}
