/*
 * Requests client info under protocol 1125 with an empty body and relays the reply's enterprise
 * settings to the UI. onRespond runs the base handling first, then parses a UTF-8 JSON string,
 * reads seven integer settings under keys "1" to "7", and posts them in an
 * EnterpriseSettingsMessage with sub-command 0.
 */
package com.selnotec.main.protocol;

import com.selnotec.main.core.CoService;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.processPM.EnterpriseSettingsMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Protocol to get client info; the response
 * carries the enterprise settings
 */

public class ClientInfoProtocol extends BaseProtocol
{
    public ClientInfoProtocol(CoService service)
    {
        super(1125, service);
    }

    public static void sendRequest(CoService service)
    {
        ClientInfoProtocol protocol = (ClientInfoProtocol) service.getProtocolHandler()
                .getCCProtocol(1125);
        protocol.send();
    }

    @Override
    protected boolean onSend(WriteBuffer buffer)
    {
        return true;
    }

    @Override
    public void onRespond(ReadBuffer buffer)
    {
        // The base handling runs on the same buffer before the JSON string is read.
        super.onRespond(buffer);

        // read data
        String strJson = buffer.readUtf8String();
        try
        {
            JSONObject enterpriseJson = new JSONObject(strJson);
            // getInt and getString throw JSONException for a missing or non-convertible key. So if
            // any of these nine keys is absent, parsing stops, only the trace is printed, and no
            // message is sent.
            int result = enterpriseJson.getInt("result");
            String desc = enterpriseJson.getString("desc");

            int cellphoneStatus = enterpriseJson.getInt("1");
            int digitidStatus = enterpriseJson.getInt("2");
            int group = enterpriseJson.getInt("3");
            int tmpGroup = enterpriseJson.getInt("4");
            int namecard = enterpriseJson.getInt("5");
            int qrcode = enterpriseJson.getInt("6");
            int enterpriseProtect = enterpriseJson.getInt("7");

            // notify UI
            EnterpriseSettingsMessage msg = EnterpriseSettingsMessage.ofSubCmd(0);
            msg.setDigitidStatus(digitidStatus);
            msg.setCellphoneStatus(cellphoneStatus);
            msg.setNamecard(namecard);
            msg.setQrcode(qrcode);
            msg.setGroup(group);
            msg.setTmpGroup(tmpGroup);
            msg.setEnterpriseProtect(enterpriseProtect);
            m_service.sendPm(msg);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
}
