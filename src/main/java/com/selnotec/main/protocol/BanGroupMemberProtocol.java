/*
 * Asks for a group's banned-member ids under protocol 2306 by sending a JSON object holding the
 * group id as a UTF-8 string. The reply is also JSON: onRespond replaces the cached group's member
 * ids with the ban_mem array, then has getFileBG send that group's details.
 */
package com.selnotec.main.protocol;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.objects.GroupInfo2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 禁言成员列表协议
 */
public class BanGroupMemberProtocol extends BaseProtocol {

    public BanGroupMemberProtocol(CoService coService) {
        super(2306, coService);
    }

    /**
     * Holds the JSON text prepared by sendBanGroupMemberList; onSend writes whatever was stored
     * last.
     */
    private String requestBody;

    /**
     * If building the JSON throws, the error is logged and nothing is sent.
     */
    public static void sendBanGroupMemberList(int groupID) {
        JSONObject json = new JSONObject();
        try {
            json.put("group_id", groupID);
        } catch (JSONException e)
        {
            e.printStackTrace();
            AppLogger.logError("mirror_zh", "NsGetBanGroupMemberList:sendGetBanGroupMemberList:30:");
            return;
        }

        BanGroupMemberProtocol protocol = (BanGroupMemberProtocol) CoService.getInstance()
                .getProtocolHandler().getCCProtocol(2306);
        protocol.requestBody = json.toString();
        protocol.send();
    }

    @Override
    protected boolean onSend(WriteBuffer buffer) {
        buffer.writeUtf8String(requestBody);
        return true;
    }

    @Override
    public void onRespond(ReadBuffer buffer) {
        String jsonStr = buffer.readUtf8String();
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            // optInt returns 0 for a missing group_id, and optJSONArray returns null for a missing
            // ban_mem.
            final int groupId = jsonObject.optInt("group_id");
            final JSONArray ban_mem = jsonObject.optJSONArray("ban_mem");
            GroupInfo2 groupInfo = m_service.getObjectManager().getNorGroup(groupId);
            // Ids are cleared before refilling, so the group ends up holding exactly this reply's
            // ids; a missing array leaves it empty.
            groupInfo.clearMemberIds();
            for(int i = 0; ban_mem != null && i < ban_mem.length(); i++) {
                groupInfo.addMemberId(ban_mem.optInt(i));
            }

            m_service.getObjectManager().getFileBG().sendGroupDetails(groupId, false);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
}
