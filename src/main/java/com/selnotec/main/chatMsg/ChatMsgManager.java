package com.selnotec.main.chatMsg;

import android.os.Message;
import android.text.TextUtils;

import com.selnotec.main.core.CoService;
import com.selnotec.main.core.NotifyRouter;
import com.selnotec.main.chatMsg.packer.BaseMsgPacker;
import com.selnotec.main.chatMsg.packer.JsonSegPacker;
import com.selnotec.main.database.MsgTable;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.objmgr.NotifyManager;
import com.selnotec.main.objects.ChatSession;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.objects.FriendEntry;
import com.selnotec.main.objects.other.AttachFileInfo;
import com.selnotec.main.processPM.ChatRequest;
import com.selnotec.main.protocol.RecallMsgProtocol;
import com.selnotec.main.protocol.FullNetChatRecordSender;
import com.selnotec.main.protocol.SendChatProtocol;
import com.selnotec.main.task.ImageSendTask;
import com.selnotec.main.task.ThumbImageDownloadTask;
import com.selnotec.main.task.UploadAudioTask;
import com.selnotec.main.task.UploadPhotoTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The service's chat messages: one MessageQueue per chat (by hash key). Received messages are
 * stored, queued, set as their chat's last message and sent to the screens. It answers the
 * screens' chat requests (message 7): opening a chat, older messages, sending and deleting.
 */
public class ChatMsgManager {

    /** Whether the new-message notices show the message text (the user's message detail setting). */
    private volatile boolean detailMode = true;

    /** Messages read from the database at a time. */
    private static final int PAGE_SIZE = 20;

    private static int lastMsgId = 0;

    private final CoService service;
    private final HashList<String, MessageQueue> queues = new HashList<>();
    /** Messages waiting for a file (image, voice, thumbnail) by its name. */
    private final Map<String, LinkedList<ChatMessage>> pendingMsgs = new HashMap<>();
    /** Fingerprints of recalled or deleted messages: a late copy of them is not shown. */
    private final Set<String> deleteKeys = new HashSet<>();
    /** Per chat: the sequence from which the server's record (roam) is still to be fetched. */
    private final Map<String, Integer> roamSeqs = new HashMap<>();
    /** Per chat: the sequence up to which the record was cleared, and the count cleared. */
    private final Map<String, Integer> clearFlags = new HashMap<>();
    private final Map<String, Integer> clearedCounts = new HashMap<>();
    /** Per chat: the unread counts the server reported at login. */
    private final Map<String, ChatMsgNumInfo> notifyInfos = new HashMap<>();
    /** Names of message segment types that this version cannot show (by type). */
    private HashList<Integer, com.selnotec.main.chatMsg.segment.SegmentParser.TextSpan> typeNames = new HashList<>();
    /** Messages found by the last record search. */
    private final MessageQueue filteredMsgs = new MessageQueue();
    /** The chat open on the screens ("": none). */
    private String currentKey = "";
    private boolean offlineReceiving = true;
    private int savedUnreadNum = -1;

    public ChatMsgManager(CoService service) {
        this.service = service;
        service.registerHandler(7, new NotifyRouter.NotifyListener() {
            @Override
            public void onMessage(Message msg) {
                onRequest(ChatRequest.fromBundle(msg.getData()));
            }
        });
        // Who of the chat has read (confirmed) one message: the server is asked (2307 sub 1) by the
        // message's server sequence; its answer comes back as message 57 sub 1 with the fingerprint.
        // A member's confirmation (57 sub 0) goes to the server as 2307 sub 0, the count asked as sub 2.
        service.registerHandler(57, new NotifyRouter.NotifyListener() {
            @Override
            public void onMessage(Message msg) {
                com.selnotec.main.processPM.MessageAckPacket pm = com.selnotec.main.processPM.MessageAckPacket.fromBundle(msg.getData());
                if (pm.getSubCMD() == 1) {
                    String hashKey = pm.getHashKeyAt(0);
                    int chatSeq = pm.getChatSeq(0);
                    ChatMessage record = pm.getFingerPrint() == null ? null : getMessageQueue(hashKey).getById(pm.getFingerPrint());
                    if (record != null) {
                        chatSeq = record.getQuoteIndex();
                    }
                    ((com.selnotec.main.protocol.MsgConfirmProtocol) ChatMsgManager.this.service.getProtocolHandler().getCCProtocol(2307)).setTarget(pm.getFingerPrint());
                    com.selnotec.main.protocol.MsgConfirmProtocol.sendConfirmQuery(ChatMsgManager.this.service, hashKey, chatSeq);
                } else if (pm.getSubCMD() == 0) {
                    com.selnotec.main.protocol.MsgConfirmProtocol.sendConfirm(ChatMsgManager.this.service, pm.getHashKeyAt(0), pm.getSendId(0), pm.getChatSeq(0));
                } else if (pm.getSubCMD() == 2) {
                    com.selnotec.main.protocol.MsgConfirmProtocol.sendConfirmBatch(ChatMsgManager.this.service, pm.getHashKeyAt(0), pm.getChatSeq(0), pm.getFingerPrint());
                }
            }
        });
    }

