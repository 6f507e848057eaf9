package com.meizu.cloud.pushsdk.platform.message;

/**
 * Stand-in for the Meizu push SDK's PushSwitchStatus result (not served).
 */
public class PushSwitchStatus {
    private final String message;

    public PushSwitchStatus(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "PushSwitchStatus{message=" + message + "}";
    }
}
