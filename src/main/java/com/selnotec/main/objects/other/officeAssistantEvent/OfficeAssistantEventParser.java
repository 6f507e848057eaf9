/*
 * Builds events and buttons from JSON. parseEvent picks a subclass from the "type" field and lets
 * it read the same object; parseButtons turns an array into buttons, each of which calls
 * parseEvent on its own object, so nested TYPE_MORE buttons recurse through both methods.
 */
package com.selnotec.main.objects.other.officeAssistantEvent;

import com.selnotec.main.misc.HashList;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class OfficeAssistantEventParser {

    public static OfficeAssistantEventBase parseEvent(JSONObject jsonData) {
        if (jsonData == null) {
            return null;
        }
        OfficeAssistantEventBase event = null;
        // A missing type or a value outside 0 to 3 leaves event null and null is returned;
        // {"type":1} yields an OfficeAssistantEventUrl with no URL.
        int eventType = jsonData.optInt("type", OfficeAssistantEventBase.TYPE_NOT_DEF);
        switch (eventType) {
            case OfficeAssistantEventBase.TYPE_APP:
                event = new OfficeAssistantEventApp();
                break;
            case OfficeAssistantEventBase.TYPE_URL:
                event = new OfficeAssistantEventUrl();
                break;
            case OfficeAssistantEventBase.TYPE_APP_REQUEST:
                event = new OfficeAssistantEventAppRequest();
                break;
            case OfficeAssistantEventBase.TYPE_MORE:
                event = new OfficeAssistantEventMore();
                break;
        }
        if (event != null) {
            event.parse(jsonData);
        }
        return event;
    }

    public static ArrayList<OfficeAssistantDefineButton> parseButtons(JSONArray btnArray) {
        if (btnArray == null) {
            return null;
        }
        // Stays null until the first usable entry, so an array with no object entries returns null
        // rather than an empty list.
        ArrayList<OfficeAssistantDefineButton> btns = null;
        for (int i = 0; i < btnArray.length(); ++i) {
            JSONObject jsonData = btnArray.optJSONObject(i);
            if (jsonData == null) {
                continue;
            }
            OfficeAssistantDefineButton newBtn = OfficeAssistantDefineButton.parse(jsonData);
            if (newBtn == null) {
                continue;
            }
            if (btns == null) {
                btns = new ArrayList<>();
            }
            btns.add(newBtn);
        }
        return btns;
    }

    /**
     * jsonObj must be non-null. Only values stored as Integer are kept, in key iteration order;
     * strings, decimals and JSON null are skipped, so {"a":3,"b":"x"} gives a mapped to 3, and no
     * integer at all gives null.
     */
    public static HashList<String, Integer> parseIntMap(JSONObject jsonObj) {
        Iterator<String> it = jsonObj.keys();
        HashList<String, Integer> intMap = null;
        while (it.hasNext()) {
            String key = it.next();
            Object value = jsonObj.opt(key);
            if (value == null || !(value instanceof Integer)) {
                continue;
            }
            if (intMap == null) {
                intMap = new HashList<>();
            }
            intMap.putLast(key, (Integer) value);
        }
        return intMap;
    }
}
