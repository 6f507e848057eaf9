package com.zallarix.video.xlog.internal;

public class LogConstants {
    public static final String LINE_SEPARATOR = System.getProperty("line.separator");
}
