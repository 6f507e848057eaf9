package com.selnotec.main.misc;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Reads the system build.prop from the root directory into Properties.
 */
public class BuildPropReader {
    private final Properties properties;

    private BuildPropReader() throws IOException {
        properties = new Properties();
        File buildProp = new File(Environment.getRootDirectory(),
                "build.prop");
        // Any IOException from opening or parsing propagates out of load().
        FileInputStream in = new FileInputStream(buildProp);
        try {
            properties.load(in);
        } finally {
            in.close();
        }
    }

    /**
     * Returns the value of a specified system property, or the specified
     * default value if the property is not defined.
     *
     * @param key The property key.
     * @param defaultValue The default value to return if the property has not
     *        been explicitly defined.
     *
     * @return The property value, or the default value if the property has
     *         not been defined.
     */
    public String getProperty(String key, String defaultValue) {
        return properties.getProperty(key, defaultValue);
    }

    /**
     * Each call reads the file again, so callers keep the instance to avoid repeated reads.
     */
    public static BuildPropReader load() throws IOException {
        return new BuildPropReader();
    }
}
