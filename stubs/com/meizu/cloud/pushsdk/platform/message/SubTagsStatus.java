package com.meizu.cloud.pushsdk.platform.message;

/**
 * Stand-in for the Meizu push SDK's SubTagsStatus result (not served).
 */
public class SubTagsStatus {
    private final String message;

    public SubTagsStatus(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "SubTagsStatus{message=" + message + "}";
    }
}
