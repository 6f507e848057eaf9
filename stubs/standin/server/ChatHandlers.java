package standin.server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in server: single chats between the accounts, computed from what the clients send.
 * 1056 (SendChatProtocol) takes a message to another account: the sender gets the confirmation
 * 1064 (SendMsgConfirmProtocol), the receiver the message 1057 (ChatReceiveProtocol, sub 0) now if
 * logged in, else when it logs in next. Every message is kept, and 1578 (FriendChatRecordProtocol)
 * answers the record of a chat from it, newest first. Feedback sent to the service account
 * (1056 sub 25) is kept too. A message to "my computer" (uid 5) goes to the sender's other logged-in
 * devices, from uid 5, as a message from one of them reaches the phone. A message to a discussion
 * group (1056 sub 5), with the members it mentions, or a picture to it (sub 17) goes to the group's
 * other members (1057 sub 35); a message (1056 sub 1) or a picture (sub 23) to a normal group
 * to its other members (1057 sub 1); in both, those away get it at their next login.
 */
final class ChatHandlers {
    static final int SEND_CHAT = 1056;
    static final int RECEIVE_CHAT = 1057;
    static final int SEND_CONFIRM = 1064;
    static final int FRIEND_RECORD = 1578;
    static final int RECALL = 0x41a;
    /** A message confirmed (MsgConfirmProtocol sub 0), who of a group has it (sub 1), the counts (sub 2). */
    static final int MSG_CONFIRM = 2307;
    /** Seconds after its sending within which a message can be recalled (as ChatMsgViewData allows). */
    static final int RECALL_LIMIT = 120;
    static final int FEEDBACK = 25;
    static final int IMAGE_CHAT = 16;
    /** A voice message to a single chat (1056 sub 20), its file on the image server. */
    static final int VOICE_CHAT = 20;
    /** A message to a discussion group (1056 sub 5; received as 1057 sub 35). */
    static final int DIS_GROUP_CHAT = 5;
    static final int DIS_GROUP_RECEIVE = 35;
    /** A picture to a discussion group (1056 sub 17; received as 1057 sub 35, its url asked with 0x598 sub 5). */
    static final int DIS_GROUP_IMAGE = 17;
    /** A message to a normal group (1056 sub 1; received as 1057 sub 1). */
    static final int NOR_GROUP_CHAT = 1;
    /** A picture to a normal group (1056 sub 23; received as 1057 sub 1, its images' "name,url" as sub 3). */
    static final int NOR_GROUP_IMAGE = 23;
    static final int NOR_GROUP_RECEIVE = 1;
    /** A file of the web disk sent in a single chat (1056 sub 27). */
    static final int WEB_FILE = 27;
    /** A short video to a single chat (SendChatProtocol's 31). */
    static final int SHORT_VIDEO = 31;
    /** The account's own other devices (the app's "my computer" chat). */
    static final int MY_COMPUTER = 5;

    /** One message as the server keeps it. */
    static final class Message {
        final int serverId;
        final int sender;
        final int receiver;
        final int clientTime;
        final int serverTime;
        final byte[] payload;
        final boolean autoSave;
        final int stateA;
        boolean delivered;
        /** For a message to my computer: the device that sent it (the others get it). */
        Session origin;
        boolean recalled;
        /** An image message's images ("name,url|" each), their urls sent after it (1057 sub 2). */
        String images = "";
        /** A voice message's file ("name,url"), its url sent after it (1057 sub 14). */
        String audio = "";
        /** A group message: the members it reached (uid to the time it was sent them). */
        final Map<Integer, Integer> reached = new LinkedHashMap<>();
        /** A group message: the members away when it was sent, who get it at their next login. */
        final List<Integer> away = new ArrayList<>();
        /** A discussion group message (1057 sub 35), not a normal group's. */
        boolean disGroup;
        /** A message to all members (mention 5): the members who confirmed it (uid to the time). */
        boolean toAll;
        final Map<Integer, Integer> confirmed = new LinkedHashMap<>();

