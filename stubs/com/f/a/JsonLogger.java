/*
 * Stand-in for a JSON logger (com.f.a, obfuscated, not identifiable): prints the JSON text
 * indented to the debug log.
 */
package com.f.a;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonLogger {
    private JsonLogger() {
    }

    /** Logs json indented by two spaces, or as it is when it is not JSON. */
    public static void logJson(String json) {
        String text = json;
        try {
            String trimmed = json.trim();
            text = trimmed.startsWith("[") ? new JSONArray(trimmed).toString(2) : new JSONObject(trimmed).toString(2);
        } catch (JSONException | NullPointerException ex) {
            // not JSON: logged as it is
        }
        Log.d("json", String.valueOf(text));
    }
}
