/*
 * Adapts the Paho MQTT client's Logger interface to xlog. Each level method writes one info-level
 * xlog line tagged MQTT, carrying the level constant, source class, method and message. A single
 * static switch, off by default, gates all output for all instances, and isLoggable returns it
 * whatever the level. The trace, log, dumpTrace and initialise hooks write nothing, and
 * formatMessage returns an empty string.
 */
package com.jallenia.pushservice.sdk.misc;

import com.tencent.mars.xlog.Log;
import org.eclipse.paho.client.mqttv3.logging.Logger;

import java.util.Arrays;
import java.util.ResourceBundle;

public class MqttLogger implements Logger {
    private static final String TAG = "MQTT";
    private static final String SPLIT = "-";
    private static final String BRACKET_L = "(";
    private static final String BRACKET_R = ")";

    /**
     * Static, so setMQttLoggable turns output on or off for every MqttLogger at once.
     */
    private static boolean sMqttLoggable = false;
    public static void setMQttLoggable(boolean loggable) {
        sMqttLoggable = loggable;
    }

    @Override
    public void setResourceName(String resourceName) {

    }

    @Override
    public boolean isLoggable(int level) {
        // The level is ignored, so Paho sees every level as enabled or none as enabled.
        return sMqttLoggable;
    }

    @Override
    public void severe(String sourceClass, String sourceMethod, String msg) {
        // Builds level-class(method)msg with no separator before msg; class Comms, method connect
        // and message done give <SEVERE value>-Comms(connect)done.
        if (isLoggable(SEVERE)) {
            // Every level goes to xlog at info level, and the level shows only as the leading int
            // constant.
            Log.i(TAG, SEVERE + SPLIT + sourceClass + BRACKET_L + sourceMethod + BRACKET_R + msg);
        }
    }

    @Override
    public void severe(String sourceClass, String sourceMethod, String msg, Object[] params) {
        // Params are appended after another dash via Arrays.toString, which renders a null array
        // as the text null.
        if (isLoggable(SEVERE)) {
            Log.i(TAG, SEVERE + SPLIT + sourceClass + BRACKET_L + sourceMethod + BRACKET_R + msg + SPLIT + Arrays.toString(params));
        }
    }

    @Override
    public void severe(String sourceClass, String sourceMethod, String msg, Object[] params, Throwable thrown) {
        // The throwable is not written; only the params follow the message.
        if (isLoggable(SEVERE)) {
            Log.i(TAG, SEVERE + SPLIT + sourceClass + BRACKET_L + sourceMethod + BRACKET_R + msg + SPLIT + Arrays.toString(params));
        }
    }

    @Override
    public void warning(String sourceClass, String sourceMethod, String msg) {
        // Same layout as severe, with the WARNING constant leading.
        if (isLoggable(WARNING)) {
            Log.i(TAG, WARNING + SPLIT + sourceClass + BRACKET_L + sourceMethod + BRACKET_R + msg);
        }
    }

    @Override
    public void warning(String sourceClass, String sourceMethod, String msg, Object[] params) {
        if (isLoggable(WARNING)) {
            Log.i(TAG, WARNING + SPLIT + sourceClass + BRACKET_L + sourceMethod + BRACKET_R + msg + SPLIT + Arrays.toString(params));
        }
    }

    @Override
    public void warning(String sourceClass, String sourceMethod, String msg, Object[] params, Throwable thrown) {
        if (isLoggable(WARNING)) {
            Log.i(TAG, WARNING + SPLIT + sourceClass + BRACKET_L + sourceMethod + BRACKET_R + msg + SPLIT + Arrays.toString(params));
        }
    }

    @Override
    public void info(String sourceClass, String sourceMethod, String msg) {
        // INFO here is the Paho level constant, and the line is still written through xlog's info
        // call.
        if (isLoggable(INFO)) {
            Log.i(TAG, INFO + SPLIT + sourceClass + BRACKET_L + sourceMethod + BRACKET_R + msg);
        }
    }

    @Override
    public void info(String sourceClass, String sourceMethod, String msg, Object[] params) {
        if (isLoggable(INFO)) {
            Log.i(TAG, INFO + SPLIT + sourceClass + BRACKET_L + sourceMethod + BRACKET_R + msg + SPLIT + Arrays.toString(params));
        }
    }

    @Override
    public void info(String sourceClass, String sourceMethod, String msg, Object[] params, Throwable thrown) {
        if (isLoggable(INFO)) {
            Log.i(TAG, INFO + SPLIT + sourceClass + BRACKET_L + sourceMethod + BRACKET_R + msg + SPLIT + Arrays.toString(params));
        }
    }

    @Override
    public void config(String sourceClass, String sourceMethod, String msg) {
        // Same layout, with the CONFIG constant leading.
        if (isLoggable(CONFIG)) {
            Log.i(TAG, CONFIG + SPLIT + sourceClass + BRACKET_L + sourceMethod + BRACKET_R + msg);
        }
    }

