/*
 * Carries three request types over command 1157 and turns each reply into a GroupInviteMessage
 * posted to the service. Request 1 lists and has no body. Requests 2 (update) and 3 (save) each
 * write the two ints stored just before sending. The params stay in the fields between calls;
 * requestList leaves them as they are and does not write them. A reply starts with a type byte.
 * Type 1 carries a state and, on state 0, a JSON list of invite rows. Type 2 carries a state, a
 * description and an id. Type 3 carries a state and three ids, and on success removes the matching
 * chat. These become message sub-commands 3, 4 and 5.
 */
package com.selnotec.main.protocol;

import com.selnotec.main.core.CoService;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.processPM.GroupInviteMessage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfficeDataProtocol extends RequestProtocol {

    private int firstParam;
    private int secondParam;

    public OfficeDataProtocol(CoService instance) {
        super(1157, instance);
    }

    public static void requestSave(CoService CoService, int firstParam, int secondParam) {
        // The params must be stored before sendCommand, because writeCommandBody reads them from
        // the fields for ids 2 and 3.
        OfficeDataProtocol proto = (OfficeDataProtocol) CoService.getProtocolHandler().getCCProtocol(1157);
        proto.setParams(firstParam, secondParam);
        proto.sendCommand(3);
    }

    public static void requestUpdate(CoService CoService, int firstParam, int secondParam) {
        OfficeDataProtocol proto = (OfficeDataProtocol) CoService.getProtocolHandler().getCCProtocol(1157);
        proto.setParams(firstParam, secondParam);
        proto.sendCommand(2);
    }

    public static void requestList(CoService CoService) {
        ((OfficeDataProtocol) CoService.getProtocolHandler().getCCProtocol(1157)).sendCommand(1);
    }

    private void setParams(int firstParam, int secondParam) {
        this.firstParam = firstParam;
        this.secondParam = secondParam;
    }

    @Override
    protected boolean writeCommandBody(int commandId, WriteBuffer buffer) {
        // Id 1 writes no body, 2 and 3 share the same two-int layout, and any other id returns
        // false.
        switch (commandId) {
            case 1:
                break;
            case 2:
            case 3:
                buffer.writeInt(firstParam);
                buffer.writeInt(secondParam);
                break;
            default:
                return false;
        }
        return true;
    }

    @Override
    public void onRespond(ReadBuffer buffer) {
        byte cmd = buffer.readByte();
        // Reply type bytes other than 1, 2 and 3 are ignored and nothing is posted.
        switch (cmd) {
            case 1: {
                byte state = buffer.readByte();
                // The JSON body is only read when state is 0; a nonzero state posts a message that
                // has only its state set.
                boolean success = (state == 0);
                GroupInviteMessage message = GroupInviteMessage.createWithSubCmd(3);
                message.setState(state);
                if (success) {
                    try {
                        JSONObject json = new JSONObject(buffer.readUtf8String());
                        // length comes from the JSON, not from the size of the data array, so the
                        // two are set independently.
                        int length = json.getInt("length");
                        JSONArray data = json.getJSONArray("data");
                        message.setLength(length);
                        for (int i = 0; i < data.length(); i++) {
                            // Each row is a positional array of nine values (message id, invite
                            // state, date, uid, invite nick, group id, group name, host id, host
                            // nick), so the index order must match the server's.
                            JSONArray json1 = data.getJSONArray(i);
                            int messageId = json1.getInt(0);
                            int inviteState = json1.getInt(1);
                            int date = json1.getInt(2);
                            int uid = json1.getInt(3);
                            String inviteNick = json1.getString(4);
                            int groupId = json1.getInt(5);
                            String groupName = json1.getString(6);
                            int hostId = json1.getInt(7);
                            String hostNick = json1.getString(8);
                            message.setMessageId(i, messageId);
                            message.setInviteState(i, inviteState);
                            message.setDate(i, date);
                            message.setUid(i, uid);
                            message.setInviteNike(i, inviteNick);
                            message.setGroupId(i, groupId);
                            message.setGroupName(i, groupName);
                            message.setHostId(i, hostId);
                            message.setHostNike(i, hostNick);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                m_service.sendPm(message);
            }
            break;
            case 2: {
                byte state = buffer.readByte();
                String desc = buffer.readUtf8String();
                int id = buffer.readInt();
                GroupInviteMessage message = GroupInviteMessage.createWithSubCmd(4);
                message.setState(state);
                message.setDesc(desc);
                // This reply carries one id, so it goes in slot 0.
                message.setMessageId(0, id);
                m_service.sendPm(message);
            }
            break;
            case 3:
                // This case has no braces, so its locals are scoped to the whole switch; another
                // unbraced case declaring state or message after it would not compile.
                byte state = buffer.readByte();
                int uid = buffer.readInt();
                int groupId = buffer.readInt();
                int msgId = buffer.readInt();
                if (state == 0) {
                    // The key joins the decimal digits with no separator; for example, group 12
                    // and uid 345 give "12345".
                    String msgKey = "" + groupId + uid;
                    m_service.getChatMsgManager().removeChat(msgKey);
                }
                GroupInviteMessage message = GroupInviteMessage.createWithSubCmd(5);
                message.setState(state);
                message.setMessageId(0, msgId);
                m_service.sendPm(message);
                break;
        }
    }
}
