/*
 * Small file helpers that report failure by logging and returning null or false instead of
 * throwing. readFileToString loads a whole regular file as UTF-8 text. createFileReturnFile
 * returns an existing regular file, or creates it along with missing parent folders.
 * writeStringToFile replaces a file's contents.
 */
package com.zallarix.statisticscollectorlib.util;

import android.support.annotation.Nullable;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;

public class FileUtil {

    public static boolean exists(String path){
        return new File(path).exists();
    }

    public static String readFileToString(String path){
        File file = new File(path);
        // Missing paths and directories give null.
        if (file.exists() && !file.isDirectory()) {
            BufferedInputStream inputStream = null;
            try {
                inputStream = new BufferedInputStream(new FileInputStream(
                        file));
                // The buffer is sized from file.length(), cast to int, and filled by one read
                // call.
                byte[] buffer = new byte[(int) file.length()];
                inputStream.read(buffer);
                return new String(buffer, "utf-8");
            } catch (FileNotFoundException e) {
                Logger2.error("FileUtil readFileToStringUTF8 FileNotFoundException");
                return null;
            } catch (IOException e) {
                Logger2.error("FileUtil  readFileToStringUTF8");
                return null;

            }finally {
                // The stream is closed in finally on every path, including the returns inside try
                // and catch.
                if(inputStream != null){
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        Logger2.error("FileUtil readFileToStringUTF8 IOException");
                    }
                }
            }
        }
        return null;
    }

    public static File createFileReturnFile(String path)  {
        try {
            File tempFile = new File(path);
            // An existing directory at the path gives null rather than a file.
            if (tempFile.exists()) {
                if (tempFile.isFile()) {
                    return tempFile;
                } else {
                    return null;
                }
            } else {
                File file = new File(path);
                // IOException thrown by createFile is caught below and turned into null.
                return createFile(file);
            }
        } catch (IOException e) {
            Logger2.error("FileUtil createFileReturnFile IOException");
            return null;
        }
    }

    @Nullable
    private static File createFile(File file) throws IOException {
        if (!file.getParentFile().exists()) {
            if (file.getParentFile().mkdirs()) {
                if (file.createNewFile()) {
                    return file;
                } else {
                    return null;
                }
            } else {
                return null;
            }
        } else {
            if (file.createNewFile()) {
                return file;
            } else {
                return null;
            }
        }
    }

    public static boolean writeStringToFile(File file,String contents) {
        // A null file gives false without touching the disk.
        if (file == null)
            return false;
        BufferedWriter bufferedWriter = null;
        try {
             // Opening FileWriter with append set to false truncates the file, so old content is
             // replaced.
             bufferedWriter = new  BufferedWriter (new FileWriter(file,false));
            bufferedWriter.write(contents);
            bufferedWriter.flush();
        } catch (IOException e) {
            Logger2.error("FileUtil writeStringToFileByFile IOException");
            return false;
        }finally {
            if(bufferedWriter!=null){
                try {
                    bufferedWriter.close();
                } catch (IOException e) {
                    Logger2.error("FileUtil writeStringToFileByFile IOException");
                }
            }
        }
        // Returns true once write and flush succeeded; an error while closing is only logged and
        // does not change the result.
        return true;
    }
}
