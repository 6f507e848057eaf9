package com.zallarix.audio.manager;

/**
 * Keys, result codes and event values shared by AudioEngineClient, VoiceDevManager, the audio
 * service and the call code.
 */
public class VoiceTypesDef {
    /** Parameter key whose value names the audio device to route to ("听筒", "扬声器", "耳机" or a Bluetooth name). */
    public static final int KEY_AUDIO_DEVICE = 1;
    /** Parameter key whose value must be a signed integer. */
    public static final int KEY_NUMERIC_VALUE = 2;
    /** Parameter key whose value is the JSON of the statistics report settings. */
    public static final int LOG_REPORT_PARAM = 3;
    /** Format of a call recording started with startRecordCall. */
    public static final int RECORD_FORMAT = 1;
    /** A parameter value of the wrong form. */
    public static final int RES_INVALID_PARAM = 0x63;
    /** switchDevice was given no device name. */
    public static final int ERROR_INVALID_DEVICE = -1;

    /** Results of the engine calls. */
    public enum VOICE_API_RES {
        API_RES_OK(0), API_RES_FUN_INVALID(-1), API_RES_ENGINE_UNINIT(-2), API_RES_ENGINE_INIT_ALREADY(-3),
        API_RES_CALL_UNSTART(-4);

        private final int value;

        VOICE_API_RES(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** Device events: 1 to 7 are faults of the audio device, plugging is outside that range. */
    public enum DEVICE_STATUS {
        DEVICE_OK(0), DEVICE_NO_PLAYER(1), DEVICE_NO_MIC(2), DEVICE_PLAY(3), DEVICE_CAPTURE(4),
        DEVICE_PLAY_AND_CAPTURE(5), DEVICE_UNPERMISSION(6), DEVICE_PLUG_IN(8), DEVICE_PLUG_OUT(9);

        private final int value;

        DEVICE_STATUS(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /** The status with this value, or null for an unknown value. */
        public static DEVICE_STATUS fromValue(int value) {
            for (DEVICE_STATUS status : values()) {
                if (status.value == value) {
                    return status;
                }
            }
            return null;
        }
    }

    /** Audio devices; 1 is the loudspeaker, 2 and 3 are external sets. */
    public enum DEVICE_TYPE {
        DEVICE_BUILTIN_RECEIVER(0), DEVICE_BUILTIN_SPEAKER(1), DEVICE_HEADSET(2), DEVICE_BLUETOOTH_HFP(3),
        DEVICE_BUILTIN_MICROPHONE(4);

        private final int value;

        DEVICE_TYPE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** Result of the media server's check of a call's session key. */
    public enum AUTH_RESULT {
        AUTH_SUCCESS(0), AUTH_FAIL(1), AUTH_OVERTIME(2), AUTH_DNSERR(3);

        private final int value;

        AUTH_RESULT(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /** The result with this value, or null for an unknown value. */
        public static AUTH_RESULT fromValue(int value) {
            for (AUTH_RESULT result : values()) {
                if (result.value == value) {
                    return result;
                }
            }
            return null;
        }
    }

    /** State of a member's heartbeat with the media server. */
    public enum HEARTBEAT_STATUS {
        HEARTBEAT_OK(0), HEARTBEAT_OVERTIME(1);

        private final int value;

        HEARTBEAT_STATUS(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /** The status with this value, or null for an unknown value. */
        public static HEARTBEAT_STATUS fromValue(int value) {
            for (HEARTBEAT_STATUS status : values()) {
                if (status.value == value) {
                    return status;
                }
            }
            return null;
        }
    }
}
