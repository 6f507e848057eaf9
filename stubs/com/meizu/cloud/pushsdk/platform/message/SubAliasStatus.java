package com.meizu.cloud.pushsdk.platform.message;

/**
 * Stand-in for the Meizu push SDK's SubAliasStatus result (not served).
 */
public class SubAliasStatus {
    private final String message;

    public SubAliasStatus(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "SubAliasStatus{message=" + message + "}";
    }
}