    /** A new local message id: the current time in seconds, always above the last one given. */
    public static synchronized int nextMsgId() {
        int now = currentMsgTime();
        lastMsgId = now > lastMsgId ? now : lastMsgId + 1;
        return lastMsgId;
    }

    /** The current time of the messages, in seconds, on the server's clock. */
    public static int currentMsgTime() {
        return TimeUtil.getElapsedSeconds();
    }

    /** The queue of one chat, created when first asked for. */
    public synchronized MessageQueue getMessageQueue(String hashKey) {
        MessageQueue queue = queues.get(hashKey);
        if (queue == null) {
            queue = new MessageQueue();
            queues.putLast(hashKey, queue);
        }
        return queue;
    }

    public String getCurrentKey() {
        return currentKey;
    }

    private ChatMessageFactory msgFactory;

    /** Builds messages from picked chat messages, files and text (for memos). */
    public synchronized ChatMessageFactory getChatMsgFactory() {
        if (msgFactory == null) {
            msgFactory = new ChatMessageFactory(service, this);
        }
        return msgFactory;
    }

    // ------------------------------------------------------------------ received and sent messages

    /**
     * Stores and queues a received (or locally made) message, updates its chat and shows it. A
     * message deleted or recalled before is dropped.
     */
    public void receiveMsgNow(ChatMessage msg) {
        if (deleteKeys.contains(msg.getFingerprint())) {
            return;
        }
        String hashKey = msg.getSessionKey();
        msg.parseData();
        service.getDataManager().getMsgTable(hashKey).insertMsg(msg);
        getMessageQueue(hashKey).add(msg);
        ChatTarget target = service.getObjectManager().getObjectByKey(hashKey);
        if (target instanceof ChatSession) {
            ((ChatSession) target).updateLastMessage(msg, false);
            if (!msg.isSentByMe() && !msg.isRead() && !msg.isHidden() && !hashKey.equals(currentKey)) {
                ((ChatSession) target).addUnreadMessage(msg);
                // its chat not on screen: its notice (the group verification's with the flag its screen opens by), sound
                // and vibration as the message prompt settings say (NotifyManager reads the message detail one)
                if (target.getId() == 8) {
                    NotifyManager.showChatMessageWithFlag(service, (ChatSession) target, msg);
                } else {
                    NotifyManager.showChatMessageAuto(service, (ChatSession) target, msg);
                }
                if (service.getBackgroundManager().getSettings().msgVoice) {
                    service.getSoundManager().playMsgSound();
                }
                if (service.getBackgroundManager().getSettings().msgVibrate) {
                    service.getSoundManager().vibrateDevice();
                }
            }
            service.getObjectManager().getRecentlyBG().updateRecentCount(hashKey, TimeUtil.getElapsedSeconds(), false, true);
            service.sendPm(target);
        }
        sendMsgs(4, hashKey, false, !msg.isSentByMe(), msg);
    }

    /** A changed message: stored again and shown again where it is. */
    public void updateMsg(String hashKey, ChatMessage msg) {
        MessageQueue queue = getMessageQueue(hashKey);
        ChatMessage old = queue.removeById(msg.getFingerprint());
        if (old == null && msg.getReplyFingerprint() != null) {
            queue.removeById(msg.getReplyFingerprint());
        }
        queue.add(msg);
        sendMsgs(6, hashKey, false, false, msg);
    }

    /**
     * A call's outcome as a local message in the chat with the peer (a call-status segment, tag
     * 0x1B: "status_text", see VoiceCallParser); callStatus indexes CallSpanData.callStatusTexts
     * and extra (such as a duration) follows the text. Stored and shown like a received message.
     */
    public void addLocalTip(boolean sentByMe, boolean read, int peerId, int callStatus, String extra) {
        String text = com.selnotec.main.chatMsg.SpanData.CallSpanData.callStatusTexts[callStatus]
                + (extra == null ? "" : extra);
        ChatMessage msg = ChatMessage.create(service, 0, peerId,
                BaseMsgPacker.wrapMsg(6, callStatus + "_" + text), nextMsgId());
        if (!sentByMe) {
            msg.setSendId(peerId);
        }
        msg.setRead(read);
        receiveMsgNow(msg);
    }

    /** A short-video message of the chat, from its record (see ShortVideoSegPacker.buildRecord). */
    public ChatMessage createMsg(String hashKey, int clientTime, String record) {
        int[] key = ChatTarget.parseHashKey(hashKey);
        return ChatMessage.create(service, key[0], key[1], BaseMsgPacker.wrapMsg(14, record), clientTime);
    }

    /** A message's sending state (1 sending, 2 sent, 3 failed) and failure reason, stored and shown. */
    public void updateMsgServerTime(ChatMessage msg, int sendState, int failReason) {
        msg.setSubType(sendState);
        msg.setExtraTypeA(failReason);
        service.getDataManager().getMsgTable(msg.getSessionKey()).insertMsg(msg);
        updateMsg(msg.getSessionKey(), msg);
    }

