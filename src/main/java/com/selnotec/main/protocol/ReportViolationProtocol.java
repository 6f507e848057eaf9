/*
 * Submits a violation report and relays the server's JSON reply as settings message 11, using the
 * same "/21" result and "/22" description keys. sendReportViolation stores the report on the
 * shared instance, and onSend serializes it with the session msgKey.
 */
package com.selnotec.main.protocol;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.processPM.SettingsProcessMessage;
import com.selnotec.main.serialization.ReportViolationData;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportViolationProtocol extends BaseProtocol {
    /**
     * Set by sendReportViolation and not cleared after sending.
     */
    private ReportViolationData violation;

    public ReportViolationProtocol(CoService service) {
        super(2196, service);
    }

    public static void sendReportViolation(ReportViolationData msg) {
        ReportViolationProtocol sendProtocol = (ReportViolationProtocol) CoService.getInstance().getProtocolHandler().getCCProtocol(2196);

        sendProtocol.violation = msg;
        sendProtocol.send();
    }

    @Override
    protected boolean onSend(WriteBuffer output) {
        // With no report stored, returns false and writes nothing.
        if (this.violation == null)
            return false;
        output.writeUtf8String(this.violation.toJsonString(m_service.getSessionState().msgKey));
        return true;
    }

    @Override
    protected boolean onRespond(int subCMD, ReadBuffer buffer) {
        String info = buffer.readUtf8String();
        JSONObject object;
        try {
            object = new JSONObject(info);
        } catch (JSONException e) {
            AppLogger.logError("debugTest", "NsReportViolation,onRespond, " + info);
            // A non-JSON reply is logged and returns true without posting a message.
            return true;
        }
        // Missing keys give 0 and an empty string, which are forwarded unchanged.
        int result = object.optInt("result");
        String desc = object.optString("desc");

        AppLogger.logInfo("debugTest", "NsReportViolation,onRespond, " + result);

        SettingsProcessMessage message = SettingsProcessMessage.create(11);
        message.setInt("/21", result);
        message.setString("/22", desc);
        m_service.sendPm(message);
        return true;
    }
}