        Message(int serverId, int sender, int receiver, int clientTime, int serverTime, byte[] payload,
                boolean autoSave, int stateA) {
            this.serverId = serverId;
            this.sender = sender;
            this.receiver = receiver;
            this.clientTime = clientTime;
            this.serverTime = serverTime;
            this.payload = payload;
            this.autoSave = autoSave;
            this.stateA = stateA;
        }

        boolean between(int a, int b) {
            return (sender == a && receiver == b) || (sender == b && receiver == a);
        }
    }

    private final StandInServer server;
    private final List<Message> messages = new ArrayList<>();
    /** Feedback (sub 25: a call's rating and advice, logs) as "uid: text", in the order sent. */
    final List<String> feedback = new ArrayList<>();
    /** The mentions of the group messages, as "sender -> group: [uids]", in the order sent. */
    final List<String> mentions = new ArrayList<>();

    ChatHandlers(StandInServer server) {
        this.server = server;
        server.register(SEND_CHAT, this::sendChat);
        server.register(FRIEND_RECORD, this::record);
        server.register(RECALL, this::recall);
        server.register(MSG_CONFIRM, this::msgConfirm);
    }

    /**
     * 2307 (MsgConfirmProtocol), each a utf8 JSON, answered with the GBK JSON under the same sub.
     * Sub 0 {type, gid, sender, chat_seq}: a receiver confirms the message chat_seq (kept; result 1
     * when no such message of the sender reached it). Sub 1 {type, gid, chat_seq}: who of the group the
     * sender's message chat_seq reached, or for a message to all members who confirmed it
     * (confirm_mems: uid to the time), and who not (unconfirm_mems: the other members but the sender).
     * Sub 2 {type, gid, chat_seq: [..]}: each kept message's [chat_seq, time, confirmed, members but
     * the sender]. Sub 3 is only logged.
     */
    private void msgConfirm(Session s, Frame r) throws IOException {
        int sub = r.readByte();
        String json = r.readUtf8();
        server.log("msg confirm sub " + sub + ": " + json);
        if (sub > 2 || s.account == null || !s.loggedIn) {
            return;
        }
        int gid = number(json, "gid");
        int type = number(json, "type");
        if (sub == 0) {
            confirm(s, json, gid, type);
            return;
        }
        if (sub == 2) {
            counts(s, json, gid, type);
            return;
        }
        int seq = number(json, "chat_seq");
        Message found = null;
        synchronized (messages) {
            for (Message m : messages) {
                if (m.serverId == seq && m.receiver == gid && m.sender == s.account.uid) {
                    found = m;
                }
            }
        }
        StringBuilder confirmed = new StringBuilder();
        StringBuilder unconfirmed = new StringBuilder();
        if (found != null) {
            Map<Integer, Integer> state = found.toAll ? found.confirmed : found.reached;
            for (int uid : server.groups().disGroupMembers(gid)) {
                if (uid == found.sender) {
                    continue;
                }
                if (state.containsKey(uid)) {
                    confirmed.append(confirmed.length() == 0 ? "" : ",").append('"').append(uid).append("\":").append(state.get(uid));
                } else {
                    unconfirmed.append(unconfirmed.length() == 0 ? "" : ",").append(uid);
                }
            }
        }
        s.send(MSG_CONFIRM, new Frame().writeByte(1).writeGbk("{\"result\":" + (found == null ? 1 : 0)
                + ",\"confirm_mems\":{" + confirmed + "},\"unconfirm_mems\":[" + unconfirmed + "]}"));
    }

    /** The number under the key in a request's JSON (quoted or not). */
    private static int number(String json, String key) {
        return Integer.parseInt(json.replaceAll(".*\"" + key + "\":\"?(\\d+).*", "$1"));
    }

