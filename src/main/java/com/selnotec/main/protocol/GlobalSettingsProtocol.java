/*
 * Receives a server-pushed JSON settings message and applies the keys it knows. onSend returns
 * false, so nothing is sent from here. "commercial_visitor" goes into the session state's isValid
 * flag. "sdmsg_period" is saved in the background settings and also broadcast as a type 2 settings
 * message. A key absent from the JSON leaves its current value unchanged. A value of the wrong
 * type throws inside the try, so any later key is skipped.
 */
package com.selnotec.main.protocol;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.processPM.SettingsProcessMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class GlobalSettingsProtocol extends BaseProtocol {
    private static final String TAG = "dp";

    public GlobalSettingsProtocol(CoService coService) {
        super(532, coService);
    }

    @Override
    public void onRespond(ReadBuffer readBuffer) {
        try {
            JSONObject jSONObject = new JSONObject(readBuffer.readUtf8String());
            AppLogger.logTrace("protocolInfo", "NsLoginGlobalSettings(onRespond): " + jSONObject.toString());
            if (jSONObject.has("commercial_visitor")) {
                this.m_service.getSessionState().isValid = jSONObject.getBoolean("commercial_visitor");
            }
            if (jSONObject.has("sdmsg_period")) {
                int i = jSONObject.getInt("sdmsg_period");
                this.m_service.getBackgroundManager().getSettings().setSdmsgPeriod(i);
                SettingsProcessMessage create = SettingsProcessMessage.create(2);
                // The broadcast carries the same period value that was just saved.
                create.setValue11(i);
                this.m_service.sendPm(create);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onSend(WriteBuffer writeBuffer) {
        return false;
    }
}
