package com.zallarix.build;

/**
 * Build facts of the media libraries, written to the logs.
 */
public class BuildInfo {
    public static final String JAVA_BUILD_TIME = "1.0-SNAPSHOT";
}
