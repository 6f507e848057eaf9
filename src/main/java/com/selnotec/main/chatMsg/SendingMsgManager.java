/*
 * Tracks outgoing chat messages until the server confirms them, and resends or fails them from a
 * background loop. addSendMsg and loadFromDb put a PendingSend into pendingMsgs and the sending
 * table. runOnce, holding the object's lock, posts due entries to msgHandler, whose callbacks run
 * the fail path or the resend path. onSendConfirm applies the server's answer to the message, its
 * table rows, the fail-message store and the chat session. When a first answer has result 0, the
 * entry is parked in retryMsgs until a second answer arrives.
 */
package com.selnotec.main.chatMsg;

import android.text.TextUtils;

import com.selnotec.main.chatMsg.packer.ShortVideoSegPacker;
import com.selnotec.main.core.CoService;
import com.selnotec.main.database.MsgTable;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.BaseLoopThread;
import com.selnotec.main.misc.CollectionUtils;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.IndexedDataCallback;
import com.selnotec.main.misc.MessageDispatcher;
import com.selnotec.main.misc.ServiceBridge;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.objects.ChatSession;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.objmgr.NotifyManager;
import com.selnotec.main.objmgr.background.WebFileListBg;
import com.selnotec.main.protocol.OfflineFileListProtocol;
import com.selnotec.main.protocol.SendChatProtocol;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;

/**
 * Background loop over messages that await server confirmation. Entries are keyed by
 * "sessionKey&clientTime". runOnce posts dispatcher code 0 for expired entries and code 1 for
 * resends, and the callbacks are registered in that order.
 */
public class SendingMsgManager extends BaseLoopThread {
    private static final String TAG = "SendingMsgManager";
    /**
     * Loop interval in milliseconds given to setInterval; it limits how late a due resend or
     * expiry is noticed.
     */
    private int timeoutMs = 1000;
    /**
     * An entry is resent once more than resendTimeoutSec * 1000 ms have passed since its time;
     * adjustSendTimes also builds on this value.
     */
    private int resendTimeoutSec = 15;
    private HashList<String, PendingSend> pendingMsgs = null;
    /**
     * Holds entries whose first confirmation had result 0; they wait here, outside pendingMsgs,
     * for a second confirmation.
     */
    private HashList<String, PendingSend> retryMsgs = null;
    private MessageDispatcher msgHandler = null;
    private CoService service = null;
    private ServiceBridge sessionMgr = null;
    /**
     * Resends run only while this is true. adjustSendTimes sets it, and the resend callback clears
     * it when the handler registry state is not 3. Once cleared, resends stay off until
     * adjustSendTimes runs again.
     */
    private boolean connected = false;

    public SendingMsgManager(CoService service2) {
        super(true);
        setInterval(timeoutMs);
        service = service2;
        pendingMsgs = new HashList<>();
        retryMsgs = new HashList<>();
        msgHandler = new MessageDispatcher();
        msgHandler.register(new IndexedDataCallback() {
            @Override
            public void onItemEvent(int arg1, int arg2, Object obj) {
                AppLogger.logDebug(SendingMsgManager.TAG, "SendingMsgManager(onHandler): set msg state FAIL");
                PendingSend pendingSend = (PendingSend) obj;
                ChatMessage msg = pendingSend.getMsg();
                String hashKey = pendingSend.getHashKey();
                // Removing the entry from the pending list and the sending table first stops
                // runOnce from posting it again. The message is then stored as failed.
                removeSendMsg(hashKey, msg.getClientTime());
                // Subtype 3 with extra type 0 is the same failed marking that onSendConfirm
                // applies when isSuccess is false.
                msg.setSubType(3);
                msg.setExtraTypeA(0);
                SendingMsgManager.this.service.getDataManager().getSendFailMsgDb().putFailMsg(hashKey, msg);
                SendingMsgManager.this.service.getDataManager().getMsgTable(hashKey).insertMsg(msg);
                SendingMsgManager.this.service.getChatMsgManager().updateMsg(hashKey, msg);
                ChatSession session = SendingMsgManager.this.service.getObjectManager().getChat(hashKey);
                if (session.updateLastMessage(msg, false)) {
                    SendingMsgManager.this.service.sendPm(session);
                }
                NotifyManager.clearMessageNotify(SendingMsgManager.this.service, session.getHashKey());
            }
        });
        msgHandler.register(new IndexedDataCallback() {
            @Override
            public void onItemEvent(int arg1, int arg2, Object obj) {
                PendingSend pendingSend = (PendingSend) obj;
                if (!SendingMsgManager.this.connected) {
                    return;
                }
                SendingMsgManager.this.connected = SendingMsgManager.this.service.getHandlerRegistry().getCurrentState() == 3;
                if (!SendingMsgManager.this.connected) {
                    return;
                }
                AppLogger.logDebug(SendingMsgManager.TAG, "SendingMsgManager(onHandler): RESEND");
                SendChatProtocol.sendChatMsg(SendingMsgManager.this.service, pendingSend.getHashKey(), pendingSend.getMsg());
            }
        });
        sessionMgr = new ServiceBridge(service);
        sessionMgr.setListener(new ServiceBridge.Listener() {
        });
    }