    /**
     * Puts newMsg in the place of oldMsg (a recalled message becomes its notice); stored when
     * save is true.
     */
    public void replaceMsgInternal(String hashKey, ChatMessage oldMsg, ChatMessage newMsg, boolean save) {
        MessageQueue queue = getMessageQueue(hashKey);
        queue.removeById(oldMsg.getFingerprint());
        newMsg.setReplyFingerprint(oldMsg.getFingerprint());
        if (save) {
            MsgTable table = service.getDataManager().getMsgTable(hashKey);
            table.deleteByFingerprint(oldMsg.getFingerprint());
            table.insertMsg(newMsg);
        }
        queue.add(newMsg);
        ChatRequest pm = ChatRequest.newBySubCmd(46);
        pm.setBatchDelChatNum(1);
        pm.setBatchDelHk(0, hashKey);
        pm.setBatchDelFp(0, oldMsg.getFingerprint());
        pm.setBatchDelGroupKey(0, oldMsg.getDayKey());
        pm.setNewMsgFingerprint(newMsg.getFingerprint());
        service.sendPm(pm);
        sendMsgs(4, hashKey, false, false, newMsg);
    }

    /** Deletes messages (by fingerprint) of a chat, from the database and the screens. */
    public void deleteMsgsList(String hashKey, List<String> fingerprints) {
        MessageQueue queue = getMessageQueue(hashKey);
        MsgTable table = service.getDataManager().getMsgTable(hashKey);
        ChatRequest pm = ChatRequest.newBySubCmd(46);
        int count = 0;
        for (String fp : fingerprints) {
            ChatMessage msg = queue.removeById(fp);
            table.deleteByFingerprint(fp);
            deleteKeys.add(fp);
            pm.setBatchDelHk(count, hashKey);
            pm.setBatchDelFp(count, fp);
            pm.setBatchDelGroupKey(count, msg == null ? 0 : msg.getDayKey());
            count++;
        }
        pm.setBatchDelChatNum(count);
        service.sendPm(pm);
    }

    /** Whether messages of the chat are kept here. */
    public synchronized boolean containsChat(String hashKey) {
        return queues.containsKey(hashKey);
    }

    /** A chat that goes away (friend deleted, group left or dissolved): its kept messages go with it. */
    public void removeChat(String hashKey) {
        synchronized (this) {
            queues.remove(hashKey);
        }
        service.getDataManager().getMsgTable(hashKey).clearTable();
    }

    /** A recalled or deleted message: a copy of it arriving later is dropped. */
    public void addDeleteKey(String fingerprint) {
        deleteKeys.add(fingerprint);
    }

    /** The message of a chat with the fingerprint, in its queue or else its table (null: none). */
    public ChatMessage findMsgByKeys(String hashKey, String fingerprint) {
        ChatMessage msg = getMessageQueue(hashKey).getById(fingerprint);
        if (msg == null) {
            msg = service.getDataManager().getMsgTable(hashKey).findByFingerprint(service, fingerprint);
        }
        return msg;
    }

    /** The queued copy of msg in its chat (null: the chat does not hold it). */
    public ChatMessage findMsgInChatList(String hashKey, ChatMessage msg) {
        return getMessageQueue(hashKey).getById(msg.getFingerprint());
    }

    /** The queued message with the fingerprint, in any chat (null: none). */
    public synchronized ChatMessage findMsgByFingerprint(String fingerprint) {
        for (int i = 0; i < queues.size(); i++) {
            ChatMessage msg = queues.getAt(i).getById(fingerprint);
            if (msg != null) {
                return msg;
            }
        }
        return null;
    }

    /** The messages found by the last search of the record. */
    public MessageQueue getFilteredMsgs() {
        return filteredMsgs;
    }

    /**
     * Sends msgs of a chat to the screens as one group each: sub 4 inserts them, 6 updates them. plain (a received
     * message): the chat on screen keeps its place, at its end goes to the new last row, else shows the new-message hint.
     */
    private void sendMsgs(int subCmd, String hashKey, boolean clear, boolean plain, ChatMessage... msgs) {
        ChatRequest pm = ChatRequest.newBySubCmd(subCmd);
        pm.setPlainText(hashKey);
        for (int i = 0; i < msgs.length; i++) {
            pm.addIndexedInt(i, msgs[i].getDayKey());
            pm.setGroupMsgNum(1);
            pm.fillFromChatMessage(0, msgs[i]);
            pm.resetIndex();
        }
        pm.setRawFlag(plain);
        pm.setNeedClear(clear);
        service.sendPm(pm);
    }

    // ------------------------------------------------------------------ messages waiting for files

    public synchronized LinkedList<ChatMessage> getPendingMsgs(String name) {
        return pendingMsgs.get(name);
    }

    public synchronized void addPendingMsg(String name, ChatMessage msg) {
        LinkedList<ChatMessage> list = pendingMsgs.get(name);
        if (list == null) {
            list = new LinkedList<>();
            pendingMsgs.put(name, list);
        }
        if (!list.contains(msg)) {
            list.add(msg);
        }
    }

    public synchronized void removePendingMsgs(String name) {
        pendingMsgs.remove(name);
    }

