/*
 * Wraps one button from a JSON description: parseData reads its title, id and show flag, then
 * hands the same JSON object to OfficeAssistantEventParser to build the event that a click
 * triggers. Callers create instances through parse, draw them with applyToView, and forward clicks
 * through performClick, which passes the activity, span data and text on to that event.
 */
package com.selnotec.main.objects.other.officeAssistantEvent;

import android.widget.TextView;

import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.chatMsg.SpanData.OfficeAssistantSpanData;

import java.io.Serializable;

import org.json.JSONObject;

public class OfficeAssistantDefineButton implements Serializable {

    private OfficeAssistantEventBase m_base = null;
    private String m_title = "";
    private String m_id = "";
    private boolean m_enable = true;
    /**
     * Taken from bit 0 of "show", which defaults to 1: show 3 gives true, show 2 gives false.
     */
    private boolean m_isAnShow = true;

    public static OfficeAssistantDefineButton parse(JSONObject jsonData) {
        OfficeAssistantDefineButton btn = new OfficeAssistantDefineButton();
        btn.parseData(jsonData);
        return btn;
    }

    @Override
    public String toString() {
        return "btn{" + (m_base == null ? "null" : m_base.getType()) + ": " + m_title + "}";
    }

    public int getType() {
        // Falls back to TYPE_NOT_DEF when the JSON carried no recognised event type.
        return m_base == null ? OfficeAssistantEventBase.TYPE_NOT_DEF : m_base.getType();
    }

    public String getID() {
        return m_id;
    }

    public boolean isAnShow() {
        return m_isAnShow;
    }

    public void setEnabled(boolean enable) {
        m_enable = enable;
    }

    public void applyToView(TextView view) {
        view.setText(m_title);
        view.setEnabled(m_enable);
    }

    private void parseData(JSONObject jsonData) {
        m_title = jsonData.optString("title", "");
        m_id = jsonData.optString("id", "");
        int showI = jsonData.optInt("show", 1);
        m_isAnShow = (showI & 1) != 0;
        m_base = OfficeAssistantEventParser.parseEvent(jsonData);
    }

    public void performClick(BaseActivity act, OfficeAssistantSpanData spanData, String textData) {
        if (m_base != null) {
            m_base.triggerEvent(act, spanData, textData);
        }
    }
}
