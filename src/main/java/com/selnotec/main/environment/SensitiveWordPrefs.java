/*
 * Keeps the sensitive word set and the time it was last fetched in the "sp_sensitive_word" file,
 * through a lazily created singleton. The word set is empty until stored, and the time reads 0
 * until set.
 */
package com.selnotec.main.environment;

import android.content.Context;

import java.util.HashSet;

/**
 * 敏感词偏好设置, 单例模式
 */
public class SensitiveWordPrefs extends PrefsStore {

    private static SensitiveWordPrefs instance = null;


    private SensitiveWordPrefs(Context context, String name) {
        super(context, name);
    }

    public static SensitiveWordPrefs getInstance(Context context) {
        if (instance == null) {
            synchronized (SensitiveWordPrefs.class) {
                if (instance == null) {
                    instance = new SensitiveWordPrefs(context, "sp_sensitive_word");
                }
            }
        }
        return instance;
    }

    public void setSensitiveWords(HashSet<String> sensitiveWords) {
        putStringSet2("sensitive_words_key", sensitiveWords);
    }

    public HashSet<String> getSensitiveWords() {
        // Returns a new empty set when nothing is stored.
        return (HashSet<String>) getStringSet("sensitive_words_key");
    }

    public void setLatestTime(int latestTime) {
        putInt3("latest_time", latestTime);
    }

    public int getLatestTime() {
        return getIntOrDefault("latest_time", 0);
    }
}