    /** Every message waiting for a file, as one queue (quoted messages are looked up in it). */
    public synchronized MessageQueue getPendingMsgs() {
        MessageQueue all = new MessageQueue();
        for (LinkedList<ChatMessage> list : pendingMsgs.values()) {
            for (ChatMessage msg : list) {
                all.add(msg);
            }
        }
        return all;
    }

    // ------------------------------------------------------------------ login, unread counts

    /** After login: the screens get every chat's queued messages. */
    public void load() {
        flush();
    }

    /** Sends every chat's queued messages to the screens. */
    public synchronized void flush() {
        for (int i = 0; i < queues.size(); i++) {
            queues.getAt(i).send(queues.keyAt(i), false, false);
        }
    }

    /** The queued messages of the chats, for the screens after local data is loaded (null: none). */
    public synchronized ChatRequest buildPendingChatMsg() {
        for (int i = 0; i < queues.size(); i++) {
            ChatRequest pending = queues.getAt(i).toPacket(queues.keyAt(i));
            if (pending != null) {
                return pending;
            }
        }
        return null;
    }

    /** The offline messages are all in (the server said so): the chats' counts are shown. */
    public void finishOfflineReceive() {
        offlineReceiving = false;
        for (Map.Entry<String, ChatMsgNumInfo> e : notifyInfos.entrySet()) {
            ChatTarget target = service.getObjectManager().getObjectByKey(e.getKey());
            if (target instanceof ChatSession) {
                ((ChatSession) target).setUnreadCount(e.getValue().getNewMsgCount());
                service.sendPm(target);
            }
        }
        notifyInfos.clear();
        notifyUnreadChanged();
    }

    public boolean isOfflineReceiving() {
        return offlineReceiving;
    }

    /** The server's unread count of a chat, applied once the offline messages are in. */
    void putNotifyInfo(String hashKey, ChatMsgNumInfo info) {
        notifyInfos.put(hashKey, info);
    }

    /** Sends the total of unread messages to the screens (the chats tab's badge). */
    public void setDetailMode(boolean detailMode) {
        this.detailMode = detailMode;
    }

    public synchronized void notifyUnreadChanged() {
        int total = 0;
        for (int i = 0; i < queues.size(); i++) {
            ChatTarget target = service.getObjectManager().getObjectByKey(queues.keyAt(i));
            if (target instanceof ChatSession && !((ChatSession) target).isMuted()) {
                total += ((ChatSession) target).getUnreadCount();
            }
        }
        ChatRequest pm = ChatRequest.newBySubCmd(62);
        pm.setTotalUnreadNum(total);
        service.sendPm(pm);
    }

    /** A contact changed: its chat is shown again. */
    public void notifyFriendChange(FriendEntry entry) {
        entry.flushMessage(false);
    }

    /** Keeps a session the server described (its unread count) among the chats. */
    public void putChatObj(ChatSession session) {
        getMessageQueue(session.getHashKey());
    }

    /** Time of the last recall: unread counts before it are kept (-1: none). */
    public void setSavedUnreadNum(int time, boolean save) {
        if (save || time > savedUnreadNum) {
            savedUnreadNum = time;
        }
    }

    public int getSavedUnreadNum() {
        return savedUnreadNum;
    }

    // ------------------------------------------------------------------ the server's record (roam)

    /** The member names of unknown segment types, from the server. */
    public void setTextSpans(HashList<Integer, com.selnotec.main.chatMsg.segment.SegmentParser.TextSpan> list) {
        typeNames = list;
    }

    /** The name of a segment type this version cannot show ("" when unknown). */
    public String getTypeName(int type) {
        com.selnotec.main.chatMsg.segment.SegmentParser.TextSpan span = typeNames.get(type);
        return span == null ? "" : span.text;
    }

    /** The number of chats whose record is still being fetched. */
    public synchronized int getSearchCount() {
        return roamSeqs.size();
    }

    /** The record of a chat is being fetched, from seq back. */
    public synchronized void addChatTarget(String hashKey, int seq) {
        roamSeqs.put(hashKey, seq);
    }

    /** The record of a chat is fetched on from seq back. */
    public synchronized void syncRoamMsgs(String hashKey, int seq) {
        addChatTarget(hashKey, seq);
        FullNetChatRecordSender.sendFullNetChatRecord(service, seq, hashKey, 10, 0, null, 0);
    }

    /** The record of a chat is complete: its messages are shown. */
    public void finishRoamMsg(String hashKey) {
        synchronized (this) {
            roamSeqs.remove(hashKey);
        }
        MessageQueue queue = getMessageQueue(hashKey);
        queue.sendPacket(20, hashKey, false, false);
        ChatRequest pm = ChatRequest.newBySubCmd(51);
        pm.setPlainText(hashKey);
        service.sendPm(pm);
    }

    /** The server has more of a chat's record: fetched on, or else the record is complete. */
    public void roamMoreOrNotify(String hashKey) {
        Integer seq;
        synchronized (this) {
            seq = roamSeqs.get(hashKey);
        }
        if (seq == null) {
            finishRoamMsg(hashKey);
        } else {
            syncRoamMsgs(hashKey, seq);
        }
    }

