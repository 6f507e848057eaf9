/*
 * Sends chat-search requests to the server and turns the replies into ChatMessage objects.
 * search() clears the stored results when the request asks for it, then sends the query. Each
 * reply page arrives through onSearchResponse, which decodes its JSON entries into both results
 * and pendingMsgs. Entries wait in pendingMsgs until a page with zero entries arrives; only then
 * does sendResultsToFg push them to the foreground as one SearchPM and empty the list. getResults
 * hands out a copy of everything gathered since the last clear.
 */
package com.selnotec.main.objmgr.background;

import com.selnotec.main.chatMsg.ChatMessage;
import com.selnotec.main.chatMsg.MessageQueue;
import com.selnotec.main.chatMsg.ReceiveChatMsgHandler;
import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.processPM.SearchPM;
import com.selnotec.main.protocol.SearchChatMsgProtocol;

import java.util.LinkedList;

import org.apache.commons.net.util.Base64;
import org.json.JSONObject;

public class ChatSearchBg extends BackgroundBase {
    /** 尚未推送到前台的结果 **/
    private LinkedList<ChatMessage> pendingMsgs = null;
    /** 用于保存搜索 **/
    private LinkedList<ChatMessage> results = null;
    /**
     * Reply sub-type of the latest response, after the 1/3 swap. It is -1 until the first reply
     * and is written into the next foreground push.
     */
    private int subType = -1;

    public ChatSearchBg(CoService service) {
        super(service);
        results = new LinkedList<ChatMessage>();
        pendingMsgs = new LinkedList<ChatMessage>();
    }

    @Override
    public void clean() {
        // Only the gathered results are emptied here.
        if (results != null)
            results.clear();
    }

    @Override
    public void registerActivityMsgHandlers() {
    }

    public MessageQueue getResults() {
        // A new queue is built on each call, holding the results in arrival order, so callers can
        // change it without touching results.
        MessageQueue mq = new MessageQueue();
        for (ChatMessage m : results)
            mq.add(m);
        return mq;
    }

    public void search(SearchPM pm) {
        // Without the flag, the new replies are appended after the earlier results.
        if (pm.isClearSearchResult())
            results.clear();

        int srchType = pm.getSearchType();
        int objType = pm.getObjectType();
        int timeType = pm.getTimeType();
        int targetType = pm.getTargetType();
        int targetId = pm.getTargetId();
        String searchKey = pm.getSearchString();
        int startSeq = pm.getStartSeq();
        AppLogger.logFatal("SearchChatMsg", "Search, searchType= " + srchType +
            ", timeType= " + timeType +
            ", targetType= " + targetType +
            ", targetID= " + targetId +
            ", searchKey= " + searchKey +
            ", startSeq= " + startSeq
        );
        // This only sends the request; the answer comes back later through onSearchResponse.
        SearchChatMsgProtocol.sendSearchChatMsg(m_service, srchType, objType, timeType, targetType, targetId,
            searchKey, startSeq, 20, 0);
    }

    private void sendResultsToFg() {
        // All pending messages go into one sub-command 9 message, with row i holding the i-th
        // message in arrival order.
        SearchPM pm = SearchPM.forSubCmd(9);
        pm.setTotalSize(pendingMsgs.size());
        pm.setSendSize(pendingMsgs.size());
        int index = 0;
        for (ChatMessage msg:pendingMsgs) {
            pm.setSpeakerId(index, msg.getSendId());
            pm.setReceiverId(index, msg.getPeerId());
            pm.setServerTime(index, msg.getTimestamp());
            pm.setClientTime(index, msg.getClientTime());
            pm.setChatSeq(index, msg.getSeqNo());
            pm.setMsgFinger(index, msg.getFingerprint());
            pm.setObjChat(index, msg.getParsedData().getDisplayText(m_service));
            pm.setOriginalStr(index, msg.getParsedData().getPlainText());
            pm.setContentInfo(index, msg.getParsedData().getContent());
            ++index;
        }

        // The server id and search type are set only when something is pending, and an empty push
        // still goes out with zero rows. Example: pending sequence numbers 10, 11 and 12 give
        // three rows and a server id of 12.
        if (pendingMsgs.size()>0) {
            pm.setServerId(pendingMsgs.getLast().getSeqNo());
            pm.setSearchType(subType);
            pendingMsgs.clear();
        }
        m_service.sendPm(pm);
    }

    public void onSearchResponse(com.selnotec.main.net.ReadBuffer buffer) {
        // The swapped value chooses the JSON field names below, becomes each message's chat type,
        // and is kept in subType; 0 and 2 pass through unchanged.
        byte subId = buffer.readByte();
        // 1 与 3 对调
        if (subId == 1)
            subId = 3;
        else if (subId == 3)
            subId = 1;
        subType = subId;
        // totalNum is only logged; len is the number of JSON entries in this page.
        int totalNum = buffer.readInt();
        int len = buffer.readShort();
        StringBuilder str = new StringBuilder("SearchChatListBG, 0x860, onRespond, subID= " + subId +
            ", totalNum= " + totalNum + ", len= " + len
        );

        for (int i = 0; i < len; i++) {
            String msgString = buffer.readUtf8String();
            str.append(", i= " + i + ", msgJson= " + msgString);
            try {
                JSONObject j = new JSONObject(msgString);

                int speakerId, receiverId;
                // Sub-type 0 carries the ids as sid/rid, and every other sub-type carries them as
                // uid/gid.
                if (subId == 0) {
                    speakerId = j.getInt("sid");
                    receiverId = j.getInt("rid");
                }
                else {
                    speakerId = j.getInt("uid");
                    receiverId = j.getInt("gid");
                }
                int timestamp = j.getInt("servertime");
                int clientTime = j.getInt("st");
                int chatSeq = j.getInt("chat_seq");
                String content = j.getString("content");
                int flag = j.getInt("flag");
                // content is Base64 text. With flag 4, the decoded bytes are rebuilt by
                // buildRemindMessage, which also receives the message, before they become the
                // payload.
                byte[] decoded = Base64.decodeBase64(content);
                ChatMessage message = new ChatMessage(m_service);
                message.setSendId(speakerId);
                message.setPeerId(receiverId);
                message.setChatType(subId);
                message.setClientTime(clientTime);
                message.setTimestamp(timestamp);
                message.setSeqNo(chatSeq);
                if (flag == 4)
                    decoded = ReceiveChatMsgHandler.buildRemindMessage(decoded, message);
                message.setPayload(decoded);
                message.parseData();
                // Each message goes into both lists: results for getResults, pendingMsgs for the
                // next push.
                results.add(message);
                pendingMsgs.add(message);
                str.append(", speakerID= " + speakerId)
                    .append(", receiverID= " + receiverId)
                    .append(", serverTime= " + timestamp)
                    .append(", chatSeq= " + chatSeq)
                    .append(", content= " + content)
                    .append(", flag= " + flag);
            } catch (Exception e) {
                // The string was read before the try, so a bad entry (invalid JSON, a missing key
                // or a failing parse) is logged and skipped while the buffer stays aligned for the
                // next entry.
                AppLogger.logError("NsSearchChatMsg, parse Json error= " + e.getMessage());
            }
        }
        AppLogger.logFatal("SearchChatMsg", str.toString());
        // Only an empty page flushes pendingMsgs; non-empty pages just add to it.
        if (len == 0)
            sendResultsToFg();
    }
}
