package com.vivo.push;

import android.content.Context;

/**
 * Stand-in for the vivo push SDK (not served): this machine is no vivo device, so push is not
 * supported and there is no regId.
 */
public class PushClient {
    private PushClient() {
    }

    public static PushClient getInstance(Context context) {
        return new PushClient();
    }

    public boolean isSupport() {
        return false;
    }

    public void initialize() {
    }

    public void turnOnPush(IPushActionListener listener) {
    }

    public String getRegId() {
        return null;
    }
}