    /** The record of a chat was cleared up to seq. */
    public synchronized void markCleaned(String hashKey, int seq) {
        clearFlags.put(hashKey, seq);
    }

    public synchronized int getClearFlag(String hashKey) {
        Integer flag = clearFlags.get(hashKey);
        return flag == null ? 0 : flag;
    }

    public synchronized int getClearedCount(String hashKey) {
        Integer count = clearedCounts.get(hashKey);
        return count == null ? 0 : count;
    }

    /** The whole record of a chat before time was cleared: its messages before it go. */
    public void clearMsgFlags(String hashKey, int time) {
        MessageQueue queue = getMessageQueue(hashKey);
        List<String> fps = new ArrayList<>();
        for (ChatMessage msg : queue.getMessages().values()) {
            if (msg.getTimestamp() <= time) {
                fps.add(msg.getFingerprint());
            }
        }
        service.getDataManager().getMsgTable(hashKey).deleteBefore(time + 1);
        synchronized (this) {
            clearedCounts.put(hashKey, getClearedCount(hashKey) + fps.size());
        }
        deleteMsgsList(hashKey, fps);
    }

    /** Some messages (by server id) of a chat's record were cleared. */
    public void cleanMsgsByIds(String hashKey, int time, int[] ids) {
        if (ids == null) {
            return;
        }
        MessageQueue queue = getMessageQueue(hashKey);
        List<String> fps = new ArrayList<>();
        for (ChatMessage msg : queue.getMessages().values()) {
            for (int id : ids) {
                if (msg.getSeqNo() == id) {
                    fps.add(msg.getFingerprint());
                }
            }
        }
        service.getDataManager().getMsgTable(hashKey).deleteByServiceIds(ids);
        synchronized (this) {
            clearedCounts.put(hashKey, getClearedCount(hashKey) + ids.length);
        }
        deleteMsgsList(hashKey, fps);
    }

    /** A group's record before time is hidden for this member (cleared when joining). */
    public void updateCleanTime(String hashKey, int time) {
        markCleaned(hashKey, time);
    }

    // ------------------------------------------------------------------ the screens' requests

    private void onRequest(ChatRequest pm) {
        String hashKey = pm.getRawText();
        switch (pm.getSubCMD()) {
            case 2:
                openChat(hashKey, pm.isNeedClear());
                break;
            case 7: // the chat screen paused (no key), or back on screen (newShownRequest): its chat counts as open again
                currentKey = TextUtils.isEmpty(hashKey) ? "" : hashKey;
                break;
            case 9:
                sendFromScreen(TextUtils.isEmpty(hashKey) ? currentKey : hashKey, pm);
                break;
            case 13:
                if (pm.getPath(0) != null) { // images shared in (AppShareImageItem): sent like picked ones
                    ArrayList<String> paths = new ArrayList<>();
                    for (int i = 0; i < pm.getGroupMsgNum(); i++) {
                        paths.add(pm.getPath(i));
                    }
                    pm.setImageFnList(paths);
                    sendImages(hashKey, pm);
                    break;
                }
            case 48: // a location shared from the chat's tool bar (ShareLocationItem), built as a send
            case 52: // name cards picked in GetNameCardView (ChatRequest.forTarget), built as a send
                sendFromScreen(hashKey, pm);
                break;
            case 10:
                loadHistory(hashKey);
                break;
            case 11: // a recorded voice (ChatMsgManager2.sendFile, ChatFootBar's recording)
                sendVoice(TextUtils.isEmpty(hashKey) ? currentKey : hashKey, pm);
                break;
            case 17:
                locateRecord(hashKey, pm.getFingerprint());
                break;
            case 12: // the photo preview's pictures (PhotoPreviewViewFromChat)
                sendImageUrls(hashKey, pm.getImageFnList());
                break;
            case 66:
            case 67:
                pageRecord(hashKey, pm.getServiceId(0), pm.getSubCMD() == 67);
                break;
            case 18: // forward (TransponderMsgItem): the messages go to each chosen chat; an
                // image batch (ChatRequest.newImageBatchRequest, same sub) carries no transmit
                if (pm.getTransmit() != null) {
                    forward(pm);
                } else {
                    sendImages(TextUtils.isEmpty(hashKey) ? currentKey : hashKey, pm);
                }
                break;
            case 55: // a text shared in (TransponderItemBase.notifyBGSendTextMsg) goes to each chosen chat
                for (int t = 0; t < pm.getHashKeyCount(); t++) {
                    sendText(pm.getTextAt(t), pm.getBatchOriString());
                }
                break;
            case 60: { // call feedback: sent like the feedback kept while offline (UploadLogHelper)
                ChatMessage msg = getChatMsgFactory().createSystemMessage(pm.getFeedback());
                SendChatProtocol.sendChatMsg(service, msg.getSessionKey(), msg);
                break;
            }
            case 16: // a custom emoticon picked in the emoticon panel (ChatMsgManager2.sendCustomEmoticon)
                sendCustomEmoticon(hashKey, pm);
                break;
            case 46:
                deleteMsgsList(hashKey, pm.getFps());
                break;
            case 49: { // recall (MsgLongClickMenu): the server answers 0x41a, RecallMsgProtocol replaces it
                ChatMessage msg = findMsgByKeys(hashKey, pm.getFingerprint());
                if (msg != null) {
                    RecallMsgProtocol.sendRecall(service.getProtocolHandler(), msg);
                }
                break;
            }
            case 70: // a page of the chat's pictures (ImageListManager): asked of the server, whose answer
                // (PicInfoProtocol) comes back as sub 70
                askChatImages(hashKey, pm);
                break;
            case 71: // no answer in time, or offline: the chat's pictures this device kept from earlier answers
                sendKeptChatImages(hashKey);
                break;
            default:
                AppLogger.logInfo("ChatMsgManager, request " + pm.getSubCMD() + " for " + hashKey);
                break;
        }
    }

