/*
 * Requests the auto-add group info for one entity id under command 0x77C and turns a successful
 * reply into an EnterpriseGroupProcess with sub-command 16. The static helper fetches the
 * handler's registered instance for 0x77C, stores the id in the entityId field and sends
 * sub-command 1. writeCommandBody then writes that field as the only body value, so the field has
 * to be set before the send.
 */
package com.selnotec.main.protocol.group;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.net.CCProtocolHandler;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.processPM.EnterpriseGroupProcess;
import com.selnotec.main.protocol.RequestProtocol;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AutoAddGroupInfo extends RequestProtocol {
    private int entityId = 0;

    public AutoAddGroupInfo(CoService service) {
        super(0x77C, service);
    }

    public static void requestAutoAddGroupInfo(CCProtocolHandler protocolHandler, int eid) {
        AutoAddGroupInfo autoInfo = (AutoAddGroupInfo) protocolHandler.getCCProtocol(0x77C);
        autoInfo.setEntityId(eid);
        autoInfo.sendCommand(1);
    }

    private void setEntityId(int eid) {
        entityId = eid;
    }

    @Override
    public boolean writeCommandBody(int nCurrentIndex, WriteBuffer wb) {
        wb.writeInt(entityId);
        return true;
    }
    @Override
    public void onRespond(ReadBuffer rb) {
        byte _sub = rb.readByte();
        // Replies with any sub-command other than 1 are dropped before anything else is read.
        if(_sub != 0x01)
            return;
        rb.readInt();
        byte result = rb.readByte();
        // Only result 0 carries the JSON payload; any other result is logged and nothing is sent.
        if (result == 0) {
            String nodesString = rb.readUtf8String();
            EnterpriseGroupProcess process = EnterpriseGroupProcess.ofSubCmd(16);
            try {
                JSONObject object = new JSONObject(nodesString);

                JSONArray nodes = object.getJSONArray("branch");
                // company_id falls back to 2 when absent and goes into enterprise slot 0. The
                // branch array sets the group size and fills member slots in order, e.g. [7,9]
                // gives size 2 with members 7 and 9.
                int current_nid = object.optInt("company_id", 2);
                process.setEnterpriseIdAt(0, current_nid);
                process.setGroupSize(nodes.length());
                for(int i=0;i<nodes.length();i++) {
                    process.setMemberValue(i, nodes.getInt(i));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Sent even after a JSONException, carrying whatever fields were set before parsing
            // stopped.
            m_service.sendPm(process);
        } else {
            AppLogger.logError("NsGetAutoAddGroupInfo  respond ERROR result="+result);
        }
    }

}
