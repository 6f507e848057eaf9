/*
 * Requests one-to-one chat history with a friend under protocol 1578 and handles several reply
 * kinds. sendChatRecordRequest stores the query on the instance and issues sub-command 2, which
 * writeCommandBody serializes. Replies are dispatched on their first byte: 2 goes to the group
 * search result handler, and 3 has the chat message manager roam further or notify. 6 marks the
 * chat cleaned up to a timestamp, and 7 reports removed records, either everything up to a time or
 * a list of indexes.
 */
package com.selnotec.main.protocol;

import com.selnotec.main.chatMsg.ReceiveChatMsgHandler;
import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.objects.ChatTarget;

import java.util.ArrayList;
import java.util.List;

public class FriendChatRecordProtocol extends RequestProtocol
{
    private int fid;
    private int extraId;
    private int anchorId;
    private int startNum;
    private int reqNum;
    private int clientFlag;
    private int notReadNum;
    private byte direct;
    /**
     * Null or empty is written as a count of 0.
     */
    private List<Integer> existingIds = new ArrayList<>();

    public FriendChatRecordProtocol(CoService service)
    {
        super(1578, service);
    }

    public static void sendChatRecordRequest(CoService service,
                                             int fid,
                                             int extraId,
                                             int anchorId,
                                             int startNum,
                                             int reqNum,
                                             byte direct,
                                             List<Integer> existingIds,
                                             int clientFlag)
    {
        FriendChatRecordProtocol protocol =
                (FriendChatRecordProtocol) service.getProtocolHandler()
                        .getCCProtocol(1578);

        protocol.fid = fid;
        protocol.extraId = extraId;
        protocol.anchorId = anchorId;
        protocol.existingIds = existingIds;
        protocol.startNum = startNum;
        protocol.reqNum = reqNum;
        protocol.direct = direct;
        protocol.clientFlag = clientFlag;

        // A start number of Integer.MAX_VALUE adds the chat's unread count to the request; any
        // other start sends 0. Example: start MAX_VALUE with 12 unread writes notReadNum 12. The
        // chat is looked up by key type 0 and fid.
        if (startNum == Integer.MAX_VALUE)
        {
            protocol.notReadNum = service.getObjectManager()
                    .getChat(ChatTarget.makeHashKey(0, fid)).getUnreadCount();
        }
        else
        {
            protocol.notReadNum = 0;
        }

        protocol.sendCommand(2);
    }

    @Override
    public boolean writeCommandBody(int subCMD, WriteBuffer b)
    {
        boolean ret = true;

        if (subCMD == 2)
        {
            // Layout: client flag byte, fid, extra id, anchor id, start number, request count as a
            // short, direction byte, existing ids, then the unread count. Other sub-commands write
            // nothing and still return true.
            b.writeByte((byte) clientFlag);
            b.writeInt(fid);
            b.writeInt(extraId);
            b.writeInt(anchorId);
            b.writeInt(startNum);
            b.writeShort(reqNum);
            b.writeByte(direct);
            if (existingIds != null && existingIds.size() > 0)
            {
                b.writeInt(existingIds.size());
                for (int i = 0; i < existingIds.size(); ++ i)
                {
                    b.writeInt(existingIds.get(i));
                }
            }
            else
            {
                b.writeInt(0);
            }
            b.writeInt(notReadNum);

            AppLogger.logFatal("SearchChatMsg", "NsFullNetChatRecordFriendNew, 0x62a, onSend," +
                    " fid= " + fid +
                    ", startNum= " + startNum +
                    ", mReqNum= " + reqNum +
                    ", direct= " + direct +
                    ", listExistSize= " + (existingIds == null ? "null" : existingIds.size()) +
                    ", clientFlag= " + clientFlag +
                    ", mNotReadNum=" + notReadNum);
        }

        return ret;
    }

    @Override
    public boolean onRespond(int subCMD, ReadBuffer b)
    {
        // The reply's own first byte selects the case, and every sub-id, known or not, returns
        // true.
        byte subId = b.readByte();
        AppLogger.logInfo("NsFullNetChatRecordFriendNew, respond 0x62a， " + subId);
        switch (subId)
        {
            case 2:
                // The direct value from the latest request is passed along with the result.
                ReceiveChatMsgHandler.handleGroupSearchResult(m_service, b, direct);
                break;

            case 3:
                // The byte before the friend id is read only to skip it; the friend id becomes the
                // chat key with type 0.
                b.readByte();
                m_service.getChatMsgManager().roamMoreOrNotify(ChatTarget.makeHashKey(0,
                        b.readInt()));
                break;

            case 6:
                {
                    int fid = b.readInt();
                    int timeStamp = b.readInt();
                    AppLogger.logInfo("msgInfo", "NsFullNetChatRecordFriendNew(GET_INVISIBLE_CHAT_RECORD_TIME) : " + fid + " , " + timeStamp);
                    // A timestamp of zero or less changes nothing.
                    if (timeStamp > 0) {
                        String hash_key = ChatTarget.makeHashKey(0, fid);
                        m_service.getChatMsgManager().markCleaned(hash_key, timeStamp);
                    }
                }
                break;

            case 7:
                respondInvisibleChatRecord(b);
                break;

            default:
                break;
        }
        return true;
    }

    /**
     * Reads fid, a new time and a record count. Each record holds an index and a device mask, and
     * only the indexes are kept.
     */
    private void respondInvisibleChatRecord(ReadBuffer b) {
        int fid = b.readInt();
        String hash_key = ChatTarget.makeHashKey(0, fid);
        int time_new = b.readInt();
        int delete_msg_num = b.readShort();

        AppLogger.logInfo("msgInfo", "NsFullNetChatRecordFriendNew,respondInvisibleChatRecord, " + delete_msg_num + " , " +  TimeUtil.formatSeconds(time_new, "yyyy-MM-dd HH:mm:ss"));
        // 65535 marks that every record up to time_new is affected
        if (delete_msg_num == 65535) {
            m_service.getChatMsgManager().clearMsgFlags(hash_key, time_new);
            return;
        }

        // Stays null when the count is zero or negative, and cleanMsgsByIds is still called with
        // the time.
        int[] idx_need_fetch = null;
        if (delete_msg_num > 0) {
            idx_need_fetch = new int[delete_msg_num];
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("delete time ").append(time_new).append(" , ");
            for (int i = 0; i < delete_msg_num; i++) {
                int idx = b.readInt();
                // The mask is read to advance the buffer and appears only in the log.
                int device_mask = b.readInt();
                stringBuilder.append("(").append(i).append(",").append(idx).append(",").append(device_mask).append(")");
                idx_need_fetch[i] = idx;
            }
            AppLogger.logInfo("msgInfo","NsFullNetChatRecordFriendNew(respondInvisibleChatRecord) :" + stringBuilder.toString());
        }
        m_service.getChatMsgManager().cleanMsgsByIds(hash_key, time_new, idx_need_fetch);
    }
}