    /** 2307 sub 0: the asker, a receiver of the sender's message chat_seq, confirms it. */
    private void confirm(Session s, String json, int gid, int type) throws IOException {
        int sender = number(json, "sender");
        int seq = number(json, "chat_seq");
        int now = LoginHandlers.now();
        Message found = null;
        synchronized (messages) {
            for (Message m : messages) {
                if (m.serverId == seq && m.receiver == gid && m.sender == sender
                        && (m.reached.containsKey(s.account.uid) || m.receiver == s.account.uid)) {
                    found = m;
                    m.confirmed.put(s.account.uid, now);
                }
            }
        }
        server.log("msg " + seq + " confirmed by " + s.account.uid + (found == null ? ": no such message" : ""));
        s.send(MSG_CONFIRM, new Frame().writeByte(0).writeGbk("{\"result\":" + (found == null ? 1 : 0) + ",\"type\":" + type
                + ",\"gid\":" + gid + ",\"chat_seq\":" + seq + ",\"sender\":" + sender + ",\"msg_time\":"
                + (found == null ? 0 : found.serverTime) + ",\"confirm_time\":" + now + "}"));
    }

    /** 2307 sub 2: how many of the group confirmed each of the messages. */
    private void counts(Session s, String json, int gid, int type) throws IOException {
        StringBuilder infos = new StringBuilder();
        for (String seq : json.replaceAll(".*\"chat_seq\":\\[([\\d,]*)\\].*", "$1").split(",")) {
            synchronized (messages) {
                for (Message m : messages) {
                    if (!seq.isEmpty() && m.serverId == Integer.parseInt(seq) && m.receiver == gid) {
                        infos.append(infos.length() == 0 ? "" : ",").append('[').append(seq).append(',').append(m.serverTime)
                                .append(',').append(m.confirmed.size()).append(',')
                                .append(server.groups().disGroupMembers(gid).size() - 1).append(']');
                    }
                }
            }
        }
        s.send(MSG_CONFIRM, new Frame().writeByte(2).writeGbk("{\"result\":0,\"type\":" + type + ",\"gid\":" + gid
                + ",\"infos\":[" + infos + "]}"));
    }

    /**
     * 0x41a (RecallMsgProtocol): i32 peer, u8 chat type, i32 client message id, i32 client time,
     * i32 server message id, i32 server time. The sender's own message to the peer, sent within
     * RECALL_LIMIT seconds, is recalled (result 0: left out of the record from then on) and the
     * recall goes to the peer too (the same fields, its peer being the sender); result 2: no such
     * message, 1: too old. The answer echoes the six fields and adds the recall time.
     */
    private void recall(Session s, Frame r) throws IOException {
        if (s.account == null || !s.loggedIn) {
            return;
        }
        int peer = r.readInt();
        int chatType = r.readByte();
        int clientMsgId = r.readInt();
        int clientTime = r.readInt();
        int serverId = r.readInt();
        int serverTime = r.readInt();
        Message found = null;
        synchronized (messages) {
            for (Message m : messages) {
                if (m.serverId == serverId && m.sender == s.account.uid && m.receiver == peer && !m.recalled) {
                    found = m;
                }
            }
        }
        int now = LoginHandlers.now();
        int result = found == null ? 2 : now - found.serverTime > RECALL_LIMIT ? 1 : 0;
        server.log("recall of " + serverId + " by " + s.account.uid + ": result " + result);
        s.send(RECALL, new Frame().writeByte(result).writeInt(peer).writeByte(chatType).writeInt(clientMsgId)
                .writeInt(clientTime).writeInt(serverId).writeInt(serverTime).writeInt(now));
        if (result != 0) {
            return;
        }
        found.recalled = true;
        for (Session to : server.sessions()) {
            if (to.loggedIn && to.account != null && to.account.uid == peer) {
                to.send(RECALL, new Frame().writeByte(0).writeInt(found.sender).writeByte(chatType)
                        .writeInt(clientMsgId).writeInt(clientTime).writeInt(serverId).writeInt(serverTime).writeInt(now));
            }
        }
    }

