package com.selnotec.main.misc;

import java.io.Closeable;
import java.io.IOException;

public class IoUtils {

    /** Closes a stream, cursor or reader; null and a failing close are ignored. */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            AppLogger.logError("IoUtils, close failed: " + e.getMessage());
        }
    }
}