    /**
     * Example: session key "abc" with client time 1700 gives "abc&1700".
     */
    private static String makeHashKey(String hashKey, int clientTime2) {
        return hashKey + "&" + clientTime2;
    }

    private static String[] parseHashKey(String hashKey) {
        if (TextUtils.isEmpty(hashKey)) {
            return null;
        }
        // Splits at the last '&', so a session key that itself contains '&' is kept whole:
        // "a&b&1700" gives ["a&b", "1700"]. An empty key, or one without '&', gives null.
        int index = hashKey.lastIndexOf("&");
        if (index < 0) {
            return null;
        }
        return new String[]{hashKey.substring(0, index), hashKey.substring(index + 1)};
    }

    public void loadFromDb() {
        int listSize;
        // Each item is an Object[] holding the session key and the ChatMessage.
        HashList sendingMsgList = service.getDataManager().getMsgSendingDb().loadMsgs(service);
        if (sendingMsgList != null && (listSize = sendingMsgList.size()) > 0) {
            for (int i = 0; i < listSize; i++) {
                Object[] itemObj = (Object[]) sendingMsgList.getAt(i);
                AppLogger.logFatal("sendingMsgMgr", "initSendingMsgFromDB,   " + i + ": hk=" + String.valueOf(itemObj[0]) + ", fp=" + ((ChatMessage) itemObj[1]).getFingerprint() + ", time=" + ((ChatMessage) itemObj[1]).getClientTime() + ", state=" + ((ChatMessage) itemObj[1]).getSubType());
                // These rows already come from the sending table, so they are not written back.
                // start is requested only with the last row, and not at all when the table is
                // empty.
                addSendMsgInner((String) itemObj[0], (ChatMessage) itemObj[1], false, i == listSize - 1);
            }
        }
    }

    public void addSendMsg(String hashKey, ChatMessage _msg) {
        addSendMsgInner(hashKey, _msg, true, true);
    }

    private synchronized void addSendMsgInner(String hashKey, ChatMessage _msg, boolean isSave2Db, boolean needStart) {
        String newHashKey = makeHashKey(hashKey, _msg.getClientTime());
        // The key joins session key and client time, so one session can have several messages
        // pending at once.
        this.pendingMsgs.putLast(newHashKey, new PendingSend(newHashKey, hashKey, _msg));
        if (isSave2Db) {
            AppLogger.logDebug("sendingMsgMgr", " addSendMsgInner :_msg--- " + _msg.getReplyFingerprint());
            this.service.getDataManager().getMsgSendingDb().putMsg(newHashKey, hashKey, _msg);
        }
        if (needStart) {
            start();
        }
    }

    public synchronized void removeSendMsg(String hashKey, int clientTime) {
        String newHashKey = makeHashKey(hashKey, clientTime);
        // Only pendingMsgs and the sending table change; an entry in retryMsgs stays there.
        this.pendingMsgs.remove(newHashKey);
        this.service.getDataManager().getMsgSendingDb().removeMsg(newHashKey);
    }

