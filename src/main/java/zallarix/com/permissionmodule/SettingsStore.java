/*
 * Stores one boolean flag per permission-group key in a private SharedPreferences file and shares
 * one lazily created instance across the process. Missing keys read as false, and each write is
 * committed synchronously before setGroupRequested returns.
 */
package zallarix.com.permissionmodule;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingsStore {

    private static volatile SettingsStore instance;
    SharedPreferences preferences;

    /**
     * Double-checked locking on a volatile field creates the instance once. The context from the
     * first call is used, and contexts passed later are ignored.
     */
    public static SettingsStore getInstance(Context context) {
        if (instance == null) {
            synchronized (SettingsStore.class) {
                if (instance == null) {
                    instance = new SettingsStore(context);
                }
            }
        }
        return instance;
    }

    private SettingsStore(Context context) {
        this(context, "game_sdk_permission");
    }

    public SettingsStore(Context context, String name) {
        preferences = context.getSharedPreferences(name,
                Context.MODE_PRIVATE);
    }

    public boolean isGroupRequested(String group) {
        return preferences.getBoolean(group, false);
    }

    public void setGroupRequested(String group, boolean requested) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(group, requested);
        // commit writes to disk synchronously on the calling thread before returning.
        editor.commit();
    }

}
