/*
 * Opens a fixed URL in the in-app web browser when a TYPE_URL button is clicked; the URL comes
 * from the "data" field at parse time.
 */
package com.selnotec.main.objects.other.officeAssistantEvent;

import android.text.TextUtils;

import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.chatMsg.SpanData.OfficeAssistantSpanData;

import org.json.JSONObject;

public class OfficeAssistantEventUrl extends OfficeAssistantEventBase {

    private String m_url = null;

    public OfficeAssistantEventUrl() {
        super(TYPE_URL);
    }

    @Override
    protected void parseData(JSONObject jsonData) {
        // Without "data" m_url stays null and triggerEvent opens nothing.
        m_url = jsonData.optString("data", m_url);
    }

    @Override
    public void triggerEvent(BaseActivity act, OfficeAssistantSpanData spanData, String textData) {

        if (!TextUtils.isEmpty(m_url)) {
            ActivitySwitcher.switchToWebBrowser(act, m_url, "", 0, true, true);
        }

    }
}