    /**
     * Sub 0 (a single chat): i32 receiver, i32 client time, u16 length + payload, u8 online flag,
     * i32 extra time, u8 auto save, u16 snapchat time. Sub 16 (an image message to a single chat,
     * SendChatProtocol): the same with the GBK image list after the online flag, then i32 0, i32
     * client time. Sub 20 (a voice message, SendChatProtocol): the same with the GBK file info
     * ("name,url") after the online flag, then i32 client time, u8 auto save, u16. Other subs are
     * only logged.
     */
    private void sendChat(Session s, Frame r) throws IOException {
        int sub = r.readByte();
        if (sub == FEEDBACK && s.account != null) {
            r.readInt();
            String text = new String(r.readBytes(r.readShort()), java.nio.charset.StandardCharsets.UTF_8);
            synchronized (feedback) {
                feedback.add(s.account.uid + ": " + text);
            }
            server.log("feedback from " + s.account.uid + " to " + r.readInt() + ": " + text.length() + " chars");
            return;
        }
        if (sub == WEB_FILE && s.account != null && s.loggedIn) {
            webFile(s, r);
            return;
        }
        if ((sub == DIS_GROUP_CHAT || sub == DIS_GROUP_IMAGE) && s.account != null && s.loggedIn) {
            disGroupChat(s, r, sub);
            return;
        }
        if ((sub == NOR_GROUP_CHAT || sub == NOR_GROUP_IMAGE) && s.account != null && s.loggedIn) {
            norGroupChat(s, r, sub);
            return;
        }
        if (sub == SHORT_VIDEO && s.account != null && s.loggedIn) {
            // i32 receiver, i32 client time, u16 length + payload (the video's segment), u8 online
            // flag, GBK its cover's url, i32 client time twice, i32 the video's file id
            int receiver = r.readInt();
            int clientTime = r.readInt();
            byte[] payload = r.readBytes(r.readShort());
            r.readByte();
            r.readGbk();
            keep(s, receiver, clientTime, payload, false, 0, "", "");
            return;
        }
        if ((sub != 0 && sub != IMAGE_CHAT && sub != VOICE_CHAT) || s.account == null || !s.loggedIn) {
            server.log("chat: sub " + sub + " not handled");
            return;
        }
        int receiver = r.readInt();
        int clientTime = r.readInt();
        byte[] payload = r.readBytes(r.readShort());
        r.readByte();
        String images = sub == IMAGE_CHAT ? r.readGbk() : "";
        String audio = sub == VOICE_CHAT ? r.readGbk() : "";
        r.readInt();
        if (sub == IMAGE_CHAT) {
            r.readInt();
        }
        boolean autoSave = r.readByte() == 1;
        int stateA = r.readShort();
        keep(s, receiver, clientTime, payload, autoSave, stateA, images, audio);
    }

    /**
     * Keeps the message, confirms it to the sender (1064) and delivers it (with its images' or
     * voice's urls) to the receiver when logged in.
     */
    private void keep(Session s, int receiver, int clientTime, byte[] payload, boolean autoSave, int stateA,
            String images, String audio) throws IOException {
        Message m;
        synchronized (messages) {
            m = new Message(messages.size() + 1, s.account.uid, receiver, clientTime, LoginHandlers.now(),
                    payload, autoSave, stateA);
            m.images = images;
            m.audio = audio;
            if (receiver == MY_COMPUTER) {
                m.origin = s;
            }
            messages.add(m);
        }
        server.log("chat " + m.serverId + ": " + m.sender + " -> " + receiver + ", " + payload.length + " bytes");
        boolean known = receiver == MY_COMPUTER || server.accounts().byUid(receiver) != null
                || ContactHandlers.serviceAccount(receiver) != null;
        Frame confirm = new Frame().writeByte(1).writeInt(receiver).writeInt(m.serverId).writeInt(clientTime)
                .writeByte(known ? 0 : 1);
        if (known) {
            confirm.writeInt(m.serverId).writeGbk("{\"servertime\":" + m.serverTime + "}");
        } else {
            confirm.writeUtf8("no such user " + receiver);
        }
        s.send(SEND_CONFIRM, confirm);
        if (known) {
            deliverPending();
        }
    }

