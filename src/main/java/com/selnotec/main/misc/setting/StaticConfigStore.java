/*
 * Copies the config fields whose Property annotation has storage set into a SharedPreferences
 * file. StaticValueCollector serves as its own ItemFilter, so getValues returns only those fields,
 * in raw form since no converter is given. Each Integer, Boolean or String value is written under
 * its field name, and values of other types are dropped.
 */
package com.selnotec.main.misc.setting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import java.util.Hashtable;
import java.util.Map;

import static com.selnotec.main.misc.CollectionUtils.isEmptyDictionary;

@SuppressLint("CommitPrefEdits")
public class StaticConfigStore {
    private static class StaticValueCollector extends ConfigProxy<Hashtable<String, Object>, Hashtable<String, Object>> implements ConfigProxy.ItemFilter{
        Hashtable<String, Object> collectValues(Context ctx){
            return getValues(this, null);
        }
        @Override
        public boolean accept(ConfigItem item) {
            return item.annotation.storage();
        }
    }
    @NonNull
    private static SharedPreferences getPreferences(@NonNull Context context){
        // MODE_MULTI_PROCESS makes a later getSharedPreferences call recheck the file on disk for
        // changes made by other processes.
        return context.getSharedPreferences("cc_config_static_value", Context.MODE_MULTI_PROCESS);
    }
    public static void saveStaticValues(@NonNull Context context){
        SharedPreferences pref = getPreferences(context);
        Hashtable<String, Object> values = (new StaticValueCollector()).collectValues(context);
        // With nothing to store, the file is left untouched and keys already written stay as they
        // were.
        if(isEmptyDictionary(values)){
            return;
        }
        SharedPreferences.Editor editor = pref.edit();
        for(Map.Entry<String, Object> item : values.entrySet()){
            final String name = item.getKey();
            final Object value = item.getValue();
            if(value instanceof Integer){
                editor.putInt(name, (Integer) value);
            }
            else if(value instanceof Boolean){
                editor.putBoolean(name, (Boolean) value);
            }
            else if(value instanceof String){
                editor.putString(name, (String) value);
            }
        }
        // commit writes to disk synchronously on the calling thread, unlike apply.
        editor.commit();
    }
}
