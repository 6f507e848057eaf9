/*
 * Stores metadata for saved screenshots in the "sp_screen_shot" file, through a lazily created
 * singleton. Six fields are kept per screenshot under its file name plus a fixed suffix, and a
 * string set "image_name" indexes the names. UID lists are kept separately, under "image_uids"
 * plus the image path.
 */
package com.selnotec.main.environment;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 截图偏好设置, 单例模式
 */
public class ScreenShotPrefs extends PrefsStore {

    private static ScreenShotPrefs instance = null;

    public static ScreenShotPrefs getInstance(Context context) {
        if (instance == null) {
            synchronized (ScreenShotPrefs.class) {
                if (instance == null) {
                    instance = new ScreenShotPrefs(context, "sp_screen_shot");
                }
            }
        }
        return instance;
    }

    private ScreenShotPrefs(Context context, String name) {
        super(context, name);
    }

    public void setImageNames(HashSet<String> set) {
        putStringSet2("image_name", set);
    }

    public HashSet<String> getImageNames() {
        return (HashSet<String>) getStringSet("image_name");
    }

    public void setTime(String path, int time) {
        // Key is the path followed by "time". getTime returns -1 for a path never set.
        putInt3(path + "time", time);
    }

    public int getTime(String path) {
        return getInt(path + "time");
    }

    public void setHashKey(String path, String key) {
        putString4(path + "hashkey", key);
    }

    public String getHashKey(String path) {
        return getString(path + "hashkey");
    }

    public void setImagePath(String path, String imagePath) {
        putString4(path + "imagePath", imagePath);
    }

    public String getImagePath(String path) {
        return getString(path + "imagePath");
    }

    public void setObjectName(String path, String objectName) {
        putString4(path + "objectName", objectName);
    }

    public String getObjectName(String path) {
        return getString(path + "objectName");
    }

    public void setScreenShotName(String path, String userName) {
        putString4(path + "ScreenShotName", userName);
    }

    public String getScreenShotName(String path) {
        return getString(path + "ScreenShotName");
    }

    public void setScreenShotDigitId(String path, String digitId) {
        putString4(path + "ScreenShotDigitId", digitId);
    }

    public String getScreenShotDigitId(String path) {
        return getString(path + "ScreenShotDigitId");
    }

    public void addImageUids(String imagePath, List<Integer> list) {
        // Merges the new IDs into the stored set, so repeated IDs are kept only once.
        HashSet<String> set = (HashSet<String>) getStringSet("image_uids" + imagePath);
        for (int i : list) {
            set.add(String.valueOf(i));
        }
        putStringSet2("image_uids" + imagePath, set);
    }

    public List<Integer> getImageUids(String imagePath) {
        HashSet<String> set = (HashSet<String>) getStringSet("image_uids" + imagePath);
        List<Integer> list = new ArrayList<>();
        for (String s : set) {
            // Each stored string is parsed back to an int. A non-numeric entry throws
            // NumberFormatException.
            int i = Integer.valueOf(s);
            list.add(i);
        }
        return list;
    }

    /**
     * Removes the six per-screenshot fields, then drops the name from the index. Entries under
     * "image_uids" are keyed by image path and are not touched here.
     */
    public void removeScreenShot(String fileName) {
        removeKey(fileName + "time");
        removeKey(fileName + "hashkey");
        removeKey(fileName + "imagePath");
        removeKey(fileName + "objectName");
        removeKey(fileName + "ScreenShotName");
        removeKey(fileName + "ScreenShotDigitId");
        HashSet<String> set = getImageNames();
        set.remove(fileName);
        setImageNames(set);
    }
}
