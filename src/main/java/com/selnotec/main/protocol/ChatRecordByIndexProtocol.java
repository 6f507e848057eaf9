/*
 * Requests group chat history by record index under protocol 1831 and passes every reply to a
 * ReceiveChatMsgHandler created with the protocol. sendRecordByIndex stores the query on the
 * instance and issues sub-command 2. That body carries the index range, the ids the client already
 * holds, and a GBK JSON string of the user's permission flags for the group, read from
 * SpecialGroupPrefs and GroupViewPrefs. The stored direct value is passed to the handler with each
 * reply, so the value from the latest request is the one used.
 */
package com.selnotec.main.protocol;

import com.selnotec.main.chatMsg.ReceiveChatMsgHandler;
import com.selnotec.main.core.CoService;
import com.selnotec.main.environment.GroupViewPrefs;
import com.selnotec.main.environment.SpecialGroupPrefs;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.objects.GroupInfo2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatRecordByIndexProtocol extends RequestProtocol
{
    private int dialogId;
    private int ownerId;
    private int fromIndex;
    private int index;
    private int recordCount;
    private byte direct;
    private int clientFlag;
    private ReceiveChatMsgHandler recordHandler = null;
    /**
     * Written as a count followed by each id; null or empty is written as a count of 0.
     */
    private List<Integer> existingIds = new ArrayList<>();

    public ChatRecordByIndexProtocol(CoService service)
    {
        super(1831, service);
        recordHandler = new ReceiveChatMsgHandler(service);
    }

    public static void sendRecordByIndex(CoService service,
                                         int dialogId,
                                         int owner_id,
                                         int from_idx,
                                         int idx,
                                         int reqNum,
                                         byte direct,
                                         List<Integer> existingIds,
                                         int clientFlag)
    {
        ChatRecordByIndexProtocol protocol = (ChatRecordByIndexProtocol) service
                .getProtocolHandler().getCCProtocol(1831);

        // ownerId and fromIndex are set outside applyParams. All of them must be in place before
        // sendCommand, because writeCommandBody reads them.
        protocol.applyParams(dialogId, idx, reqNum, direct, existingIds, clientFlag);
        protocol.ownerId = owner_id;
        protocol.fromIndex = from_idx;

        protocol.sendCommand(2);
    }

    private void applyParams(int dialogId, int index, int recordCount, byte direct, List<Integer> existingIds, int clientFlag)
    {
        this.dialogId = dialogId;
        // The caller's list is kept by reference, so changes made to it before the body is written
        // are sent.
        this.existingIds = existingIds;
        this.index = index;
        this.recordCount = recordCount;
        this.direct = direct;
        this.clientFlag = clientFlag;
    }

    @Override
    public boolean writeCommandBody(int subCMD, WriteBuffer b)
    {
        switch (subCMD)
        {
            case 2:
            {
                // Layout: client flag byte, dialog id, owner id, from index, index, record count
                // as a short, direction byte, existing ids, a zero byte, then the JSON string. The
                // order must match what the receiver parses.
                b.writeByte((byte) clientFlag);
                b.writeInt(dialogId);
                b.writeInt(ownerId);
                b.writeInt(fromIndex);
                b.writeInt(index);
                b.writeShort(recordCount);
                b.writeByte(direct);

                if (existingIds != null && existingIds.size() > 0)
                {
                    b.writeInt(existingIds.size());
                    for (int i = 0; i < existingIds.size(); ++i)
                    {
                        b.writeInt(existingIds.get(i));
                    }
                } else
                {
                    b.writeInt(0);
                }

                b.writeByte((byte) 0);

                //特殊群权限数据
                JSONObject specialGroupPermissionJson = new JSONObject();
                int currentUserId = m_service.getCurrentUser().getId();
                SpecialGroupPrefs specialGroupPrefs = SpecialGroupPrefs.getInstance(m_service.getApplicationContext());
                GroupInfo2 groupInfo = m_service.getObjectManager().getNorGroup(dialogId);
                // Manager and special-group flags are added only when the group is special for
                // this user and the prefs report that an update is needed. Otherwise the JSON
                // carries only the join-history flag.
                if (specialGroupPrefs.isSpecialGroup(currentUserId, dialogId) && specialGroupPrefs.needsUpdate(currentUserId, groupInfo)) {
                    try
                    {
                        specialGroupPermissionJson.put("is_manager", specialGroupPrefs.getManager(currentUserId, dialogId));
                        specialGroupPermissionJson.put("is_special_group", specialGroupPrefs.getSpecialGroup(currentUserId, dialogId));
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }

                //群权限
                GroupViewPrefs groupViewPrefs = GroupViewPrefs.getInstance(m_service.getApplicationContext());
                // This flag is put on every request, so the JSON holds at least this key unless
                // put throws.
                try
                {
                    specialGroupPermissionJson.put("is_can_get_chat_before_join_group", groupViewPrefs.getChatBeforeJoinPermission(currentUserId, dialogId));
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }

                AppLogger.logDebug("GET_RECORD_BY_INDEX_EXCEPT_EXIST json=" + specialGroupPermissionJson.toString() + ", uid=" + currentUserId + ", did=" + dialogId);
                b.writeGbkString(specialGroupPermissionJson.toString());
            }
            break;

            // Sub-command 0 writes only the dialog id and a fixed byte.
            case 0:
            {
                b.writeInt(dialogId);
                b.writeByte((byte) 0x03);
            }
            break;

            default:
                break;
        }

        return true;
    }

    @Override
    public void onRespond(ReadBuffer b)
    {
        // One handler instance processes every reply, and direct comes from the most recent
        // request.
        recordHandler.handleNormalGroupResult(b, direct);
    }
}
