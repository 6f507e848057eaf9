package com.selnotec.main.objects;

import com.selnotec.main.chatMsg.ChatMessage;
import com.selnotec.main.core.CoService;
import com.selnotec.main.processPM.ObjectInfoMessage;

/**
 * A ChatTarget one can chat with: it keeps the chat's unread count, the newest unread message
 * time, the last message, the draft and the mute flag.
 */
public class ChatSession extends ChatTarget {

    private int unreadCount = 0;
    /** Time of the newest message counted as unread; later messages raise it. */
    private int unreadPeak = 0;
    private ChatMessage lastMessage = null;
    private String draftText = "";
    private boolean muted = false;
    private String category = "";
    /** Server id of the first unread message (0: none known). */
    private int firstUnreadId = 0;
    /** Server ids of the unread messages that mention this user. */
    private final java.util.ArrayList<Integer> atMsgIds = new java.util.ArrayList<>();

    public ChatSession(CoService service, int type, int id) {
        super(service, type, id);
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int count) {
        unreadCount = Math.max(0, count);
    }

    public int getUnreadPeak() {
        return unreadPeak;
    }

    /** Keeps the later of the two times. */
    public void raiseUnreadPeak(int time) {
        if (time > unreadPeak) {
            unreadPeak = time;
        }
    }

    public ChatMessage getLastMessage() {
        return lastMessage;
    }

    /**
     * Takes the message as the last one unless an older one is given (force: whatever its time).
     * Returns whether the last message changed.
     */
    public boolean updateLastMessage(ChatMessage msg, boolean force) {
        if (msg == null || !(force || lastMessage == null || msg.getTimestamp() >= lastMessage.getTimestamp())) {
            return false;
        }
        lastMessage = msg;
        return true;
    }

    /** A new message of this chat that this user has not read. */
    public void addUnreadMessage(ChatMessage msg) {
        if (unreadCount == 0) {
            firstUnreadId = msg.getQuoteIndex();
        }
        unreadCount++;
        raiseUnreadPeak(msg.getTimestamp());
        if (msg.isAddressedToMe()) {
            atMsgIds.add(msg.getQuoteIndex());
        }
    }

    /** True when time is later than the newest message counted so far. */
    public boolean isOverLimit(int time) {
        return time > unreadPeak;
    }

    public int getFirstUnreadId() {
        return firstUnreadId;
    }

    /** The unread state the server keeps for this chat: count and first unread message id. */
    public void restoreUnread(int count, int firstId) {
        setUnreadCount(count);
        firstUnreadId = count > 0 ? firstId : 0;
    }

    /** Every message of this chat up to time was read (on another device or here). */
    public void onMessagesRead(com.selnotec.main.chatMsg.MessageQueue queue, int time) {
        removeUnreadMessage();
        raiseUnreadPeak(time);
    }

    /** No message of this chat is unread any more. */
    public void removeUnreadMessage() {
        unreadCount = 0;
        firstUnreadId = 0;
        atMsgIds.clear();
    }

    /** The message (server id) that mentions this user was read; sent to the screens when notify. */
    public void removeAtMsgId(int msgId, boolean notify) {
        if (atMsgIds.remove(Integer.valueOf(msgId)) && notify) {
            refresh();
        }
    }

    public boolean hasAtMsg() {
        return !atMsgIds.isEmpty();
    }

    /** Whether the session is pinned (topped) in the recent list. */
    public boolean isPinned() {
        ParsedIdPair item = service.getObjectManager().getRecentlyBG().getItem(getHashKey());
        return item != null && item.hasFlags();
    }

    public int getLastMsgTime() {
        return lastMessage == null ? 0 : lastMessage.getTimestamp();
    }

    public String getDraftText() {
        return draftText;
    }

    public void setDraftText(String text) {
        draftText = text == null ? "" : text;
    }

    public void clearDraft() {
        draftText = "";
    }

    public boolean isMuted() {
        return muted;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category == null ? "" : category;
    }

    /**
     * Also the chat's newest message for the recent chats: its text as the chats show it (the words for a picture,
     * a voice, a call; the text the recent records gave without one) and its time.
     */
    @Override
    protected void writeFields(ObjectInfoMessage msg, int index, boolean dense) {
        super.writeFields(msg, index, dense);
        boolean parsed = lastMessage != null && lastMessage.getParsedData() != null;
        msg.setDescription(index, parsed ? lastMessage.getParsedData().getDisplayText(service) : draftText);
        msg.setSize(index, getLastMsgTime());
    }

    /** Sends this chat's data to the screens. */
    public void refresh() {
        flushMessage(false);
    }
}
