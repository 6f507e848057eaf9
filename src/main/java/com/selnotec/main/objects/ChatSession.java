package com.selnotec.main.objects;

import com.selnotec.main.chatMsg.ChatMessage;
import com.selnotec.main.core.CoService;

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

    /** Takes the message as the last one unless an older one is given; a new unread one counts. */
    public void updateLastMessage(ChatMessage msg, boolean unread) {
        if (msg == null) {
            return;
        }
        if (lastMessage == null || msg.getTimestamp() >= lastMessage.getTimestamp()) {
            lastMessage = msg;
        }
        if (unread) {
            unreadCount++;
            raiseUnreadPeak(msg.getTimestamp());
        }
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

    /** Sends this chat's data to the screens. */
    public void refresh() {
        flushMessage(false);
    }
}
