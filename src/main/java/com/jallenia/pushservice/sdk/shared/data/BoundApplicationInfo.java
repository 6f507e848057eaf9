package com.jallenia.pushservice.sdk.shared.data;

import java.io.Serializable;

/**
 * What the push service tells an app once it is bound: the device id that the server knows it by.
 */
public class BoundApplicationInfo implements Serializable {
    public String deviceId;
}
