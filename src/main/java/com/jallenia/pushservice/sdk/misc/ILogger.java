/*
 * Pluggable log sink, set up with a Context and then given tagged messages at four levels.
 */
package com.jallenia.pushservice.sdk.misc;

import android.content.Context;

public interface ILogger {
    void init(Context context);

    void info(String tag, String msg);

    void debug(String tag, String msg);

    void warn(String tag, String msg);

    void error(String tag, String msg);
}
