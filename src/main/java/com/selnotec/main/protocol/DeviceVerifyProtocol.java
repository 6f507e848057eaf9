/*
 * Sends a device verification request with two sub-commands and handles its replies. Sub-command 1
 * switches device verification on or off with a code, and sub-command 2 submits a list of client
 * IDs. Each static sender takes the shared instance registered under 1904, stores its arguments in
 * the instance's fields and calls sendCommand. writeCommandBody then turns those fields into a
 * GBK-encoded JSON body. onRespond reads a sub-command byte and a JSON string, updates the login
 * user or the group member cache when the result is 0, and for sub-commands 1 and 2 forwards the
 * raw string as a process message.
 */
package com.selnotec.main.protocol;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.objects.GroupDetail;
import com.selnotec.main.processPM.ProcessMessage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceVerifyProtocol extends RequestProtocol {
    /**
     * These fields belong to the one registered instance, so each static sender overwrites what
     * the previous call left; this list is set only by sendClientIdList and read only for
     * sub-command 2.
     */
    private String[] clientIdList = null;
    private String verifyCode = "";
    private byte verifySwitch = 0;

    /**
     * Any sub-command other than 1 or 2 writes an empty body but still returns true; a failed JSON
     * put is logged and the partly filled object is still written.
     */
    @Override
    protected boolean writeCommandBody(int subCommand, WriteBuffer writeBuffer) {
        JSONObject jSONObject = new JSONObject();
        if (subCommand == 1) {
            try {
                // The switch is stored as 0 or 1, so sendVerifySwitch(true, code) produces
                // {"device_verify_switch":1,"verify_code":code}.
                jSONObject.put("device_verify_switch", this.verifySwitch);
                jSONObject.put("verify_code", this.verifyCode);
            } catch (JSONException e) {
                AppLogger.logError("mirror_zh", "NsLoginDevice:onSend:45:isOpen=" + this.verifySwitch);
                e.printStackTrace();
            }
            writeBuffer.writeGbkString(jSONObject.toString());
        } else if (subCommand == 2) {
            // The IDs are copied in array order into a JSON array under "client_id_list".
            JSONArray jSONArray = new JSONArray();
            for (String str : this.clientIdList) {
                jSONArray.put(str);
            }
            try {
                jSONObject.put("client_id_list", jSONArray);
            } catch (JSONException e) {
                AppLogger.logError("mirror_zh", "NsLoginDevice:onSend:65:jsonArray=" + jSONArray);
                e.printStackTrace();
            }
            writeBuffer.writeGbkString(jSONObject.toString());
        }
        return true;
    }

    public DeviceVerifyProtocol(CoService coService) {
        super(1904, coService);
    }

    @Override
    public void onRespond(ReadBuffer readBuffer) {
        JSONArray optJSONArray;
        // The first byte echoes the sub-command; for any value other than 1 or 2 the string is
        // read but nothing else happens.
        byte readByte = readBuffer.readByte();
        String readGbkString = readBuffer.readGbkString();
        if (readByte == 1) {
            try {
                JSONObject jSONObject = new JSONObject(readGbkString);
                // optInt yields 0 when "result" is missing, so a reply without that key is treated
                // as success here.
                if (jSONObject.optInt("result") == 0) {
                    GroupDetail loadLoginUser = this.m_service.getObjectManager().loadLoginUser(this.m_service.getSessionState().msgKey);
                    if (loadLoginUser != null) {
                        // The "switch" value goes onto the user loaded for the session's msgKey; a
                        // missing "switch" stores 0.
                        loadLoginUser.setRoleA((byte) jSONObject.optInt("switch"));
                    }
                }
            } catch (JSONException e) {
                AppLogger.logError("mirror_zh", "PhoneVeifyView:onBackGroundMsg:168:resultStrForGetVerifyCode=" + readGbkString);
                e.printStackTrace();
            }
            // This message is sent even when parsing failed, so listeners always get the raw reply
            // text for sub-command 1.
            ProcessMessage message = ProcessMessage.create(41);
            message.setContent(readGbkString);
            CoService.getInstance().sendPm(message);
        } else if (readByte == 2) {
            try {
                JSONObject jSONObject2 = new JSONObject(readGbkString);
                if (jSONObject2.optInt("result") == 0) {
                    // Each ID in "succ_list" is removed from the group member cache.
                    optJSONArray = jSONObject2.optJSONArray("succ_list");
                    for (int i = 0; i < optJSONArray.length(); i++) {
                        String optString = optJSONArray.optString(i);
                        this.m_service.getObjectManager().getCoGroupMemberBG().removeFromCache(optString);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AppLogger.logTrace("mirror_zh", "NsLoginDevice:onRespond:93:jsonStr=" + readGbkString);
            ProcessMessage message = ProcessMessage.create(40);
            message.setContent(readGbkString);
            CoService.getInstance().sendPm(message);
        }
    }

    public static void sendVerifySwitch(boolean switchOn, String verifyCode) {
        // The cast relies on the handler holding a DeviceVerifyProtocol under command 1904.
        DeviceVerifyProtocol deviceVerifyProtocol = (DeviceVerifyProtocol) CoService.getInstance().getProtocolHandler().getCCProtocol(1904);
        if (switchOn) {
            deviceVerifyProtocol.verifySwitch = 1;
        } else {
            deviceVerifyProtocol.verifySwitch = 0;
        }
        deviceVerifyProtocol.verifyCode = verifyCode;
        deviceVerifyProtocol.sendCommand(1);
    }

    public static void sendClientIdList(String[] clientIds) {
        DeviceVerifyProtocol deviceVerifyProtocol = (DeviceVerifyProtocol) CoService.getInstance().getProtocolHandler().getCCProtocol(1904);
        deviceVerifyProtocol.clientIdList = clientIds;
        deviceVerifyProtocol.sendCommand(2);
    }
}
