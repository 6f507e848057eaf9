/*
 * Requests a single chat message's state with command 0x835 and reports the outcome as a
 * sub-command 56 ChatRequest posted through sendPm. sendRequest stores the message on the shared
 * protocol instance and calls send(), which runs onSend to write the key fields and register a
 * 5000 ms timeout. onRespond looks for the message's fingerprint in three places: the stored
 * message, then the in-memory queue, then the message table. Only when it finds one does it
 * unregister the timeout and post a success request carrying the unread and read id lists. The
 * timeout posts a failure request for whatever message is stored at that moment, so a newer
 * sendRequest replaces the message that both the reply and the timeout use.
 */
package com.selnotec.main.protocol;

import android.text.TextUtils;

import com.selnotec.main.chatMsg.ChatMessage;
import com.selnotec.main.chatMsg.MessageQueue;
import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.StringUtils;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.TimeoutListener;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.processPM.ChatRequest;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GetChatMsgContentProtocol extends BaseProtocol {
    /**
     * Built once in the constructor and registered again on every send, so every pending timeout
     * shares this one listener.
     */
    private TimeoutListener timeoutCallback = null;
    private ChatMessage message = null;

    public GetChatMsgContentProtocol(CoService coService)
    {
        super(0x835, coService);

        timeoutCallback = new TimeoutListener() {
            @Override
            public void onTimeout(String arg, long key) {
                // The message field is read when the timeout fires, not when the timeout is
                // registered, so the failure goes to the most recently set message.
                if (message != null)
                {
                    ChatRequest request = ChatRequest.newBySubCmd(56);
                    request.setHashkey(message.getSessionKey());
                    request.setFingerprint(message.getFingerprint());
                    request.setResult(false);
                    m_service.sendPm(request);
                }
            }
        };
    }

    @Override
    public boolean onSend(WriteBuffer wb) {
        // The message must be set before sending because it is dereferenced here. A server type of
        // -1 makes onSend return false, and then nothing is written and no timeout is registered.
        byte serType = (byte) ChatTarget.toServerType(message.getChatType());
        if (serType == -1) {
            return false;
        }
        wb.writeByte(serType);

        // Wire order after the type byte is peer id, quote index and timestamp, each as an int.
        wb.writeInt(message.getPeerId());
        wb.writeInt(message.getQuoteIndex());
        wb.writeInt(message.getTimestamp());
        AppLogger.logInfo("protocol_info", "0x835, send, " +
                StringUtils.argsToString((int) serType, message.getPeerId(), message.getQuoteIndex(), message.getTimestamp()));
        // the response must arrive within 5 s, otherwise the timeout listener reports a failure
        m_service.getNetConnector().getNetWorkMgr().register(0x835, null, 5000, timeoutCallback);
        return true;
    }

    @Override
    public void onRespond(ReadBuffer readBuffer)
    {
        // The reply echoes the server type byte, which toLegacyType maps back. On -1 the method
        // returns while the timeout is still registered, so the timeout later reports failure.
        byte serType = readBuffer.readByte();
        int chatType = ChatTarget.toLegacyType(serType);
        if(chatType == -1){
            AppLogger.logError("errorPoint", "0x835, respond, serType=" + serType);
            return;
        }
        int peerId = readBuffer.readInt();
        int msgIndex = readBuffer.readInt();
        String fingerprint = null;
        List<Integer> unreadIds = new ArrayList<>();
        List<Integer> readIds = new ArrayList<>();
        int count = 0;
        int i = 0;
        // Two lists follow, unread ids and then read ids. Each is a short count followed by that
        // many ints, and both must be consumed in this order.
        count = readBuffer.readShort();
        for (i=0; i<count; i++)
        {
            unreadIds.add(readBuffer.readInt());
        }
        count = readBuffer.readShort();
        for (i=0; i<count; i++)
        {
            readIds.add(readBuffer.readInt());
        }
        String hashKey = ChatTarget.makeHashKey(chatType, peerId);
        // Fast path: the reply matches the stored message on chat type, peer id and quote index,
        // so its fingerprint is used directly.
        if((message != null) && (message.getChatType() == chatType) &&
                (message.getPeerId() ==peerId) && (message.getQuoteIndex() == msgIndex)){
            fingerprint = message.getFingerprint();
        }
        if(TextUtils.isEmpty(fingerprint))
        {
            // Second source: the session's in-memory queue is scanned linearly, and the first
            // message matching all three keys wins.
            MessageQueue queue = m_service.getChatMsgManager().getMessageQueue(ChatTarget.makeHashKey(chatType, peerId));
            if (queue != null)
            {
                Iterator<Map.Entry<String, ChatMessage>> iterator = queue.getMessages().entrySet().iterator();
                ChatMessage holder = null;
                while(iterator.hasNext())
                {
                    holder = iterator.next().getValue();
                    if ((holder.getChatType() == chatType) && (holder.getPeerId() == peerId) && (holder.getQuoteIndex() == msgIndex))
                    {
                        fingerprint = holder.getFingerprint();
                        break;
                    }
                }
            }
        }
        if(TextUtils.isEmpty(fingerprint))
        {
            // Third source: the persisted table for the hash key, searched with the reply's
            // msgIndex as the service id.
            ChatMessage entry = m_service.getDataManager().getMsgTable(hashKey).findByServiceId(m_service, msgIndex);
            if (entry != null)
            {
                fingerprint = entry.getFingerprint();
            }
        }
        // With no fingerprint the reply is only logged and the timeout stays registered, so the
        // failure path still runs later.
        if (TextUtils.isEmpty(fingerprint))
        {
            AppLogger.logError("errorPoint", "0x835, respond, no FP, " +
                    StringUtils.argsToString(chatType, peerId, msgIndex) + ", " +
                    StringUtils.listToString(unreadIds));
            return;
        }

        // Unregistering before posting success keeps the 5 s timeout from also posting a failure
        // for the same request.
        m_service.getNetConnector().getNetWorkMgr().unregister(0x835, null);

        ChatRequest request = ChatRequest.newBySubCmd(56);
        request.setHashkey(hashKey);
        request.setFingerprint(fingerprint);
        request.setUnreadIds(unreadIds);
        request.setReadIds(readIds);
        request.setResult(true);
        m_service.sendPm(request);

        AppLogger.logInfo("protocol_info", "0x835, respond, fp=" + fingerprint + ", hk=" + hashKey + ", " +
                StringUtils.argsToString(chatType, peerId, msgIndex) + ", " +
                StringUtils.listToString(unreadIds));
    }

    public static void sendRequest(CoService coService, ChatMessage msg)
    {
        // The handler returns one shared instance for 0x835, so setMessage must come before send()
        // for onSend to see this message.
        GetChatMsgContentProtocol p = (GetChatMsgContentProtocol) coService.getProtocolHandler().getCCProtocol(0x835);
        p.setMessage(msg);
        p.send();
    }

    private void setMessage(ChatMessage msg)
    {
        message = msg;
    }
}
