package com.meizu.cloud.pushsdk.platform.message;

/**
 * Stand-in for the Meizu push SDK's UnRegisterStatus result (not served).
 */
public class UnRegisterStatus {
    private final String message;

    public UnRegisterStatus(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "UnRegisterStatus{message=" + message + "}";
    }
}