    /**
     * Sub 70: the page of the chat's pictures before the cursor (the last picture of the page shown,
     * 0/0 for the newest), of the size and direction the screen asks.
     */
    private void askChatImages(String hashKey, ChatRequest pm) {
        int[] target = ChatTarget.parseHashKey(hashKey);
        if (target[0] < 0) {
            sendKeptChatImages(hashKey);
            return;
        }
        com.selnotec.main.protocol.PicInfoProtocol.sendPicInfo((byte) target[0], target[1], pm.getLimit(),
                pm.getChatSeq(), pm.getPicIdx(), pm.getListType());
    }

    /** Sub 71: the pictures of the chat kept in its image table, newest first. */
    private void sendKeptChatImages(String hashKey) {
        ChatRequest answer = ChatRequest.newBySubCmd(71);
        answer.setPlainText(hashKey);
        answer.setChatImages(TextUtils.isEmpty(hashKey) ? new ArrayList<com.selnotec.main.objects.ChatImage>()
                : service.getDataManager().getImageTable(hashKey).getAllImages());
        service.sendPm(answer);
    }

    /** A chat is opened: its last messages go to the screens and it counts as read. */
    private void openChat(String hashKey, boolean clear) {
        if (TextUtils.isEmpty(hashKey)) {
            return;
        }
        currentKey = hashKey;
        MessageQueue queue = getMessageQueue(hashKey);
        if (queue.getSize() < PAGE_SIZE) {
            MessageQueue page = new MessageQueue();
            service.getDataManager().getMsgTable(hashKey).readRecentMsgs(service, page, PAGE_SIZE);
            queue.addAll(page);
        }
        // The chat screen is started before this request (ActivitySwitcher.preSwitchToChat) and
        // listens only once it binds: its messages are held until then.
        ChatRequest pm = ChatRequest.newBySubCmd(queue.getSize() > 0 ? 4 : 8);
        pm.setPlainText(hashKey);
        int i = 0;
        for (ChatMessage msg : queue.getMessages().values()) {
            // a group's pictures that came while no chat was open were not fetched
            // (ThumbImageDownloadTask.needsDownload): parsed again, they are now that this one is
            if (msg.getParsedData() != null && msg.getParsedData().getAtList() != null) {
                msg.setParsedData(null);
                msg.parseData();
            }
            pm.addIndexedInt(i++, msg.getDayKey());
            pm.setGroupMsgNum(1);
            pm.fillFromChatMessage(0, msg);
            pm.resetIndex();
        }
        pm.setNeedClear(clear);
        service.addPendingMsg(pm);
        ChatRequest jump = ChatRequest.newRequestType3();
        jump.setPlainText(hashKey);
        service.addPendingMsg(jump);
        ChatTarget target = service.getObjectManager().getObjectByKey(hashKey);
        // the chat's own data, held with its messages: its name is the chat screen's title
        // (ChatMsgManager2 takes it), where the screen was opened without one (a notification's);
        // a name not known yet (a service account's) is asked of the server, whose answer is sent on
        if (target != null) {
            target.sendUpdateTask(false);
            com.selnotec.main.processPM.ObjectInfoMessage info = com.selnotec.main.processPM.ObjectInfoMessage.create(3);
            info.setLevel(1);
            target.writeTo(info, 0);
            service.addPendingMsg(info);
        }
        if (target instanceof ChatSession && ((ChatSession) target).getUnreadCount() > 0) {
            ((ChatSession) target).setUnreadCount(0);
            service.getDataManager().getMsgTable(hashKey).markReadBefore(TimeUtil.getElapsedSeconds());
            service.sendPm(target);
            notifyUnreadChanged();
        }
    }

    /**
     * Older messages of a chat than those it holds; sub 51 ends the loading. When this device has
     * none older, they are asked of the server's record (finishRoamMsg ends it then).
     */
    private void loadHistory(String hashKey) {
        MessageQueue queue = getMessageQueue(hashKey);
        ChatMessage first = queue.getFirst();
        MessageQueue page = new MessageQueue();
        service.getDataManager().getMsgTable(hashKey).readBeforeTime(service, page,
                first == null ? TimeUtil.getElapsedSeconds() : first.getTimestamp(), PAGE_SIZE);
        if (page.getSize() == 0) {
            syncRoamMsgs(hashKey, first == null || first.getQuoteIndex() <= 0 ? Integer.MAX_VALUE : first.getQuoteIndex());
            return;
        }
        queue.addAll(page);
        page.sendPacket(20, hashKey, false, false);
        ChatRequest pm = ChatRequest.newBySubCmd(51);
        pm.setPlainText(hashKey);
        service.sendPm(pm);
    }

