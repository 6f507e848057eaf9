package com.selnotec.main.chatMsg;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.objects.ChatSession;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.processPM.ChatRequest;

/**
 * The service's chat messages: one MessageQueue per chat (by hash key). Received messages are
 * queued, set as their chat's last message and sent to the screens.
 */
public class ChatMsgManager {

    private static int lastMsgId = 0;

    private final CoService service;
    private final HashList<String, MessageQueue> queues = new HashList<>();

    public ChatMsgManager(CoService service) {
        this.service = service;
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

    /** Queues a received (or locally made) message, updates its chat and shows it. */
    public void receiveMsgNow(ChatMessage msg) {
        String hashKey = msg.getSessionKey();
        MessageQueue queue = getMessageQueue(hashKey);
        queue.add(msg);
        ChatTarget target = service.getObjectManager().getObjectByKey(hashKey);
        if (target instanceof ChatSession) {
            ((ChatSession) target).updateLastMessage(msg, !msg.isSentByMe() && !msg.isRead());
        }
        queue.send(hashKey, false, false);
    }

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
}
