/*
 * Sends a request to ban or unban a member of a group as JSON over command 2201 and reacts to the
 * server's answer. sendGroupBan builds the JSON before it touches the protocol instance, so if
 * building fails nothing is stored or sent. Otherwise the text goes into requestBody, which onSend
 * writes unchanged. In the reply, result 0 for a member other than the current user triggers a
 * fresh request for the group's banned-member list. Any other result, or a reply about the current
 * user, shows the server's desc text in the UI.
 */
package com.selnotec.main.protocol;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupBanProtocol extends BaseProtocol {

    public GroupBanProtocol(CoService instance) {
        super(2201, instance);
    }

    public static void sendGroupBan(int uid, int banUid, int groupId, boolean state) {
        JSONObject root = new JSONObject();
        try {
            root.put("uid", uid);
            root.put("ban_user", banUid);
            root.put("group_id", groupId);
            // true becomes 1 and false becomes 0.
            root.put("ban_status", state ? 1 : 0);
        } catch (JSONException e) {
            e.printStackTrace();
            AppLogger.logError("mirror_zh", "NsGroupBan:sendGroupBan:43:JSONException error!");
            return;
        }
        GroupBanProtocol protocol = (GroupBanProtocol) CoService.getInstance().getProtocolHandler().getCCProtocol(2201);
        protocol.requestBody = root.toString();
        protocol.send();
    }

    /**
     * Holds the JSON text built by sendGroupBan until onSend writes it.
     */
    private String requestBody;

    @Override
    protected boolean onSend(WriteBuffer buffer) {
        buffer.writeUtf8String(requestBody);
        return true;
    }

    @Override
    public void onRespond(ReadBuffer buffer) {
        String body = buffer.readUtf8String();
        try {
            JSONObject json = new JSONObject(body);
            // optInt returns 0 for a missing key, so a reply without result counts as success and
            // takes the refresh branch below.
            int result = json.optInt("result");
            int uid = json.optInt("ban_user");
            int groupId = json.optInt("group_id");
            String desc = json.optString("desc");
            int state = json.optInt("ban_status");

            AppLogger.logInfo("mirror_zh", "NsGroupMemberBan:onRespond:66:result=" + result);
            int myUid = m_service.getSessionState().msgKey;
            if (result == 0 && (uid != myUid)) {
                BanGroupMemberProtocol.sendBanGroupMemberList(groupId);
            } else {
                m_service.sendTextToUi(desc);
            }
        } catch (JSONException e) {
            AppLogger.logError("mirror_zh", "NsGroupMemberBan:onRespond:73:JSONException ");
            e.printStackTrace();
        }
    }
}