    public void removeSendMsgsByKey(String sessionKey) {
        synchronized (this) {
            // Walks backwards so that removeAt does not shift entries not yet visited.
            for (int i = this.pendingMsgs.size() - 1; i >= 0; i--) {
                String keyKey = this.pendingMsgs.keyAt(i);
                String[] strings = parseHashKey(keyKey);
                // Compares the session part exactly; keys that fail to parse are kept.
                if (strings != null && strings[0].equals(sessionKey)) {
                    this.pendingMsgs.removeAt(i);
                    this.service.getDataManager().getMsgSendingDb().removeMsg(keyKey);
                }
            }
        }
    }

    public synchronized void onSendConfirm(String hashKey, int clientTime, int sendTime, int serverId, int result, boolean isSuccess, boolean isImg) {
        String newHashKey = makeHashKey(hashKey, clientTime);
        // Looks in pendingMsgs first and then in retryMsgs. A confirmation that matches neither,
        // such as a repeat after the entry was settled, is ignored.
        PendingSend send = this.pendingMsgs.get(newHashKey);
        boolean fromRetry = false;
        if (send == null) {
            PendingSend send2 = this.retryMsgs.get(newHashKey);
            if (send2 == null) {
                return;
            }
            fromRetry = true;
            send = send2;
        }
        // Type-2 targets are settled on the first answer, whatever the result. For other targets,
        // a first answer with result 0 moves the entry to retryMsgs and still marks the message
        // below. A second answer with result 0 changes nothing, and a second answer with any other
        // result ends the retry.
        if (ChatTarget.parseType(hashKey) == 2) {
            removeSendMsg(hashKey, clientTime);
        } else if (!fromRetry) {
            if (result == 0) {
                this.retryMsgs.putFirst(newHashKey, send);
                AppLogger.logDebug("msgInfo", "SendingMsgManager first serverID为0");
            }
            removeSendMsg(hashKey, clientTime);
        } else if (result == 0) {
            AppLogger.logDebug("msgInfo", "SendingMsgManager second serverID为0");
            return;
        } else {
            AppLogger.logDebug("msgInfo", "SendingMsgManager third serverID normal");
            this.retryMsgs.remove(newHashKey);
        }
        // Success gives subtype 2 with extra type -1, and failure gives subtype 3 with extra type
        // 0; the same pair is copied onto a quoted message.
        int state = isSuccess ? 2 : 3;
        int isSuc = isSuccess ? -1 : 0;
        ChatMessage _msg = send.getMsg();
        AppLogger.logDebug("msgInfo", "SendingMsgManager, hashKey=" + hashKey + " fp=" + _msg.getFingerprint() + " state=" + state + " , " + sendTime + " , " + result);
        _msg.setSubType(state);
        _msg.setExtraTypeA(isSuc);
        _msg.setSeqNo(serverId);
        // The result is stored as the quote index, which decides below whether the row is written
        // or deleted.
        _msg.setQuoteIndex(result);
        _msg.setTimestamp(sendTime);
        if (isSuccess) {
            this.service.getDataManager().getSendFailMsgDb().removeByFingerprint(_msg.getFingerprint());
        } else {
            NotifyManager.clearMessageNotify(this.service, hashKey);
            this.service.getDataManager().getSendFailMsgDb().putFailMsg(hashKey, _msg);
        }
        ChatMessage quotedMsg = _msg.getQuotedMsg();
        MsgTable msgTable = this.service.getDataManager().getMsgTable(hashKey);
        // If there is a quoted message, its old row and snapchat info are deleted by its
        // fingerprint. Otherwise the reply fingerprint, if set, names the row to delete.
        if (quotedMsg != null) {
            quotedMsg.setSubType(state);
            quotedMsg.setExtraTypeA(isSuc);
            this.service.getChatMsgManager().updateMsg(hashKey, quotedMsg);
            msgTable.deleteByFingerprint(quotedMsg.getFingerprint());
            this.service.getDataManager().getSnapchatInfoDb().deleteByFingerPrint(quotedMsg.getFingerprint());
            AppLogger.logDebug("msgInfo", "img msg send confirm, newFp=" + _msg.getFingerprint() + " oldFp=" + quotedMsg.getFingerprint());
        } else {
            String oldFp = _msg.getReplyFingerprint();
            if (oldFp != null) {
                msgTable.deleteByFingerprint(oldFp);
                this.service.getDataManager().getSnapchatInfoDb().deleteByFingerPrint(oldFp);
            }
        }
        _msg.setMediaType(isImg ? 1 : 0);
        // The row is written for type-2 targets, for a nonzero result and for any failure.
        // Otherwise it is deleted: for example, a success with result 0 on a target of type 1 ends
        // in deleteByFingerprint.
        if ((ChatTarget.parseType(hashKey) == 2) || _msg.getQuoteIndex() != 0 || !isSuccess) {
            msgTable.insertMsg(_msg);
        } else {
            msgTable.deleteByFingerprint(_msg.getFingerprint());
        }
        this.service.getChatMsgManager().updateMsg(hashKey, _msg);
        ChatSession session = this.service.getObjectManager().getChat(hashKey);
        // When sendTime reaches the session's unread peak, the peak is raised and the last message
        // is refreshed and pushed in every case. Otherwise it is pushed only if updateLastMessage
        // reports a change.
        if (session.getUnreadPeak() <= sendTime) {
            session.raiseUnreadPeak(sendTime);
            session.isOverLimit(sendTime);
            session.updateLastMessage(_msg, true);
            this.service.sendPm(session);
        } else if (session.updateLastMessage(_msg, false)) {
            this.service.sendPm(session);
        }
        // Both follow-ups run for success and failure alike.
        processWebFileMsgConfirm(isSuccess, _msg.getFingerprint());
        processShortVideoMsgConfirm(_msg);
    }