    /**
     * Sub 5: i32 group, i32 client time, u16 length + payload, u8 online flag, i32 client time, u16
     * count + i32 each mentioned uid. Sub 17 (a picture): the same up to the online flag, then GBK the
     * image list ("name,url|" each), i32 0, i32 client time. A member's message is kept (a picture's
     * url for the members who ask it: 0x598 sub 5) and confirmed (type 3, a discussion group) and goes
     * to the other members logged in, those away at their next login (ReceiveChatMsgHandler.handleNormalGroupMsg:
     * i32 group, i32 sender, i32 client time, u16 length + payload, u8 offline, i32 seq, i32 server time, u16,
     * u8, utf8 sender name, i32 quote index, utf8 content).
     */
    private void disGroupChat(Session s, Frame r, int sub) throws IOException {
        int group = r.readInt();
        int clientTime = r.readInt();
        byte[] payload = r.readBytes(r.readShort());
        r.readByte();
        String images = sub == DIS_GROUP_IMAGE ? r.readGbk() : "";
        List<Integer> mentioned = new ArrayList<>();
        if (sub == DIS_GROUP_CHAT) {
            r.readInt();
            for (int i = r.readShort(); i > 0; i--) {
                mentioned.add(r.readInt());
            }
        }
        List<Integer> members = server.groups().disGroupMembers(group);
        boolean member = members.contains(s.account.uid);
        Message m;
        synchronized (messages) {
            m = new Message(messages.size() + 1, s.account.uid, group, clientTime, LoginHandlers.now(), payload, false, 0);
            m.delivered = true;
            m.disGroup = true;
            m.toAll = mentioned.contains(5);
            m.images = images;
            if (member) {
                messages.add(m);
            }
        }
        if (member && sub == DIS_GROUP_CHAT) {
            synchronized (mentions) {
                mentions.add(s.account.uid + " -> " + group + ": " + mentioned);
            }
        }
        server.log("group chat " + m.serverId + ": " + m.sender + " -> " + group + (member ? "" : " (not a member)")
                + ", mentions " + mentioned);
        Frame confirm = new Frame().writeByte(3).writeInt(group).writeInt(m.serverId).writeInt(clientTime)
                .writeByte(member ? 0 : 1);
        if (member) {
            confirm.writeInt(m.serverId).writeGbk("{\"servertime\":" + m.serverTime + "}");
        } else {
            confirm.writeUtf8("not in group " + group);
        }
        s.send(SEND_CONFIRM, confirm);
        if (!member) {
            return;
        }
        deliverToMembers(m, members);
    }

    /** The discussion group message to a member (1057 sub 35), kept as having reached him. */
    private void disGroupDelivery(Session to, Message m) throws IOException {
        m.reached.put(to.account.uid, LoginHandlers.now());
        to.send(RECEIVE_CHAT, new Frame().writeByte(DIS_GROUP_RECEIVE).writeInt(m.receiver).writeInt(m.sender)
                .writeInt(m.clientTime).writeShort(m.payload.length).writeBytes(m.payload).writeByte(0)
                .writeInt(m.serverId).writeInt(m.serverTime).writeShort(0).writeByte(0)
                .writeUtf8(server.accounts().byUid(m.sender).displayName).writeInt(m.serverId).writeUtf8(""));
    }

