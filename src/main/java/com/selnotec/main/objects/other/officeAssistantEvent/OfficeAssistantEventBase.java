/*
 * Defines the shared shape of button events: a fixed type code set in the constructor, a public
 * parse step that forwards to the subclass's parseData, and triggerEvent, which each subclass
 * implements to act on a click.
 */
package com.selnotec.main.objects.other.officeAssistantEvent;

import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.chatMsg.SpanData.OfficeAssistantSpanData;

import java.io.Serializable;

import org.json.JSONObject;

public abstract class OfficeAssistantEventBase implements Serializable {

    public static final int TYPE_NOT_DEF = -1;
    public static final int TYPE_APP = 0;
    public static final int TYPE_URL = 1;
    public static final int TYPE_APP_REQUEST = 2;
    public static final int TYPE_MORE = 3;

    private int m_type = TYPE_NOT_DEF;

    /**
     * Package-private, so only subclasses in this package can set the type.
     */
    OfficeAssistantEventBase(int type) {
        m_type = type;
    }

    public int getType() {
        return m_type;
    }

    public void parse(JSONObject jsonData) {
        parseData(jsonData);
    }

    protected abstract void parseData(JSONObject jsonData);

    public abstract void triggerEvent(BaseActivity act, OfficeAssistantSpanData posterSpanData, String strData);
}
