/*
 * Holds a fixed hash key built by ChatTarget.makeHashKey from 0 and Integer.MIN_VALUE, plus a list
 * of special device model names.
 */
package com.selnotec.main.misc;

import com.selnotec.main.objects.ChatTarget;

public class DeviceConstants {
    public static final String DEVICE_KEY = ChatTarget.makeHashKey(0, Integer.MIN_VALUE);

    public static final String[] SPECIAL_MODELS = {
            "m3 note"
    };
}
