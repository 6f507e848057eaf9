package com.jallenia.pushservice.sdk.shared.data;

/**
 * Bound info of an app served by the push service of another package, named in from.
 */
public class ExtendedBoundApplicationInfo extends BoundApplicationInfo {
    public String from;

    public ExtendedBoundApplicationInfo(BoundApplicationInfo info) {
        this.deviceId = info.deviceId;
    }
}
