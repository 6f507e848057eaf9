/*
 * Recalls a sent chat message with protocol command 0x41a and applies the server's answer.
 * sendRecall copies six values from the ChatMessage into the shared instance and calls send, and
 * onSend writes them in that order. onRespond reads the result with the echoed fields and passes
 * the recall time to setSavedUnreadNum. On success it swaps the original message for a recall
 * notice. For every result it posts a ChatRequest carrying a failure reason, which is empty on
 * success.
 */
package com.selnotec.main.protocol;

import com.yun.qiao.iminc.R;
import com.selnotec.main.chatMsg.ChatMessage;
import com.selnotec.main.chatMsg.ChatMsgManager;
import com.selnotec.main.chatMsg.packer.SendInfoMsgPacker;
import com.selnotec.main.chatMsg.segment.MsgData;
import com.selnotec.main.core.CoService;
import com.selnotec.main.database.ImageTable;
import com.selnotec.main.database.MsgTable;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.net.CCProtocolHandler;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.processPM.ChatRequest;

public class RecallMsgProtocol extends BaseProtocol {
    private int msgType = 0;
    private int chatType = 0;
    private int clientMsgId =0;
    private int clientMsgTime =0;
    private int serverMsgId =0;
    private int flags = 0;

    public RecallMsgProtocol(CoService hd) {
        super(0x41a, hd);
    }

    /**
     * The wire order in onSend is: peer id, server chat type, client message id (extra time),
     * client time, server message id (quote index: msg_service_id, which the reply's lookup
     * matches), server time.
     */
    public static void sendRecall(CCProtocolHandler handler, ChatMessage msgInfo) {
        RecallMsgProtocol cmd = (RecallMsgProtocol) handler.getCCProtocol(0x41a);
        cmd.msgType = msgInfo.getPeerId();
        cmd.chatType = ChatTarget.toServerType(msgInfo.getChatType());
        cmd.clientMsgId = msgInfo.getExtraTime();
        cmd.clientMsgTime = msgInfo.getClientTime();
        cmd.serverMsgId = msgInfo.getQuoteIndex();
        cmd.flags = msgInfo.getTimestamp();
        cmd.send();
    }

    @Override
    public boolean onSend(WriteBuffer outBuf) {
        // One int, one byte and four ints make 21 bytes; chatType is narrowed to a byte.
        outBuf.writeInt(msgType);
        outBuf.writeByte((byte) chatType);
        outBuf.writeInt(clientMsgId);
        outBuf.writeInt(clientMsgTime);
        outBuf.writeInt(serverMsgId);
        outBuf.writeInt(flags);
        return true;
    }