    /** The record screen opens at a message: a page up to it and a page after it (sub 41 each). */
    private void locateRecord(String hashKey, String fingerprint) {
        MsgTable table = service.getDataManager().getMsgTable(hashKey);
        ChatMessage at = fingerprint == null ? null : table.findByFingerprint(service, fingerprint);
        int time = at == null ? TimeUtil.getElapsedSeconds() : at.getTimestamp();
        MessageQueue before = new MessageQueue();
        table.readBeforeTime(service, before, time, PAGE_SIZE);
        MessageQueue after = new MessageQueue();
        table.readAfterTime(service, after, time, PAGE_SIZE, true);
        sendRecord(hashKey, before);
        sendRecord(hashKey, after);
    }

    /**
     * Sub 12: for each picture named, its url (kept in the chat's ResUrlDb when it came) and the
     * file downloaded for it in the image folder; no original.
     */
    private void sendImageUrls(String hashKey, List<String> names) {
        int n = names == null ? 0 : names.size();
        String[] urls = new String[n];
        String[] files = new String[n];
        String[] originals = new String[n];
        for (int i = 0; i < n; i++) {
            String[] kept = service.getDataManager().getResUrlDb(hashKey).findById(ThumbImageDownloadTask.stripExtension(names.get(i)));
            urls[i] = kept == null ? "" : kept[1];
            files[i] = service.getSettingsStore().getDirPath("U_IMG") + ThumbImageDownloadTask.thumbFileName(names.get(i));
            originals[i] = "";
        }
        ChatRequest pm = ChatRequest.newType12Request(hashKey);
        pm.setUrls(urls);
        pm.setThumbSizes(files);
        pm.setOriginalSizes(originals);
        service.sendPm(pm);
    }

    /** A page of the record before (or after: newer) the message with the server id seq. */
    private void pageRecord(String hashKey, int seq, boolean newer) {
        MsgTable table = service.getDataManager().getMsgTable(hashKey);
        ChatMessage at = table.findByServiceId(service, seq);
        MessageQueue page = new MessageQueue();
        if (at != null && newer) {
            table.readAfterTime(service, page, at.getTimestamp(), PAGE_SIZE, false);
        } else if (at != null) {
            table.readBeforeTime(service, page, at.getTimestamp(), PAGE_SIZE);
        }
        sendRecord(hashKey, page);
    }

    private void sendRecord(String hashKey, MessageQueue page) {
        ChatRequest pm = page.toPacket(hashKey);
        if (pm == null) {
            pm = ChatRequest.newBySubCmd(8);
            pm.setPlainText(hashKey);
        }
        service.sendPm(pm);
    }

    /** Each forwarded message (transmit of type 1) is sent as a new message of each target chat. */
    private void forward(ChatRequest pm) {
        com.selnotec.main.misc.CCTransmit transmit = pm.getTransmit();
        for (int t = 0; t < pm.getHashKeyCount(); t++) {
            String to = pm.getTextAt(t);
            int[] key = ChatTarget.parseHashKey(to);
            for (String fp : transmit.getFingerPrint()) {
                ChatMessage src = findMsgByKeys(transmit.getHashKey(), fp);
                if (src == null) {
                    continue;
                }
                ChatMessage msg = ChatMessage.create(service, key[0], key[1], "", nextMsgId());
                msg.setPayload(src.getPayload());
                msg.setParsedData(null);
                msg.parseData();
                msg.setMediaType(src.getMediaType());
                sendOwn(to, msg);
            }
        }
    }

    /** A plain text message (media type 0, as the chat screen sends typed text) to the chat. */
    private void sendText(String hashKey, String text) {
        int[] key = ChatTarget.parseHashKey(hashKey);
        ChatMessage msg = ChatMessage.create(service, key[0], key[1], text, nextMsgId());
        msg.setMediaType(0);
        sendOwn(hashKey, msg);
    }

    /**
     * A message typed on a screen (text with its tags): made, stored and shown as sending, then
     * sent to the server; SendingMsgManager waits for its confirmation.
     */
    private void sendFromScreen(String hashKey, ChatRequest pm) {
        if (TextUtils.isEmpty(hashKey)) {
            return;
        }
        pm.loadIndexedInt(0);
        String text = pm.getText(0);
        if (TextUtils.isEmpty(text)) {
            return;
        }
        int[] key = ChatTarget.parseHashKey(hashKey);
        ChatMessage msg = ChatMessage.create(service, key[0], key[1], text, nextMsgId());
        msg.setMediaType(pm.getMsgTypeWithSms(0));
        if (pm.getFlag14(0)) {
            msg.setAutoSaveEnabled(true);
            msg.setStateA(!TextUtils.isEmpty(pm.getPercent(0)) && TextUtils.isDigitsOnly(pm.getPercent(0)) ? Integer.parseInt(pm.getPercent(0)) : 0);
        }
        pm.resetIndex();
        sendOwn(hashKey, msg);
    }

