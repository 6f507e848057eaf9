/*
 * Maps state numbers to label styles for one app type, read from a JSON array config. parse builds
 * the state-to-style table once. setStyle turns either kind of span data into a state and a second
 * key and first tries the special case for app type 14. Otherwise it sets the label's color and
 * text from the style stored for that state.
 */
package com.selnotec.main.objects.other;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.selnotec.main.chatMsg.SpanData.AppSpanData;
import com.selnotec.main.chatMsg.SpanData.OfficeAssistantSpanData;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.widget.OAStateLabel;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

public class OADefineStyle implements Serializable {
    private int m_appType = -1;
    private String m_configJSON = "";
    /**
     * Transient and built on first use, so after deserialization it is null until parse runs
     * again.
     */
    private transient HashList<Integer, Style> m_list = null;

    public OADefineStyle(int appType, String configJSON) {
        m_appType = appType;
        if (configJSON != null) {
            m_configJSON = configJSON;
        }
    }

    public String toString() {
        return "OADefineStyle{" + m_appType + ":" + m_configJSON + "}";
    }

    public int getType() {
        return m_appType;
    }

    public String getConfigJSON() {
        return m_configJSON;
    }

    /**
     * Runs at most once per object, because m_list is created before any reading; invalid JSON
     * leaves an empty table that is not retried. A null array element makes Style throw, which
     * stops the loop but keeps the styles read before it.
     */
    public void parse() {
        if (m_list != null) {
            return;
        }

        m_list = new HashList<>();
        try {
            JSONArray array = new JSONArray(m_configJSON);
            for (int i = 0; i < array.length(); ++i) {
                Style style = new Style(array.optJSONObject(i));
                m_list.putLast(style.m_state, style);
            }
        }
        catch (Exception e) {
        }
    }

    private class Style implements Serializable {
        private int m_state = -1;
        private String m_content = null;
        private String m_content2 = null;
        private int m_color = Color.parseColor("#882088f9");

        /**
         * Missing keys give state -1 and empty texts.
         */
        Style(JSONObject json) {
            m_state = json.optInt("app_state", -1);
            m_content = json.optString("content", "");
            m_content2 = json.optString("content2", "");
            String color = json.optString("color", "");
            if (!TextUtils.isEmpty(color)) {
                // A six-digit color gets E6 in front as its alpha, because Color.parseColor reads
                // eight digits as AARRGGBB; for example, 2088f9 becomes #E62088f9. An empty or bad
                // color keeps the default.
                if (color.length() == 6) {
                    color = "E6" + color;
                }
                if (!color.startsWith("#")) {
                    color = "#" + color;
                }
            }
            try {
                m_color = Color.parseColor(color);
            } catch (Exception e) {
            }
        }

        public String toString() {
            return "Style{" + m_state + ": " + m_content + ", " + m_color + "}";
        }
    }

    private interface StyleKeySource {
        int getState();
        int getType4();
    }

    /**
     * Takes the state from getAppWidth and the second key from getColorStart of the span data.
     */
    private class SpanPStyleKey implements StyleKeySource {
        private AppSpanData source = null;
        SpanPStyleKey(AppSpanData data) {
            source = data;
        }
        public int getState() {
            return source.getAppWidth();
        }
        public int getType4() {
            return source.getColorStart();
        }
    }

    /**
     * Public entry for AppSpanData; it shares the private flow below.
     */
    public boolean setStyle(Context context, OAStateLabel label, AppSpanData data, boolean isActivityCreating) {
        return setStyle(context, label, new SpanPStyleKey(data), isActivityCreating);
    }

    /**
     * Takes the state from getDisplayType and the second key from getOffsetEnd.
     */
    private class SpanOStyleKey implements StyleKeySource {
        private OfficeAssistantSpanData source = null;
        SpanOStyleKey(OfficeAssistantSpanData data) {
            source = data;
        }
        public int getState() {
            return source.getDisplayType();
        }
        public int getType4() {
            return source.getOffsetEnd();
        }
    }

    public boolean setStyle(Context context, OAStateLabel label, OfficeAssistantSpanData data, boolean isActivityCreating) {
        return setStyle(context, label, new SpanOStyleKey(data), isActivityCreating);
    }

    /**
     * Returns true only when a label was set. With no style for the state, or before parse has
     * run, the label is left as it is, and setDefaultStyle runs only while the activity is being
     * created.
     */
    private boolean setStyle(Context context, OAStateLabel label, StyleKeySource key, boolean isActivityCreating) {
        if (setSpecialStyle(context, label, key)) {
            return true;
        }
        int state = key.getState();
        Style style = null;
        boolean ret = false;
        if (m_list != null && m_list.containsKey(state)) {
            ret = true;
            style = m_list.get(state);
            AppLogger.logVerbose("debugTest", "OADefineStyle, setStyle, " + state + ", " + style);
            label.setLabel(style.m_color, style.m_content);
        }
        if (!ret && isActivityCreating) {
            setDefaultStyle(context, key);
        }
        return ret;
    }

    private boolean setSpecialStyle(Context context, OAStateLabel label, StyleKeySource key) {
        // m_list is checked only after the type and key tests pass. For app type 14 with state 1
        // and second key 3, the case is skipped if parse() has not run. This case shows content2
        // instead of content.
        if (m_appType == 14 
            && key.getState() == 1 
            && key.getType4() == 3
            && m_list != null
            && m_list.containsKey(key.getState())) {
            Style style = m_list.get(key.getState());
            label.setLabel(style.m_color, style.m_content2);
            return true;
        }
        return false;
    }
    
    private static void setDefaultStyle(Context context, StyleKeySource key) {
    }
}