    @Override
    public void onRespond(ReadBuffer inBuf) {
        // The reply echoes the request fields after a result byte and appends the recall time; all
        // of them are read before the switch, so the buffer is consumed whatever the result.
        byte result = inBuf.readByte();
        int _msgType = inBuf.readInt();
        // The echoed server chat type goes back through toLegacyType before the hash key is built
        // from it and the peer id.
        int _chatType = ChatTarget.toLegacyType(inBuf.readByte());
        int _clientMsgID = inBuf.readInt();
        int _clientMsgTime = inBuf.readInt();
        int _serverMsgID = inBuf.readInt();
        int _flags = inBuf.readInt();
        int _cTime = inBuf.readInt();
        ChatMsgManager chatMsgMgr = m_service.getChatMsgManager();
        chatMsgMgr.setSavedUnreadNum(_cTime, true);

        String hashkey = ChatTarget.makeHashKey(_chatType, _msgType);

        AppLogger.logFatal("msgInfo", "NsRecallMsg, result:" + result +
                ",chatId:" + _msgType + ",_chatType:" + _chatType + ",_clientMsgId:" + _clientMsgID +
                ",_clientMsgTime:" + _clientMsgTime + ",_serverMsgId:" + _serverMsgID + ", recallTime= " + _cTime);
        String reason = "";
        switch (result) {
            case 0:
                // The lookup record holds the session type, own uid, peer id and server message
                // id, and peekByRef uses it to find the stored original.
                DelChatQuery.DelChatInfo sheltData = new DelChatQuery.DelChatInfo();
                sheltData.sessionType = _chatType;
                sheltData.targetId = m_service.getSessionState().msgKey;
                sheltData.senderId = _msgType;
                sheltData.expireTime = _serverMsgID;
                MsgTable msgTbl = m_service.getDataManager().getMsgTable(hashkey);
                ChatMessage oldMsg = msgTbl.peekByRef(m_service, sheltData);
                if (oldMsg != null)
                {
                    // The original's fingerprint is added as a delete key before its replacement
                    // goes in.
                    chatMsgMgr.addDeleteKey(oldMsg.getFingerprint());
                    oldMsg.parseData();
                    HashList hstN = oldMsg.getParsedData().getExtraMap();
                    if (hstN != null) {
                        ImageTable tbl = m_service.getDataManager().getImageTable(hashkey);
                        for (int i = 0; i < hstN.size(); i++) {
                            // Each extra-map entry's key and value are joined into one image
                            // identifier, so key "k1" and value "v1" give "k1v1", and takeImage
                            // receives it with the echoed timestamp.
                            String fullIdentify = (String) hstN.keyAt(i) + (String) hstN.getAt(i);
                            tbl.takeImage(fullIdentify, _flags);
                        }
                    }
                    // The quote index is copied explicitly, and the parsed data is cleared so that
                    // parseData rebuilds it from the new notice payload, which is built from the
                    // own uid, peer id, chat type and the localized "you" text.
                    ChatMessage msgInfo = oldMsg.copy();
                    msgInfo.setQuoteIndex(oldMsg.getQuoteIndex());
                    msgInfo.setParsedData((MsgData) null);
                    msgInfo.setPayloadFromString(SendInfoMsgPacker.buildSendInfoJson(m_service.getSessionState().msgKey,
                            _msgType, _chatType, m_service.getResources().getString(R.string.you)));
                    msgInfo.parseData();

                    String oldItemFp = oldMsg.getReplyFingerprint();
                    // When the original referenced another message by fingerprint, that message is
                    // deleted from the table and a one-entry batch delete (ChatRequest 46) is
                    // posted, with the day key added only if the chat manager still holds that
                    // message.
                    if (oldItemFp != null && !oldItemFp.equals("")) {
                        AppLogger.logFatal("msgInfo", "NsRecallMsg, delete old msg");
                        msgTbl.deleteByFingerprint(oldItemFp);

                        ChatMessage referMsg = chatMsgMgr.findMsgByKeys(hashkey, oldItemFp);
                        final ChatRequest pm = ChatRequest.newBySubCmd(46);
                        pm.setBatchDelFp(0, oldItemFp);
                        pm.setBatchDelHk(0, hashkey);

                        if (referMsg != null) {
                            pm.addIndexedInt(0, referMsg.getDayKey());
                        }
                        pm.setBatchDelChatNum(1);
                        pm.setNewMsgFingerprint(msgInfo.getFingerprint());
                        m_service.sendPm(pm);
                    }
                    chatMsgMgr.replaceMsgInternal(hashkey, oldMsg, msgInfo, true);
                } else {
                    // Nothing else happens here; the reason stays empty, so the final request
                    // carries no failure text.
                    AppLogger.logFatal("msgInfo", "NsRecallMsg, not find this msg");
                }
                break;
            case 1:
                reason = m_service.getResources().getString(R.string.msg_time_is_more_than_one_minit);
                break;
            case 2:
                // The server no longer has the message: a local copy, if found, is refreshed
                // through updateMsg before the reason text is set.
                DelChatQuery.DelChatInfo shelt = new DelChatQuery.DelChatInfo();
                shelt.sessionType = _chatType;
                shelt.targetId = m_service.getSessionState().msgKey;
                shelt.senderId = _msgType;
                shelt.expireTime = _serverMsgID;

                ChatMessage msg = m_service.getDataManager().getMsgTable(hashkey).peekByRef(m_service, shelt);
                if (msg != null)
                {
                    m_service.getChatMsgManager().updateMsg(hashkey, msg);
                }
                reason = m_service.getResources().getString(R.string.not_have_this_msg);
                break;
            case 3:
                reason = m_service.getResources().getString(R.string.recall_fail);
                break;
            case 4:
                reason = m_service.getResources().getString(R.string.recall_fail_for_remind);
                break;
        }
        // Posted for every result; on success or an unrecognised result the reason is left as the
        // initial empty string.
        final ChatRequest pm = ChatRequest.newByHashKey(hashkey);
        pm.setRecallFailReason(reason);
        m_service.sendPm(pm);
    }
}
