/*
 * Sends a company verification request as JSON over command 2198 and posts the server's reply to
 * the enterprise process handler. requestVerify gets the protocol instance from the handler,
 * stores its three arguments in fields, then calls send; onSend builds the body from those fields
 * and the session state. The reply is read as a GBK string and posted as an EnterpriseProcess
 * message with sub-command 16.
 */
package com.selnotec.main.protocol;

import com.selnotec.main.core.CoService;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.processPM.EnterpriseProcess;

import org.json.JSONException;
import org.json.JSONObject;

public class CompanyVerifyProtocol extends BaseProtocol {

    private int verifyStatus;
    private int companyId;
    private String companyName;

    public CompanyVerifyProtocol(CoService instance) {
        super(2198, instance);
    }

    public static void requestVerify(int companyId, String companyName, int verifyStatus) {
        // The cast needs the handler to return a CompanyVerifyProtocol for id 2198, and the fields
        // must be set before send because onSend reads them.
        CompanyVerifyProtocol protocol = (CompanyVerifyProtocol) CoService.getInstance().getProtocolHandler().getCCProtocol(2198);
        protocol.verifyStatus = verifyStatus;
        protocol.companyId = companyId;
        protocol.companyName = companyName;
        protocol.send();
    }

    @Override
    protected boolean onSend(WriteBuffer buffer) {
        JSONObject root = new JSONObject();
        try {
            root.put("uid", m_service.getSessionState().msgKey);
            root.put("type", 0);
            JSONObject data = new JSONObject();
            data.put("uid", m_service.getSessionState().msgKey);
            data.put("digitid", m_service.getSessionState().nameA);
            data.put("company_id", companyId);
            data.put("company_name", companyName);
            data.put("verify_status", verifyStatus);
            // The inner object goes out as a JSON string value, not a nested object, so the
            // receiver must parse data a second time.
            root.put("data", data.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        buffer.writeUtf8String(root.toString());
        return true;
    }

    @Override
    public void onRespond(ReadBuffer buffer) {
        EnterpriseProcess pm = EnterpriseProcess.ofSubCmd(16);
        // The reply is decoded as GBK, while the request body is written as UTF-8.
        pm.setReturnString(buffer.readGbkString());
        CoService.getInstance().sendPm(pm);
    }
}