    private void processWebFileMsgConfirm(boolean isSuccess, String fp) {
        WebFileListBg manager = this.service.getObjectManager().getCloudBG();
        ChatMessage2 _file = manager.getMsgByKey(fp);
        // Messages that have no cloud-file record stop here.
        if (_file == null) {
            AppLogger.logDebug("SendingMsgManager processWebFileMsgConfirm _file == null !");
            return;
        }
        if (isSuccess) {
            // On success, content type is 0 when extra is empty or null, and 8 with a send-result
            // notification when extra is set; on failure it is 9. Every path deletes the record
            // and dispatches the update, and only success sends a record sync.
            if (_file.getExtra() == null || _file.getExtra().equals("")) {
                _file.setContentType(0);
            } else {
                _file.setContentType(8);
                NotifyManager.showSendResult(this.service, _file, true);
            }
        } else {
            _file.setContentType(9);
        }
        _file.deleteRecord();
        manager.dispatchUpdate(_file);
        if (isSuccess) {
            OfflineFileListProtocol.sendRecordSync(service, _file);
        }
    }

    private void processShortVideoMsgConfirm(ChatMessage _m) {
        _m.parseData();
        // Each nick-list entry is a short-video segment record; records that do not split, or
        // whose file id is -1, are skipped.
        ArrayList<String> records = _m.getParsedData().getNickList();
        if (!CollectionUtils.isEmptyCollection((Collection<?>) records)) {
            for (int i = 0; i < records.size(); i++) {
                String[] fields = ShortVideoSegPacker.splitRecord(records.get(i));
                if (fields != null) {
                    int nsId = ShortVideoSegPacker.getFileId(fields);
                    int index = ShortVideoSegPacker.getIntField3(fields);
                    if (nsId != -1) {
                        VideoMessage _file = this.service.getObjectManager().getTaskBG().getOrCreateMsg(nsId, index, _m.getPeerId());
                        AppLogger.logVerbose("tmk SendingMsgManager processShortVideoMsgConfirm  file=" + _file);
                        // Content type is 0 or 8 depending only on whether the file's extra is
                        // empty; the success of the confirmation is not consulted here.
                        if (TextUtils.isEmpty(_file.getExtra())) {
                            _file.setContentType(0);
                        } else {
                            _file.setContentType(8);
                        }
                        AppLogger.logInfo("sendingMsgMgr", "confirmSendMsg, sShortVideoMsgConfirm, nsID=" + nsId + ", fileName=" + _file.getPath() + ", fp=" + _m.getFingerprint() + " state=" + _file.getContentType());
                        _file.deleteRecord();
                    }
                }
            }
        }
    }