    /**
     * Sub 23: i32 group, i32 client time, u16 length + payload, u8 online flag, GBK the image list
     * ("name,url|" each, ChatMessage.buildImageList), i32 0, i32 client time, u8 visible. Sub 1 (a
     * message): the same up to the online flag, then i32 client time, u16 count + i32 each mentioned
     * uid, u8 locked, u8 visible. A member's message is kept and confirmed (type 4, a normal group) and
     * goes to the other members logged in (ReceiveChatMsgHandler.handleCoGroupMsg: i32 group, i32
     * sender, i32 client time, u16 length + payload, u8 offline, i32 seq, i32 server time, u16, u8, u8,
     * i32 quote index, utf8 content), each image's "name,url" after it (handleImageUrls: i32 group,
     * utf8 "name,url", i32). While its speaking is locked, a member other than its owner is refused as a non-member is.
     */
    private void norGroupChat(Session s, Frame r, int sub) throws IOException {
        int group = r.readInt();
        int clientTime = r.readInt();
        byte[] payload = r.readBytes(r.readShort());
        r.readByte();
        String images = sub == NOR_GROUP_IMAGE ? r.readGbk() : "";
        List<Integer> members = server.groups().norGroupMembers(group);
        boolean in = members.contains(s.account.uid);
        boolean locked = in && server.groups().norGroupLocked(group, s.account.uid);
        boolean member = in && !locked;
        Message m;
        synchronized (messages) {
            m = new Message(messages.size() + 1, s.account.uid, group, clientTime, LoginHandlers.now(), payload, false, 0);
            m.delivered = true;
            m.images = images;
            if (member) {
                messages.add(m);
            }
        }
        server.log("normal group " + (sub == NOR_GROUP_IMAGE ? "image " : "chat ") + m.serverId + ": " + m.sender + " -> "
                + group + (member ? "" : locked ? " (speaking locked)" : " (not a member)"));
        Frame confirm = new Frame().writeByte(4).writeInt(group).writeInt(m.serverId).writeInt(clientTime)
                .writeByte(member ? 0 : 1);
        if (member) {
            confirm.writeInt(m.serverId).writeGbk("{\"servertime\":" + m.serverTime + "}");
        } else {
            confirm.writeUtf8(locked ? "only the owner and managers speak in group " + server.groups().norGroupName(group) : "not in group " + group);
        }
        s.send(SEND_CONFIRM, confirm);
        if (!member) {
            return;
        }
        deliverToMembers(m, members);
    }

    /** The group message to its other members logged in; the others are kept as away. */
    private void deliverToMembers(Message m, List<Integer> members) throws IOException {
        List<Session> reached = new ArrayList<>();
        synchronized (messages) {
            m.away.addAll(members);
            m.away.remove((Integer) m.sender);
            for (Session to : server.sessions()) {
                if (to.loggedIn && to.account != null && to.account.uid != m.sender && members.contains(to.account.uid)) {
                    m.away.remove((Integer) to.account.uid);
                    reached.add(to);
                }
            }
        }
        for (Session to : reached) {
            groupDelivery(to, m);
        }
    }

    /** The group message to a member, as its kind of group sends it. */
    private void groupDelivery(Session to, Message m) throws IOException {
        if (m.disGroup) {
            disGroupDelivery(to, m);
        } else {
            norGroupDelivery(to, m);
        }
    }

    /** The normal group message to a member (1057 sub 1), each image's "name,url" after it (sub 3). */
    private void norGroupDelivery(Session to, Message m) throws IOException {
        to.send(RECEIVE_CHAT, new Frame().writeByte(NOR_GROUP_RECEIVE).writeInt(m.receiver).writeInt(m.sender)
                .writeInt(m.clientTime).writeShort(m.payload.length).writeBytes(m.payload).writeByte(0)
                .writeInt(m.serverId).writeInt(m.serverTime).writeShort(0).writeByte(0).writeByte(0)
                .writeInt(m.serverId).writeUtf8(""));
        for (String image : m.images.split("\\|")) {
            if (image.contains(",")) {
                to.send(RECEIVE_CHAT, new Frame().writeByte(3).writeInt(m.receiver).writeUtf8(image).writeInt(0));
            }
        }
    }