    /**
     * The user's own new message: stored and shown as sending, the chat at its end (sub 3, as a file or short video sent
     * is), then sent; SendingMsgManager waits for its confirmation.
     */
    private void sendOwn(String hashKey, ChatMessage msg) {
        msg.setSubType(1);
        msg.setRead(true);
        receiveMsgNow(msg);
        service.sendPm(ChatRequest.newRequestType3());
        service.getSendingMsgManager().addSendMsg(hashKey, msg);
        SendChatProtocol.sendChatMsg(service, hashKey, msg);
    }

    /**
     * A recorded voice (its file in U_AUD, its name in the text): shown at once as sending;
     * UploadAudioTask uploads the file, and its answer sends the voice message (SendChatProtocol
     * sub 20 with the file's name and url).
     */
    private void sendVoice(String hashKey, ChatRequest pm) {
        if (TextUtils.isEmpty(hashKey)) {
            return;
        }
        pm.loadIndexedInt(0);
        int[] key = ChatTarget.parseHashKey(hashKey);
        ChatMessage msg = ChatMessage.create(service, key[0], key[1], pm.getText(0), nextMsgId());
        msg.setPriority(pm.getAudioDuration(0)); // the voice's seconds (AmrSegParser)
        msg.setParsedData(null);
        msg.parseData();
        pm.resetIndex();
        msg.setSubType(1);
        msg.setRead(true);
        receiveMsgNow(msg);
        service.getHttpUploadTaskMgr().submit(new UploadAudioTask(service, key[0], hashKey, pm.getAudioPath(), msg));
    }

    /**
     * A custom emoticon (its name, its file here, its url on the image server: already uploaded)
     * goes as the user's own image message naming it, with its url in the image list.
     */
    private void sendCustomEmoticon(String hashKey, ChatRequest pm) {
        int[] target = ChatTarget.parseHashKey(hashKey);
        ChatMessage msg = ChatMessage.create(service, target[0], target[1], "", nextMsgId());
        try {
            msg.setPayloadFromString(BaseMsgPacker.wrapMsg(2, JsonSegPacker.toJsonString(pm.getStr(0), 0)));
        } catch (org.json.JSONException e) {
            return;
        }
        msg.setUserEmoji(true);
        msg.setParsedData(null); // create parsed the empty text: parsed again with the image
        msg.parseData();
        msg.setImageListCache(pm.getStr(0) + "," + pm.getStr(2));
        sendOwn(hashKey, msg);
    }

    /** A message of msg's chat carrying payload (its images' list: imageList) in place of msg. */
    public ChatMessage createForwardMsg(ChatMessage msg, String payload, String imageList) {
        ChatMessage fwd = ChatMessage.create(service, msg.getChatType(), msg.getPeerId(), "", nextMsgId());
        fwd.setPayloadFromString(payload);
        fwd.setSubType(1);
        fwd.parseData();
        fwd.setImageListCache(imageList);
        return fwd;
    }

    /**
     * Images picked to send (ChatRequest.newImageBatchRequest): each shows at once as a local
     * image message; ImageSendTask makes its thumbnail and compressed copy, then UploadPhotoTask
     * uploads them, and its answer sends the image message (quoting the local one). Sub 35 signal
     * 0 tells the picture screens they are taken.
     */
    private void sendImages(final String hashKey, final ChatRequest pm) {
        String dir = service.getSettingsStore().getDirPath("U_IMG");
        List<String> paths = pm.getImageFnList();
        for (int i = 0; i < paths.size(); i++) {
            String name = nextMsgId() + "_" + ThumbImageDownloadTask.imageNameFromUrl(paths.get(i));
            final ChatMessage msg;
            try {
                msg = getChatMsgFactory().createImageMessage(hashKey, nextMsgId(), JsonSegPacker.toJsonString(name, 0));
            } catch (org.json.JSONException e) {
                continue;
            }
            msg.parseData();
            receiveMsgNow(msg);
            service.getThumbTaskMgr().submit(new ImageSendTask(service, msg.getFingerprint(), hashKey, i, paths.get(i), name,
                    dir + ThumbImageDownloadTask.thumbFileName(name), dir + ThumbImageDownloadTask.compressFileName(name),
                    pm.isUploadOriginal(), (error, chatId, index, path, thumbName, compressedPath, destPath, original, gif) -> {
                        AttachFileInfo info = new AttachFileInfo(service);
                        info.setHashKey(chatId);
                        info.setFp(msg.getFingerprint());
                        info.setPath(path);
                        info.setOriName(thumbName);
                        info.setThumbPath(compressedPath);
                        info.setCacheDir(destPath);
                        info.setOriginal(original);
                        service.getHttpUploadTaskMgr().submit(new UploadPhotoTask(service, msg, info));
                    }));
        }
        service.sendPm(ChatRequest.newType35Request(0)); // taken: the picture screens close (DefaultImageOpt.handleBack)
    }
}
