/*
 * Sends one add-type/switch pair to the server as a JSON text under command 1124. When the reply
 * reports success, it passes the pair on as an enterprise settings message. sendAddTypeSwitch
 * stores both values in static fields and then calls send(). onSend reads those fields back, so
 * the last call made before a send decides what goes out.
 */
package com.selnotec.main.protocol;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.processPM.EnterpriseSettingsMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class AddTypeSwitchProtocol extends BaseProtocol {

    public AddTypeSwitchProtocol(CoService svr) {
        super(1124, svr);
    }

    private static int addType;
    private static int switchValue;


    public static void sendAddTypeSwitch(CoService svr, int add_type, int sw) {
        AddTypeSwitchProtocol s = (AddTypeSwitchProtocol) svr
                .getProtocolHandler().getCCProtocol(1124);
        // Static, so every instance reads the same pair; onSend picks it up when send() runs.
        addType = add_type;
        switchValue = sw;
        s.send();
    }

    @Override
    protected boolean onSend(WriteBuffer wb) {

        JSONObject j = new JSONObject();
        try {
            j.put("add_type", addType);
            j.put("switch", switchValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AppLogger.logInfo( "onSend: " + j.toString());
        // The whole body is the JSON text, for example {"add_type":1,"switch":0}.
        wb.writeUtf8String(j.toString());
        return true;
    }

    @Override
    public void onRespond(ReadBuffer rb) {
        super.onRespond(rb);
        // The reply body is a JSON text carrying result, add_type, switch and desc.
        String result = rb.readUtf8String();

        try {
            JSONObject j = new JSONObject(result);
            int res = j.getInt("result");
            // This local addType shadows the static field, so the settings message carries the
            // values the server echoed back rather than those that were sent.
            int addType = j.getInt("add_type");
            int switchBoolean = j.getInt("switch");
            // getString throws when desc is absent, so a reply without it is dropped in the catch,
            // even when result is 0.
            j.getString("desc");
            if(res == 0){
                EnterpriseSettingsMessage settingsMessage = EnterpriseSettingsMessage.ofSubCmd(1);
                settingsMessage.setAddType(addType);
                settingsMessage.setSwitcher(switchBoolean);
                m_service.sendPm(settingsMessage);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
