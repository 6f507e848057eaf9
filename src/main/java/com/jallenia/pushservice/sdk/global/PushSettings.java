/*
 * Holds process-wide mutable settings for the push SDK: server URLs, API paths, timeouts and a
 * backoff for network retries. getMqttServerUrl prefers an address obtained by query over the
 * debug or official default. useCustomServerURL turns the relative API paths into absolute ones on
 * a custom base. The retry interval doubles on each read up to a cap, and
 * resetWakeUpNetworkRetryInterval restores the minimum.
 */
package com.jallenia.pushservice.sdk.global;

import android.text.TextUtils;

public class PushSettings {
    public static boolean DEBUG = false;
    public static boolean CUSTOM = false;
    public static String MQTT_SERVER_URL_DEBUG = "";
    public static String MQTT_SERVER_URL_OFFICIAL = "";
    /**
     * When non-empty, getMqttServerUrl returns this ahead of both defaults.
     */
    public static String MQTT_SERVER_QUERIED = null;
    public static String API_SERVER_URL_BASE_0 = "";
    public static String API_SERVER_URL_BASE_1 = "";
    public static String API_SERVER_URL_BASE_2 = "";
    public static String API_URL_REGISTER_DEVICE = "/api/register";
    public static String API_URL_JOIN_GROUP = "/api/joinGroup";
    public static String API_URL_QUIT_GROUP = "/api/quitGroup";
    public static String API_URL_GET_DEVICE = "/dns?id=";
    public static String API_URL_GET_DEVICE_SERVER_0 = "";
    public static String API_URL_GET_DEVICE_SERVER_1 = "";
    public static String API_URL_GET_DEVICE_SERVER_2 = "";
    public static final int MQTT_VERSION = 4; // MQTT 3.1.1
    public static int mqttConnectionTimeout = 30;
    public static int httpConnectionTimeout = 30;
    public static int httpReadTimeout = 30;
    /**
     * 4 * 60 = 240.
     */
    public static int keepAliveInterval = 4 * 60;
    public static int disconnectTimeout = 1; // 1 sec
    public static boolean cleanSession = false;
    public static final int MIN_WAKEUP_NETWORK_RETRY_INTERVAL = 15; // 15 sec
    public static final int MAX_WAKEUP_NETWORK_RETRY_INTERVAL = 60 * 16; // 16 min
    private static int wakeUpNetworkRetryInterval = MIN_WAKEUP_NETWORK_RETRY_INTERVAL;
    public static final int MAX_WAKE_LOCK_HOLD_TIME = 35; // 35 sec


    public static void useCustomServerURL(String apiURL, String pushURL) {
        API_SERVER_URL_BASE_1 = apiURL;
        API_URL_GET_DEVICE_SERVER_1 = pushURL;

        // re-generate default pathes for API
        API_URL_REGISTER_DEVICE = API_SERVER_URL_BASE_1 + "/api/register";
        API_URL_JOIN_GROUP = API_SERVER_URL_BASE_1 + "/api/joinGroup";
        API_URL_QUIT_GROUP = API_SERVER_URL_BASE_1 + "/api/quitGroup";
    }

    public static String getMqttServerUrl() {
        // isEmpty treats both null and "" as no queried server.
        if (!TextUtils.isEmpty(MQTT_SERVER_QUERIED)) {
            return MQTT_SERVER_QUERIED;
        }

        if (PushSettings.DEBUG) {
            return MQTT_SERVER_URL_DEBUG;
        } else {
            return MQTT_SERVER_URL_OFFICIAL;
        }
    }

    /**
     * Get the retry interval to use now; the next call returns the doubled value, up to the maximum.
     *
     * @return retry interval in seconds
     */
    public static int getWakeUpNetworkRetryInterval() {
        // Successive calls return 15, 30, 60, 120, 240, 480, 960, then 960 every time after that.
        // At 960 the stored value becomes 1920, the next call clamps it back to 960, and the value
        // alternates from then on while the returned value stays at 960.
        int interval = wakeUpNetworkRetryInterval;
        if (interval > MAX_WAKEUP_NETWORK_RETRY_INTERVAL) {
            wakeUpNetworkRetryInterval = MAX_WAKEUP_NETWORK_RETRY_INTERVAL;
            return wakeUpNetworkRetryInterval;
        } else {
            wakeUpNetworkRetryInterval = interval * 2;
        }

        return interval;
    }

    public static void resetWakeUpNetworkRetryInterval() {
        wakeUpNetworkRetryInterval = MIN_WAKEUP_NETWORK_RETRY_INTERVAL;
    }
}
