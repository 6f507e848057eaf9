package com.selnotec.main.protocol;

import com.selnotec.main.chatMsg.ChatMessage;
import com.selnotec.main.chatMsg.ChatMsgManager;
import com.selnotec.main.core.CoService;
import com.selnotec.main.database.MsgTable;
import com.selnotec.main.environment.DbVersionPrefs;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.PendingFlags;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.objects.ChatSession;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.processPM.ChatRequest;

import java.util.LinkedList;

public class DelChatQuery extends RequestProtocol {
    /**
     * Static, yet recreated by every constructor, so building a new instance drops anything
     * already queued.
     */
    private static LinkedList<DelChatInfo> pending;
    private int time;

    public DelChatQuery(CoService service) {
        super(1814,service);
        time = 0;
        pending = new LinkedList<>();
    }

    /**
     * Null entries are ignored; entries accumulate until query() or a successful reply clears the
     * list.
     */
    public static void addPending(DelChatInfo dci) {
        if (dci == null)
            return;
        AppLogger.logInfo("NsQueryDelChat, info=" + dci.toString());
        pending.add(dci);
    }

    /**
     * The list is cleared before sending, so only entries added after this call are applied when
     * the reply arrives.
     */
    public static void query(CoService service, int time) {
        DelChatQuery ph = (DelChatQuery) service.getProtocolHandler().getCCProtocol(1814);
        ph.setTime(time);
        pending.clear();
        ph.sendCommand(0);
        AppLogger.logInfo("NsQueryDelChat, send, time=" + time);
    }

    private void setTime(int time) {
        this.time = time;
    }

    @Override
    public boolean writeCommandBody(int subCmd, WriteBuffer wb) {
        switch (subCmd) {
            case 0:
                wb.writeInt(time);
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onRespond(ReadBuffer binaryData) {
        // Only result 0 is processed; any other value leaves both the queue and the stored query
        // time unchanged.
        byte result = binaryData.readByte();
        if (result == 0) {
            int num = binaryData.readInt();
            int srvTime = binaryData.readInt();
            AppLogger.logInfo("NsQueryDelChat, onRespond, num=" + num + ", serverTime=" + srvTime);
            ChatRequest crpm = ChatRequest.newBySubCmd(46);
            PendingFlags pf = new PendingFlags();
            boolean notifyUnread = false;
            ChatMsgManager chatMgr = m_service.getChatMsgManager();
            // Next free batch-delete slot in crpm; one message can use two slots, one for its own
            // fingerprint and one for its extra fingerprint.
            int k = 0;
            for (int i = 0; i < pending.size(); i++) {
                DelChatInfo dci = pending.get(i);
                if (dci == null)
                    continue;
                String hk = dci.getSessionKey(m_service);
                ChatSession session = m_service.getObjectManager().getChat(hk);
                // For non-persistent entries that have unread messages and a nonzero expireTime,
                // unread state is cleared when the first unread id is at or below expireTime. An
                // expireTime of 0 turns this off.
                if (!dci.persistent) {
                    int nr = session.getUnreadCount();
                    if (nr > 0 && dci.expireTime != 0) {
                        int rt = session.getFirstUnreadId();
                        if (rt <= dci.expireTime) {
                            session.removeUnreadMessage();
                            pf.resetFlag(hk);
                            notifyUnread = true;
                        }
                    }
                }
                // When retryCount reaches the session's unread peak, the draft is cleared. With
                // the defaults, a peak of 0 always qualifies.
                if (dci.retryCount >= session.getUnreadPeak()) {
                    session.setDraftText("");
                    pf.resetFlag(hk);
                }
                MsgTable table = m_service.getDataManager().getMsgTable(hk);
                ChatMessage msg = table.findByRef(m_service, dci);

                AppLogger.logInfo("NsQueryDelChat, hk=" + hk + ", msg=" + msg);
                // The session updates above still apply to entries whose message is not in the
                // local table.
                if (msg == null) {
                    continue;
                }
                String fingerPrint = msg.getFingerprint();
                if (!dci.persistent && !msg.isRead() && msg.isAddressedToMe()) {
                    session.removeAtMsgId(msg.getQuoteIndex(), false);
                }
                // Only messages currently held in the chat list get a slot for their own
                // fingerprint.
                if (chatMgr.findMsgInChatList(hk, msg) != null) {
                    crpm.setBatchDelFp(k, fingerPrint);
                    crpm.setBatchDelHk(k, hk);
                    int dayKey = msg.getDayKey();
                    crpm.setBatchDelGroupKey(k, dayKey);
                    ++k;
                }

                String extraFp = msg.getReplyFingerprint();
                // A non-empty extra fingerprint is deleted from the table right away and always
                // takes a slot. Its group key is set only when that message is still found in the
                // chat list.
                if (extraFp != null && !extraFp.equals("")) {
                    table.deleteByFingerprint(extraFp);
                    ChatMessage trans_msg = m_service.getChatMsgManager().findMsgByKeys(hk, extraFp);
                    crpm.setBatchDelHk(k, hk);
                    if (trans_msg != null) {
                        int extraKey = trans_msg.getDayKey();
                        crpm.setBatchDelGroupKey(k, extraKey);
                    }
                    crpm.setBatchDelFp(k, extraFp);
                    ++k;
                }
            }
            // When no slot was filled, nothing is sent to the foreground.
            if (k != 0) {
                crpm.setBatchDelChatNum(k);
                AppLogger.logDebug("NsQueryDelChat, sendPmToFG, count=" + k);
                m_service.sendPm(crpm);
            }
            // The server time is stored as the next query start even when nothing was deleted. It
            // is stored before the queue is cleared and the flags are flushed.
            DbVersionPrefs.getInstance(m_service, m_service.getDataManager().getUserName()).setQueryDelChatTime(srvTime);
            pending.clear();
            pf.flushPending(m_service);
            if (notifyUnread)
                chatMgr.notifyUnreadChanged();
        }
    }

    public static class DelChatInfo {
        public int sessionType;
        public int targetId;
        public int senderId;
        public int msgType;
        public int retryCount;
        public int flags;
        public int expireTime;
        public int extra;
        public String content;
        public String remark;
        public boolean persistent;

        /**
         * A value of -1 marks an unset id. An expireTime of 0 disables unread pruning.
         */
        public DelChatInfo() {
            sessionType = -1;
            targetId = -1;
            senderId = -1;
            msgType = 0;
            retryCount = 0;
            flags = 0;
            expireTime = 0;
            extra = 0;
            content = "";
            remark = "";
            persistent = false;
        }

        @Override
        public String toString() {
            String s = "";
            s += " info:[" + sessionType + "," + targetId + "," + senderId + "," + msgType + "," + retryCount + "," + expireTime + "]";
            return s;
        }

        /**
         * The session key uses the other party: when the sender is the logged-in user, targetId is
         * used. Example: userId 5, senderId 5, targetId 9 gives makeHashKey(sessionType, 9).
         */
        String getSessionKey(CoService service) {
            int sid = senderId;
            if (sid == service.getSessionState().msgKey) {
                sid = targetId;
            }
            return ChatTarget.makeHashKey(sessionType, sid);
        }
    }
}
