package com.zallarix.record.utils;

import java.io.File;

public class FileUtils {

    /**
     * Makes the file's folder and removes an old file at the path, so a recording or picture can
     * be written there. Returns false when the folder can't be made.
     */
    public static boolean prepareFile(String path) {
        if (path == null || path.length() == 0) {
            return false;
        }
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            return false;
        }
        return !file.exists() || file.delete();
    }
}
