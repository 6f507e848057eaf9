/*
 * Moves config values between the DebugSettings fields and a Hashtable through a throwaway
 * ConfigProxy subclass with no filter or converter, so values travel in their raw field types.
 */
package com.selnotec.main.misc.setting;

import android.content.Context;

import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.processPM.SharedDataMessage;

import java.util.Hashtable;

import static com.selnotec.main.misc.CollectionUtils.isEmptyDictionary;

public class SettingLoader {
    private static class SettingApplier extends ConfigProxy<Hashtable<String, Object>, Hashtable<String, Object>>{
        void applyValues(Hashtable<String, Object> values){
            setValues(values, null, null);
        }
        Hashtable<String, Object> collectValues(Context ctx){
            return getValues(null, null);
        }
    }
    /**
     * Reads the current field values and queues them on the activity as a SharedDataMessage table;
     * nothing is queued when no value was read.
     */
    public static void pushSettings(BaseActivity activity){
        Hashtable<String, Object> values = (new SettingApplier()).collectValues(activity);
        if(isEmptyDictionary(values)){
            return ;
        }
        SharedDataMessage msg = SharedDataMessage.ofTable(values);
        activity.addTask(msg);
    }
    /**
     * Writes a received table back into the fields; each value still passes its kind's coerceValue
     * inside setValues.
     */
    static void applySettings(Hashtable<String, Object> values){
        if(isEmptyDictionary(values)){
            return;
        }
        final SettingApplier applier = new SettingApplier();
        applier.applyValues(values);
    }
}