    /** The session logged in: the group messages sent while its account was away, oldest first. */
    void deliverGroupMessages(Session to) throws IOException {
        List<Message> kept = new ArrayList<>();
        synchronized (messages) {
            for (Message m : messages) {
                if (m.away.remove((Integer) to.account.uid) && !m.recalled) {
                    kept.add(m);
                }
            }
        }
        for (Message m : kept) {
            groupDelivery(to, m);
        }
    }

    /** A file sent in a single chat: its offer (OfflineMsgData's text) as the server keeps it. */
    static final class WebFile {
        final int id;
        final int sender;
        final int receiver;
        final int serverTime;
        final String data;
        /** The sender's own id of the file (the backup id its message carried). */
        int backupId;

        WebFile(int id, int sender, int receiver, int serverTime, String data) {
            this.id = id;
            this.sender = sender;
            this.receiver = receiver;
            this.serverTime = serverTime;
            this.data = data;
        }
    }

    private final List<WebFile> webFiles = new ArrayList<>();

    /**
     * Sub 27: i32 receiver, i32 client time, u16 length + payload, i32 client time, i32 backup id,
     * utf8 the file's offer, u8 1. Kept for the lists of files sent in chats (0x594), and its
     * message (the payload: the file's segment) goes to the receiver as a chat message.
     */
    private void webFile(Session s, Frame r) throws IOException {
        int receiver = r.readInt();
        int clientTime = r.readInt();
        byte[] payload = r.readBytes(r.readShort());
        r.readInt();
        int backupId = r.readInt();
        String data = r.readUtf8();
        WebFile f;
        synchronized (webFiles) {
            f = new WebFile(webFiles.size() + 1, s.account.uid, receiver, LoginHandlers.now(), data);
            f.backupId = backupId;
            webFiles.add(f);
        }
        server.log("chat web file " + f.id + ": " + f.sender + " -> " + receiver);
        keep(s, receiver, clientTime, payload, false, 0, "", "");
    }

    /** The files sent in chats by or to the uid, newest first. */
    List<WebFile> webFilesOf(int uid) {
        List<WebFile> list = new ArrayList<>();
        synchronized (webFiles) {
            for (WebFile f : webFiles) {
                if (f.sender == uid || f.receiver == uid) {
                    list.add(0, f);
                }
            }
        }
        return list;
    }

    /**
     * The url of the image or voice file of that name which the sender sent to the receiver
     * (kept with its message as "name,url"), or null.
     */
    String fileUrl(int sender, int receiver, String name) {
        synchronized (messages) {
            for (Message m : messages) {
                if (m.sender != sender || m.receiver != receiver) {
                    continue;
                }
                for (String file : (m.images + "|" + m.audio).split("\\|")) {
                    if (file.startsWith(name + ",")) {
                        return file.substring(name.length() + 1);
                    }
                }
            }
        }
        return null;
    }

    /** The messages between the two accounts (not recalled), newest first. */
    List<Message> between(int a, int b) {
        List<Message> list = new ArrayList<>();
        synchronized (messages) {
            for (Message m : messages) {
                if (m.between(a, b) && !m.recalled) {
                    list.add(0, m);
                }
            }
        }
        return list;
    }

