/*
 * Key names for the private, multi-process preference store where JalleniaPushClient saves the
 * handler class name, the mix flag, the MQTT log flag and the out-test flag before it starts the
 * chain.
 */
package com.jallenia.pushservice.sdk.object;

public class Constant {
    public static final String PREFERENCE_STORAGE_NAME = "JALLENIA_PUSH_STORAGE";
    public static final String KEY_EVENT_HANDLER_CLASS_NAME = "KEY_EVENT_HANDLER_CLASS_NAME";
    public static final String KEY_EVENT_HANDLER_MIX = "KEY_EVENT_HANDLER_MIX";
    public static final String KEY_EVENT_HANDLER_START_FLAG = "KEY_EVENT_HANDLER_START_FLAG";
    public static final String KEY_LOG_NAME = "KEY_LOG_NAME";
    public static final String KEY_EVENT_MQTT_LOG = "KEY_EVENT_MQTT_LOG";
    public static final String KEY_FLAG_OUT_TEST = "KEY_FLAG_OUT_TEST";
}