    @Override
    public void config(String sourceClass, String sourceMethod, String msg, Object[] params) {
        if (isLoggable(CONFIG)) {
            Log.i(TAG, CONFIG + SPLIT + sourceClass + BRACKET_L + sourceMethod + BRACKET_R + msg + SPLIT + Arrays.toString(params));
        }
    }

    @Override
    public void config(String sourceClass, String sourceMethod, String msg, Object[] params, Throwable thrown) {
        if (isLoggable(CONFIG)) {
            Log.i(TAG, CONFIG + SPLIT + sourceClass + BRACKET_L + sourceMethod + BRACKET_R + msg + SPLIT + Arrays.toString(params));
        }
    }

    @Override
    public void fine(String sourceClass, String sourceMethod, String msg) {
        if (isLoggable(FINE)) {
            Log.i(TAG, FINE + SPLIT + sourceClass + BRACKET_L + sourceMethod + BRACKET_R + msg);
        }
    }

    @Override
    public void fine(String sourceClass, String sourceMethod, String msg, Object[] params) {
        // The params overloads of every level share this layout: the message, a dash, then the
        // array text.
        if (isLoggable(FINE)) {
            Log.i(TAG, FINE + SPLIT + sourceClass + BRACKET_L + sourceMethod + BRACKET_R + msg + SPLIT + Arrays.toString(params));
        }
    }

    @Override
    public void fine(String sourceClass, String sourceMethod, String msg, Object[] params, Throwable thrown) {
        if (isLoggable(FINE)) {
            // Unlike the other throwable overloads, this one appends the throwable's message after
            // a further dash, so thrown must be non-null here.
            Log.i(TAG, FINE + SPLIT + sourceClass + BRACKET_L + sourceMethod + BRACKET_R + msg + SPLIT + Arrays.toString(params) + SPLIT + thrown.getMessage());
        }
    }

    @Override
    public void finer(String sourceClass, String sourceMethod, String msg) {
        if (isLoggable(FINER)) {
            // FINER lines share the same layout and the same single switch.
            Log.i(TAG, FINER + SPLIT + sourceClass + BRACKET_L + sourceMethod + BRACKET_R + msg);
        }
    }

    @Override
    public void finer(String sourceClass, String sourceMethod, String msg, Object[] params) {
        if (isLoggable(FINER)) {
            Log.i(TAG, FINER + SPLIT + sourceClass + BRACKET_L + sourceMethod + BRACKET_R + msg + SPLIT + Arrays.toString(params));
        }
    }

    @Override
    public void finer(String sourceClass, String sourceMethod, String msg, Object[] params, Throwable thrown) {
        if (isLoggable(FINER)) {
            // The throwable is dropped, as it is for severe.
            Log.i(TAG, FINER + SPLIT + sourceClass + BRACKET_L + sourceMethod + BRACKET_R + msg + SPLIT + Arrays.toString(params));
        }
    }

    @Override
    public void finest(String sourceClass, String sourceMethod, String msg) {
        if (isLoggable(FINEST)) {
            // FINEST lines share the same layout and the same single switch.
            Log.i(TAG, FINEST + SPLIT + sourceClass + BRACKET_L + sourceMethod + BRACKET_R + msg);
        }
    }

    @Override
    public void finest(String sourceClass, String sourceMethod, String msg, Object[] params) {
        if (isLoggable(FINEST)) {
            Log.i(TAG, FINEST + SPLIT + sourceClass + BRACKET_L + sourceMethod + BRACKET_R + msg + SPLIT + Arrays.toString(params));
        }
    }

    @Override
    public void finest(String sourceClass, String sourceMethod, String msg, Object[] params, Throwable thrown) {
        if (isLoggable(FINEST)) {
            Log.i(TAG, FINEST + SPLIT + sourceClass + BRACKET_L + sourceMethod + BRACKET_R + msg + SPLIT + Arrays.toString(params));
        }
    }

    /**
     * Does nothing; this class keeps no buffered trace to dump.
     */
    @Override
    public void dumpTrace() {

    }

    /**
     * Ignores the catalog and ids, so each message is logged as given rather than looked up.
     */
    @Override
    public void initialise(ResourceBundle messageCatalog, String loggerId, String resourcePrefix) {

    }

    /**
     * Trace records are discarded.
     */
    @Override
    public void trace(int level, String sourceClass, String sourceMethod, String msg, Object[] params, Throwable thrown) {

    }

    /**
     * Generic log calls are discarded; only the named level methods write.
     */
    @Override
    public void log(int level, String sourceClass, String sourceMethod, String msg, Object[] params, Throwable thrown) {

    }

    @Override
    public String formatMessage(String msg, Object[] params) {
        // Returns an empty string whatever the message and params.
        return "";
    }
}
