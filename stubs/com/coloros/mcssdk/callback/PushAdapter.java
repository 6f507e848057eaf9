package com.coloros.mcssdk.callback;

/**
 * Stand-in for the OPPO push SDK's callback adapter (not served): responseCode 0 is success.
 */
public class PushAdapter {
    public void onRegister(int responseCode, String registerID) {
    }

    public void onUnRegister(int responseCode) {
    }

    public void onGetPushStatus(int responseCode, int status) {
    }

    public void onGetNotificationStatus(int responseCode, int status) {
    }
}
