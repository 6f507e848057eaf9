/*
 * Turns a click on a TYPE_APP_REQUEST button into an AppBoardMessage queued on the activity.
 * parseData keeps the "data" object re-serialised as a string, and triggerEvent sends it only when
 * that string is non-empty.
 */
package com.selnotec.main.objects.other.officeAssistantEvent;

import android.text.TextUtils;

import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.ChatActivity;
import com.selnotec.main.chatMsg.SpanData.OfficeAssistantSpanData;
import com.selnotec.main.processPM.AppBoardMessage;

import org.json.JSONObject;

public class OfficeAssistantEventAppRequest extends OfficeAssistantEventBase {

    private String m_url = null;
    private String m_jsonData = null;

    public OfficeAssistantEventAppRequest() {
        super(TYPE_APP_REQUEST);
    }

    @Override
    protected void parseData(JSONObject jsonData) {
        // A missing or non-object "data" leaves m_jsonData null, which makes triggerEvent a no-op.
        JSONObject requestData = jsonData.optJSONObject("data");
        if (requestData != null) {
            m_jsonData = requestData.toString();
        }
    }

    @Override
    public void triggerEvent(BaseActivity act, OfficeAssistantSpanData spanData, String textData) {
        if (!TextUtils.isEmpty(m_jsonData)) {
            AppBoardMessage msg = AppBoardMessage.ofSubCmd(8);
            msg.setAppKind(spanData.getEventType());
            msg.setOptData(m_jsonData);
            msg.setRequestFp(textData);
            act.addTask(msg);
            // Inside a chat screen the chat view is also flagged busy once the request is queued.
            if (act instanceof ChatActivity) {
                ChatActivity chatActivity = (ChatActivity) act;
                chatActivity.getChatView().setBusy(true);
            }
        }
    }
}
