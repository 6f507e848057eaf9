/*
 * Asks the server for the report state of a chat target and relays the JSON reply as settings
 * message 12, with the result under "/21" and the description under "/22". sendReportState parks
 * the target's hash key on the shared instance before send(), and onSend parses it then, so the
 * field must be set first.
 */
package com.selnotec.main.protocol;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.processPM.SettingsProcessMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportStateCheckProtocol extends BaseProtocol {
    private String reportState;

    public ReportStateCheckProtocol(CoService coService) {
        super(2197, coService);
    }

    public static void sendReportState(String reportState) {
        ReportStateCheckProtocol sendProtocol = (ReportStateCheckProtocol) CoService.getInstance().getProtocolHandler().getCCProtocol(2197);

        sendProtocol.reportState = reportState;
        AppLogger.logFatal("debugTest", "NsReportStateCheck,sendNsCheckReportState, " + reportState);
        sendProtocol.send();
    }

    @Override
    protected boolean onSend(WriteBuffer output) {
        // Index 0 of the parsed key goes out as report_type and index 1 as report_id, alongside
        // the session msgKey as uid.
        int[] objectInfo = ChatTarget.parseHashKey(this.reportState);
        JSONObject object = new JSONObject();
        try {
            object.put("uid", m_service.getSessionState().msgKey);
            object.put("report_id", objectInfo[1]);
            object.put("report_type",objectInfo[0]);
        } catch (JSONException e) {
            // A JSON error returns false before anything is written to the buffer.
            return false;
        }

        output.writeUtf8String(object.toString());
        return true;
    }

    @Override
    protected boolean onRespond(int subCMD, ReadBuffer buffer) {
        String info = buffer.readUtf8String();
        JSONObject object;
        try {
            object = new JSONObject(info);
        } catch (JSONException e) {
            AppLogger.logError("debugTest", "NsReportStateCheck,onRespond, " + info);
            // Returns true even when the reply is not JSON; no settings message is posted then.
            return true;
        }
        // optInt and optString do not throw: a missing result becomes 0 and a missing desc an
        // empty string.
        int result = object.optInt("result");
        String desc = object.optString("desc");

        AppLogger.logInfo("debugTest", "NsReportStateCheck,onRespond, " + result);

        SettingsProcessMessage message = SettingsProcessMessage.create(12);
        message.setInt("/21", result);
        message.setString("/22", desc);
        m_service.sendPm(message);
        return true;
    }
}