    @Override
    protected void onLoopStart() {
    }

    @Override
    protected void onLoopFinish() {
    }

    @Override
    protected boolean runOnce() {
        synchronized (this) {
            int count = this.pendingMsgs.size();
            // Returns false to BaseLoopThread when nothing is pending.
            if (count == 0) {
                return false;
            }
            for (int i = 0; i < count; i++) {
                PendingSend item = this.pendingMsgs.getAt(i);
                // Expiry is checked first, so an expired entry gets code 0 and is not resent.
                // Nothing is removed here; the code-0 callback removes the entry. resetTime makes
                // the next resend due another resendTimeoutSec later.
                if (item.isExpired()) {
                    msgHandler.sendMessage(0, 0, 0, item);
                } else if (item.needsResend()) {
                    item.resetTime();
                    this.msgHandler.sendMessage(1, 0, 0, item);
                }
            }
            return true;
        }
    }

    public synchronized void adjustSendTimes() {
        Hashtable<String, Long> times = new Hashtable<>();
        // Back-dates each entry so that its first resend is due about 2 s from now. With the 15 s
        // timeout, time = now - 15000 + 2000 + offset, so needsResend turns true once 2000 +
        // offset ms have passed.
        long now = (System.currentTimeMillis() - ((long) (this.resendTimeoutSec * 1000))) + 2000;
        for (int i = 0; i < this.pendingMsgs.size(); i++) {
            PendingSend pendingSend = this.pendingMsgs.getAt(i);
            ChatMessage chatMsg = pendingSend.getMsg();
            // Offsets grow per peer in list order. Three messages to one peer get 0, 1000 and 2000
            // ms, so their resends fall about 2, 3 and 4 s from now. Messages to another peer
            // start again at 0.
            Long lastTime = times.get(String.valueOf(chatMsg.getPeerId()));
            if (lastTime == null) {
                lastTime = 0L;
            } else {
                lastTime = lastTime.longValue() + 1000;
            }
            times.put(String.valueOf(chatMsg.getPeerId()), lastTime);
            pendingSend.setTime(now + lastTime.longValue());
        }
        // Set after the times so that the resend callback, which checks this flag, can run again.
        this.connected = true;
    }

    /**
     * One outstanding message. key is the combined session-and-time key, hashKey is the bare
     * session key, and time is the moment the resend timer counts from.
     */
    class PendingSend {
        private String key = null;
        private long time = 0;

        private String hashKey = null;
        private ChatMessage msg = null;

        PendingSend(String key2, String hashKey2, ChatMessage _m) {
            key = key2;
            time = System.currentTimeMillis();
            hashKey = hashKey2;
            msg = _m;
        }

        String getHashKey() {
            return hashKey;
        }

        ChatMessage getMsg() {
            return msg;
        }

        void resetTime() {
            time = System.currentTimeMillis();
        }

        void setTime(long startTime) {
            time = startTime;
        }

        boolean needsResend() {
            // Compares wall-clock milliseconds against resendTimeoutSec converted to milliseconds.
            return System.currentTimeMillis() - time > ((long) (resendTimeoutSec * 1000));
        }

        boolean isExpired() {
            // Client time is on the same seconds scale as TimeUtil.getElapsedSeconds; for example,
            // a client time of 1000 expires once elapsed seconds exceed 1180.
            return TimeUtil.getElapsedSeconds() - msg.getClientTime() > 180;
        }
    }
}