    /** Sends every message not yet delivered to its receiver, when logged in. */
    void deliverPending() throws IOException {
        List<Message> pending = new ArrayList<>();
        synchronized (messages) {
            for (Message m : messages) {
                if (!m.delivered) {
                    pending.add(m);
                }
            }
        }
        for (Message m : pending) {
            for (Session to : server.sessions()) {
                if (m.origin != null && to != m.origin && to.loggedIn && to.account != null
                        && to.account.uid == m.sender) {
                    to.send(RECEIVE_CHAT, delivery(m));
                    m.delivered = true;
                } else if (m.origin == null && to.loggedIn && to.account != null && to.account.uid == m.receiver) {
                    to.send(RECEIVE_CHAT, delivery(m));
                    m.delivered = true;
                    for (String image : m.images.split("\\|")) {
                        if (image.contains(",")) { // ReceiveChatMsgHandler.handleImageUrls: i32 sender, utf8 url, i32
                            to.send(RECEIVE_CHAT, new Frame().writeByte(2).writeInt(m.sender)
                                    .writeUtf8(image.substring(image.indexOf(',') + 1)).writeInt(0));
                        }
                    }
                    if (m.audio.contains(",")) { // ReceiveChatMsgHandler.handleAudioUrlsWithSender: i32 sender, utf8 "name,url"
                        to.send(RECEIVE_CHAT, new Frame().writeByte(14).writeInt(m.sender).writeUtf8(m.audio)
                                .writeInt(m.receiver));
                    }
                }
            }
        }
    }

    /**
     * ReceiveChatMsgHandler.handleSingleChatMsg: i32 sender, i32 client time, u16 length +
     * payload, u8 offline, i32 seq, i32 server time, u16, u8, i32 peer, u8, i32 server id, utf8
     * sender name, u8 auto save, u16 snapchat time.
     */
    private Frame delivery(Message m) {
        Accounts.Account from = m.origin != null ? null : server.accounts().byUid(m.sender);
        return new Frame().writeByte(0).writeInt(m.origin != null ? MY_COMPUTER : m.sender).writeInt(m.clientTime).writeShort(m.payload.length)
                .writeBytes(m.payload).writeByte(0).writeInt(m.serverId).writeInt(m.serverTime).writeShort(0)
                .writeByte(0).writeInt(m.receiver).writeByte(0).writeInt(m.serverId)
                .writeUtf8(from == null ? "" : from.displayName).writeByte(m.autoSave ? 1 : 0).writeShort(m.stateA);
    }

    /**
     * Request (sub 2): u8 client flag, i32 friend, i32, i32, i32 start (server id, exclusive),
     * u16 count, u8 direction, i32 n + n i32 ids held, i32 unread. The answer is one sub 2 packet
     * per message (handleGroupSearchResult), each carrying the total and its index; with no
     * message, one packet of total 0.
     */
    private void record(Session s, Frame r) throws IOException {
        if (r.readByte() != 2 || s.account == null) {
            return;
        }
        int clientFlag = r.readByte();
        int friend = r.readInt();
        r.readInt();
        r.readInt();
        int start = r.readInt();
        int count = r.readShort();
        List<Message> found = new ArrayList<>();
        synchronized (messages) {
            for (int i = messages.size() - 1; i >= 0 && found.size() < count; i--) {
                Message m = messages.get(i);
                if (m.serverId < start && m.between(s.account.uid, friend) && !m.recalled) {
                    found.add(m);
                }
            }
        }
        if (found.isEmpty()) {
            s.send(FRIEND_RECORD, recordPacket(friend, clientFlag, 0, 0,
                    new Message(0, friend, s.account.uid, 0, 0, new byte[0], false, 0)));
        }
        for (int i = 0; i < found.size(); i++) {
            s.send(FRIEND_RECORD, recordPacket(friend, clientFlag, found.size(), i, found.get(i)));
        }
    }

    private static Frame recordPacket(int friend, int clientFlag, int total, int index, Message m) {
        return new Frame().writeByte(2).writeInt(friend).writeInt(m.serverId).writeByte(clientFlag).writeInt(total)
                .writeInt(index).writeInt(m.sender).writeInt(m.receiver).writeShort(m.payload.length)
                .writeBytes(m.payload).writeInt(m.clientTime).writeInt(m.serverTime).writeInt(m.serverId)
                .writeByte(0).writeByte(0).writeInt(100).writeInt(0).writeByte(0).writeByte(0)
                .writeByte(m.autoSave ? 1 : 0).writeShort(m.stateA);
    }
}
