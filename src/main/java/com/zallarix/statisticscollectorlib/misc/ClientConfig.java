package com.zallarix.statisticscollectorlib.misc;

import android.content.Context;

import java.io.File;

/**
 * Where the statistics library keeps its files, and the statistics server it talks to.
 */
public class ClientConfig {
    /** Base URL of the statistics server, ending in '/'. */
    public static String serverUrl = "https://collector.example/";

    private static String baseDir = "";

    private final String databaseDir;

    public ClientConfig(Context context) {
        File dir = new File(context.getFilesDir(), "statistics");
        dir.mkdirs();
        databaseDir = dir.getAbsolutePath() + File.separator;
    }

    /** The directory, ending in a separator, that the database file goes in. */
    public String getDatabaseDir() {
        return databaseDir;
    }

    public static void setBaseDir(String dir) {
        baseDir = dir;
    }

    /** The directory of the opened database, where the device id is kept beside it. */
    public String getStoragePath() {
        return baseDir;
    }
}
