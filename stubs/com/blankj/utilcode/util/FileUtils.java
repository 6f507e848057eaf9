/*
 * Stand-in for utilcode's FileUtils (com.blankj:utilcode; the served 1.30.7 is AndroidX-based).
 * Only the members that the app calls.
 */
package com.blankj.utilcode.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileUtils {
    private FileUtils() {
    }

    /** File name without its extension: "a/b/clip.mp4" gives "clip". */
    public static String getFileNameNoExtension(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }

    /**
     * Extension with its dot: "clip.mp4" gives ".mp4"; no extension gives "" (utilcode's own
     * getFileExtension leaves the dot out).
     */
    public static String getFileExtension(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot);
    }

    /** Deletes the file (or directory tree) at the path; true when nothing is left there. */
    public static boolean delete(String path) {
        return path != null && delete(new File(path));
    }

    private static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete() || !file.exists();
    }

    /** Moves the file at src to dest, replacing dest; copies and deletes when a rename fails. */
    public static boolean move(String src, String dest) {
        File from = new File(src);
        File to = new File(dest);
        if (!from.isFile()) {
            return false;
        }
        to.delete();
        if (from.renameTo(to)) {
            return true;
        }
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException ex) {
            return false;
        }
        return from.delete();
    }
}
