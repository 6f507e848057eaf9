/*
 * Stores a single emoji on/off flag in the "sp_emoticon" prefs file; it reads as false when unset,
 * and getInstance builds a new wrapper on every call.
 */
package com.selnotec.main.environment;

import android.content.Context;

public class EmoticonPrefs extends PrefsStore {

    private EmoticonPrefs(Context context) {
        super(context, "sp_emoticon");
    }

    public static EmoticonPrefs getInstance(Context context) {
        return new EmoticonPrefs(context);
    }

    public boolean isEmojiEnabled(){
        return getBooleanOrDefault("key_emoji_enable",false);
    }

    public void setEmojiEnabled(boolean status) {
        putBoolean2("key_emoji_enable", status);
    }

}
