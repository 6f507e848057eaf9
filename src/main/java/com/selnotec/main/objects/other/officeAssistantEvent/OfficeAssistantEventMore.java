/*
 * Represents an event that carries a nested list of buttons instead of an action: parseData builds
 * them from the "buttons" array, getBtns exposes them, and triggerEvent does nothing.
 */
package com.selnotec.main.objects.other.officeAssistantEvent;

import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.chatMsg.SpanData.OfficeAssistantSpanData;

import java.util.List;

import org.json.JSONObject;

public class OfficeAssistantEventMore extends OfficeAssistantEventBase {

    /**
     * Null when "buttons" is missing or holds no object entries.
     */
    private List<OfficeAssistantDefineButton> m_btns = null;

    public OfficeAssistantEventMore() {
        super(TYPE_MORE);
    }

    public List<OfficeAssistantDefineButton> getBtns() {
        return m_btns;
    }

    @Override
    protected void parseData(JSONObject jsonData) {
        m_btns = OfficeAssistantEventParser.parseButtons(jsonData.optJSONArray("buttons"));
    }

    @Override
    public void triggerEvent(BaseActivity act, OfficeAssistantSpanData spanData, String textData) {

    }
}
