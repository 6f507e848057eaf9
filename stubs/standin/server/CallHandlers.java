package standin.server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in server: voice and video calls between the accounts, set up from what the clients send.
 * The media itself passes through no server here (the engines are stand-ins too); a call gets the
 * loopback address and MEDIA_PORT as its media server and a session key made from its id.
 *  - 0x850 (RealTimeVoiceProtocol2), a one-to-one voice call: the request (sub 1) is answered with
 *    the call's channel and rings the callee (sub 2); a state (sub 5) of 1 hands the sender the
 *    media server and, from the callee, connects both (sub 6); 2 and 3 hang up, refuse or cancel
 *    (the other side gets sub 4, reason 3), 4 says busy; sub 9 checks a channel, sub 10 passes the
 *    phone state on.
 *  - 0x851 (RealTimeVoiceProtocol), a conference: the invitation (sub 1) opens a channel and rings
 *    each invited account (sub 2); joining (sub 4) is answered with the media server and every
 *    member gets the members' states (sub 7); the first member in besides the creator starts the
 *    conference for the creator, who waits (sub 10: the session and the members); members are
 *    added or removed (sub 8, then sub 9 to all), a member leaves (sub 3), the channel is closed
 *    (sub 5, the others get sub 3).
 *  - 2131 (VoiceCallProtocol): recording of a call the sender is in is allowed.
 *  - 2165..2172, video calls: create (2165) rings the peer (2166), join (2169) answers, and with both
 *    in, both get the room's media (2170); reject (2171) and delete (2167) end it for the other side
 *    (2168: reason 1 cancelled, 2 refused, 3 hung up).
 */
final class CallHandlers {
    static final int SINGLE = 0x850;
    static final int CONFERENCE = 0x851;
    static final int RECORD = 2131;
    static final int CONF_RECORDS = 0x852;
    static final int VIDEO_CREATE = 2165;
    static final int VIDEO_INVITE = 2166;
    static final int VIDEO_DELETE = 2167;
    static final int VIDEO_DELETE_NOTIFY = 2168;
    static final int VIDEO_JOIN = 2169;
    static final int VIDEO_START = 2170;
    static final int VIDEO_REJECT = 2171;
    static final int MEDIA_PORT = 5010;

    /** Result codes the clients show: 1 the generic "call again", 4 the other side is talking. */
    static final int RESULT_FAIL = 1;
    static final int RESULT_BUSY = 4;

    /** One call: its kind (0 single, 1 conference, 2 video), its creator and each member's state (1 in). */
    static final class Call {
        final int id;
        final int kind;
        final int creator;
        final int createTime;
        final Map<Integer, Integer> members = new LinkedHashMap<>();
        /** The connection the creator opened the call from. */
        Session creatorSession;

        Call(int id, int kind, int creator) {
            this.id = id;
            this.kind = kind;
            this.creator = creator;
            this.createTime = LoginHandlers.now();
        }

        boolean allIn() {
            return !members.containsValue(0);
        }

        /** A conference's record (0x852): everyone invited, when each came in, the seconds each was in, its end. */
        final List<Integer> invited = new ArrayList<>();
        final Map<Integer, Integer> inSince = new LinkedHashMap<>();
        final Map<Integer, Integer> seconds = new LinkedHashMap<>();
        int end;

        void left(int uid) {
            Integer since = inSince.remove(uid);
            if (since != null) {
                seconds.merge(uid, LoginHandlers.now() - since, Integer::sum);
            }
        }
    }

    private final StandInServer server;
    private final Map<Integer, Call> calls = new LinkedHashMap<>();
    /** Every conference opened, kept for its members' conference records (0x852). */
    private final List<Call> conferences = new ArrayList<>();
    private int nextId = 100;

    CallHandlers(StandInServer server) {
        this.server = server;
        server.register(SINGLE, this::single);
        server.register(CONFERENCE, this::conference);
        server.register(RECORD, this::record);
        server.register(CONF_RECORDS, this::confRecords);
        server.register(VIDEO_CREATE, this::videoCreate);
        server.register(VIDEO_JOIN, this::videoJoin);
        server.register(VIDEO_REJECT, (s, r) -> videoEnd(s, r, VIDEO_REJECT, 2));
        server.register(VIDEO_DELETE, (s, r) -> videoEnd(s, r, VIDEO_DELETE, 0));
    }

    // ------------------------------------------------------------------ one-to-one voice (0x850)

    private void single(Session s, Frame r) throws IOException {
        if (s.account == null) {
            return;
        }
        int me = s.account.uid;
        int sub = r.readByte();
        switch (sub) {
            case 1: {
                int flag = r.readShort();
                int peer = r.readInt();
                r.readInt();
                r.readInt();
                r.readUtf8();
                int result = callOf(me, -1) != null ? RESULT_BUSY : refusal(me, peer);
                Call call = result == 0 ? open(s, 0, me, peer) : null;
                s.send(SINGLE, new Frame().writeByte(1).writeInt(flag).writeByte(result).writeInt(call == null ? 0 : call.id));
                if (call != null) {
                    sendTo(peer, SINGLE, new Frame().writeByte(2).writeInt(call.id).writeInt(me));
                }
                server.log("voice call " + (call == null ? "refused (" + result + ")" : call.id) + ": " + me + " -> " + peer);
                break;
            }
            case 5: {
                int channel = r.readInt();
                int state = r.readByte();
                Call call = find(channel, 0);
                if (state == 1) {
                    if (call == null || !call.members.containsKey(me)) {
                        s.send(SINGLE, new Frame().writeByte(5).writeInt(channel).writeByte(1).writeByte(RESULT_FAIL));
                        return;
                    }
                    s.send(SINGLE, media(new Frame().writeByte(5).writeInt(channel).writeByte(1).writeByte(0), call, false)
                            .writeByte(1));
                    call.members.put(me, 1);
                    if (me != call.creator) {
                        Frame connected = new Frame().writeByte(6).writeInt(channel).writeInt(call.creator);
                        sendToMembers(call, -1, SINGLE, connected);
                    }
                } else if (call != null && (state == 2 || state == 3)) {
                    close(call);
                    sendToMembers(call, me, SINGLE, new Frame().writeByte(4).writeInt(channel).writeInt(call.creator)
                            .writeInt(me).writeByte(3));
                } else if (call != null && state == 4) {
                    close(call);
                    sendToMembers(call, me, SINGLE, new Frame().writeByte(5).writeInt(channel).writeByte(4).writeByte(0));
                }
                break;
            }
            case 9: {
                int channel = r.readInt();
                s.send(SINGLE, new Frame().writeByte(9).writeInt(channel).writeByte(find(channel, 0) == null ? 1 : 0));
                break;
            }
            case 10: {
                r.readInt();
                int phoneState = r.readByte();
                Call call = callOf(me, 0);
                if (call != null) {
                    sendToMembers(call, me, SINGLE, new Frame().writeByte(10).writeInt(me).writeByte(phoneState));
                }
                break;
            }
            default:
                break;
        }
    }

    // ------------------------------------------------------------------ conference (0x851)

    private void conference(Session s, Frame r) throws IOException {
        if (s.account == null) {
            return;
        }
        int me = s.account.uid;
        int sub = r.readByte();
        switch (sub) {
            case 1: {
                List<Integer> invited = new ArrayList<>();
                for (int i = r.readShort(); i > 0; i--) {
                    invited.add(r.readInt());
                }
                int clientFlag = r.readInt();
                Call call = null;
                int result = callOf(me, -1) != null ? RESULT_BUSY : RESULT_FAIL;
                if (result != RESULT_BUSY) {
                    for (int uid : invited) {
                        if (uid != me && refusal(me, uid) == 0) {
                            if (call == null) {
                                call = open(s, 1, me);
                            }
                            call.members.put(uid, 0);
                            call.invited.add(uid);
                        }
                    }
                }
                s.send(CONFERENCE, new Frame().writeByte(1).writeInt(clientFlag).writeByte(call == null ? result : 0)
                        .writeInt(call == null ? 0 : call.id).writeInt(call == null ? 0 : call.createTime));
                if (call != null) {
                    ring(call, new ArrayList<>(call.members.keySet()), me);
                }
                break;
            }
            case 4: {
                Call call = find(r.readInt(), 1);
                if (call == null || !call.members.containsKey(me)) {
                    s.send(CONFERENCE, new Frame().writeByte(4).writeInt(call == null ? 0 : call.id).writeByte(RESULT_FAIL));
                    return;
                }
                // the first member in besides its creator: the conference begins for the creator, who waits for it
                boolean begins = me != call.creator && call.members.containsKey(call.creator)
                        && call.members.entrySet().stream().noneMatch(m -> m.getKey() != call.creator && m.getValue() == 1);
                call.members.put(me, 1);
                call.inSince.put(me, LoginHandlers.now());
                s.send(CONFERENCE, media(new Frame().writeByte(4).writeInt(call.id).writeByte(0), call, true));
                if (begins) {
                    sendSession(call);
                }
                sendStates(call);
                break;
            }
            case 8: {
                Call call = find(r.readInt(), 1);
                int opt = r.readByte();
                List<Integer> uids = new ArrayList<>();
                for (int i = r.readInt(); i > 0; i--) {
                    uids.add(r.readInt());
                }
                if (call == null) {
                    s.send(CONFERENCE, new Frame().writeByte(8).writeByte(RESULT_FAIL));
                    return;
                }
                List<Integer> changed = new ArrayList<>();
                for (int uid : uids) {
                    if (opt == 1 && call.members.remove(uid) != null) {
                        call.left(uid);
                        changed.add(uid);
                    } else if (opt != 1 && !call.members.containsKey(uid) && refusal(me, uid) == 0) {
                        call.members.put(uid, 0);
                        call.invited.add(uid);
                        changed.add(uid);
                    }
                }
                s.send(CONFERENCE, new Frame().writeByte(8).writeByte(0));
                Frame change = new Frame().writeByte(9).writeInt(call.id).writeInt(me).writeByte(opt).writeInt(changed.size());
                for (int uid : changed) {
                    change.writeInt(uid);
                }
                sendToMembers(call, -1, CONFERENCE, change);
                if (opt == 1) {
                    endIfAlone(call);
                } else {
                    ring(call, changed, me);
                }
                break;
            }
            case 3: {
                Call call = find(r.readInt(), 1);
                if (call != null && call.members.remove(me) != null) {
                    call.left(me);
                    sendStates(call);
                    endIfAlone(call);
                }
                break;
            }
            case 5: {
                Call call = find(r.readInt(), 1);
                if (call == null) {
                    return;
                }
                close(call);
                s.send(CONFERENCE, new Frame().writeByte(5).writeInt(call.id).writeByte(0));
                sendToMembers(call, me, CONFERENCE, new Frame().writeByte(3).writeInt(call.id));
                break;
            }
            default:
                break;
        }
    }

    /** Sub 2 to each of uids: the channel, its creator, who invites, and every member's state. */
    private void ring(Call call, List<Integer> uids, int inviter) throws IOException {
        Frame invite = new Frame().writeByte(2).writeInt(call.id).writeInt(call.createTime).writeInt(call.creator)
                .writeInt(inviter).writeInt(call.members.size());
        for (Map.Entry<Integer, Integer> m : call.members.entrySet()) {
            invite.writeInt(m.getKey()).writeByte(m.getValue());
        }
        for (int uid : uids) {
            if (uid != inviter) {
                sendTo(uid, CONFERENCE, invite);
            }
        }
    }

    /**
     * Sub 10 to the creator's connection: the conference's session (key, id and start time as the join answer gives them,
     * but the media servers' addresses as UTF-8) and every member's state; the creator's app starts the call with it and
     * sends sub 10 back (nothing to answer).
     */
    private void sendSession(Call call) throws IOException {
        Frame session = new Frame().writeByte(10).writeInt(call.id).writeGbk("call-" + call.id).writeInt(call.id)
                .writeInt(call.createTime).writeShort(1).writeUtf8("127.0.0.1").writeShort(0).writeShort(MEDIA_PORT)
                .writeInt(call.members.size());
        for (Map.Entry<Integer, Integer> m : call.members.entrySet()) {
            session.writeInt(m.getKey()).writeByte(m.getValue());
        }
        call.creatorSession.send(CONFERENCE, session);
    }

    /** Sub 7 to every member: who is in the conference (1) and who is still rung (0). */
    private void sendStates(Call call) throws IOException {
        Frame states = new Frame().writeByte(7).writeInt(call.id).writeInt(call.members.size());
        for (Map.Entry<Integer, Integer> m : call.members.entrySet()) {
            states.writeInt(m.getKey()).writeByte(m.getValue());
        }
        sendToMembers(call, -1, CONFERENCE, states);
    }

    /** A conference with one member left is over for that member (sub 3). */
    private void endIfAlone(Call call) throws IOException {
        if (call.members.size() < 2) {
            close(call);
            sendToMembers(call, -1, CONFERENCE, new Frame().writeByte(3).writeInt(call.id));
        }
    }

    // ------------------------------------------------------------------ recording (2131)

    private void record(Session s, Frame r) throws IOException {
        if (s.account == null || r.readByte() != 0) {
            return;
        }
        int kind = r.readByte();
        int channel = r.readInt();
        Call call = find(channel, kind);
        boolean allowed = call != null && call.members.containsKey(s.account.uid);
        s.send(RECORD, new Frame().writeByte(0).writeByte(kind).writeInt(channel).writeUtf8(allowed
                ? "{\"result\":0}" : "{\"result\":1,\"desc\":\"no such call\"}"));
    }

    // ------------------------------------------------------------------ video (2165..2172)

    private void videoCreate(Session s, Frame r) throws IOException {
        if (s.account == null) {
            return;
        }
        int me = s.account.uid;
        int peer = r.readInt();
        int result = callOf(me, -1) != null ? RESULT_BUSY : refusal(me, peer);
        Call call = result == 0 ? open(s, 2, me, peer) : null;
        s.send(VIDEO_CREATE, new Frame().writeByte(result).writeUtf8(result == 0 ? "" : "call failed")
                .writeInt(call == null ? 0 : call.id).writeInt(peer).writeByte(0));
        if (call != null) {
            sendTo(peer, VIDEO_INVITE, new Frame().writeInt(call.id).writeInt(me).writeInt(me));
        }
        server.log("video call " + (call == null ? "refused (" + result + ")" : call.id) + ": " + me + " -> " + peer);
    }

    private void videoJoin(Session s, Frame r) throws IOException {
        if (s.account == null) {
            return;
        }
        Call call = find(r.readInt(), 2);
        boolean member = call != null && call.members.containsKey(s.account.uid);
        s.send(VIDEO_JOIN, new Frame().writeByte(member ? 0 : RESULT_FAIL).writeUtf8(member ? "" : "no such room")
                .writeInt(call == null ? 0 : call.id));
        if (!member) {
            return;
        }
        call.members.put(s.account.uid, 1);
        if (call.allIn()) {
            Frame start = new Frame().writeInt(call.id).writeUtf8("127.0.0.1").writeShort(MEDIA_PORT);
            media(start.writeInt(call.id), call, false).writeByte(0).writeByte(1);
            sendToMembers(call, -1, VIDEO_START, start);
        }
    }

    /** Reject (reason 2) or delete: the one who was still rung cancels (1), otherwise it is a hang-up (3). */
    private void videoEnd(Session s, Frame r, int cmd, int reason) throws IOException {
        if (s.account == null) {
            return;
        }
        int me = s.account.uid;
        Call call = find(r.readInt(), 2);
        s.send(cmd, new Frame().writeByte(call == null ? RESULT_FAIL : 0).writeUtf8("").writeInt(call == null ? 0 : call.id));
        if (call == null) {
            return;
        }
        if (reason == 0) {
            reason = call.allIn() ? 3 : 1;
        }
        close(call);
        sendToMembers(call, me, VIDEO_DELETE_NOTIFY, new Frame().writeInt(call.id).writeInt(me).writeByte(reason));
    }

    // ------------------------------------------------------------------ calls and sessions

    /** 0 when me may ring peer; else the result the caller is shown (peer unknown or away, or in a call). */
    private int refusal(int me, int peer) {
        if (peer == me || server.accounts().byUid(peer) == null || sessionsOf(peer).isEmpty()) {
            return RESULT_FAIL;
        }
        return callOf(peer, -1) != null ? RESULT_BUSY : 0;
    }

    private synchronized Call open(Session from, int kind, int creator, int... others) {
        Call call = new Call(nextId++, kind, creator);
        call.creatorSession = from;
        call.members.put(creator, kind == 1 ? 1 : 0);
        for (int uid : others) {
            call.members.put(uid, 0);
        }
        calls.put(call.id, call);
        if (kind == 1) {
            call.invited.add(creator);
            call.inSince.put(creator, call.createTime);
            conferences.add(call);
        }
        return call;
    }

    private synchronized void close(Call call) {
        calls.remove(call.id);
        for (Integer uid : new ArrayList<>(call.inSince.keySet())) {
            call.left(uid);
        }
        call.end = LoginHandlers.now();
    }

    // ------------------------------------------------------------------ conference records (0x852)

    /**
     * The conference records of the asker (ChatSessionProtocol): sub 0 the unread records (none kept
     * here), sub 1 a page of the conferences the asker was invited to that began before the given
     * time, newest first (id, start, creator, the asker's state: 1 still in, 3 was in (with the
     * seconds), 5 never came in), sub 2 the members of the asked conferences (each one's state,
     * 2 still in, and time in, in milliseconds) with the conference's length (milliseconds).
     */
    private void confRecords(Session s, Frame r) throws IOException {
        if (s.account == null) {
            return;
        }
        int me = s.account.uid;
        int sub = r.readByte();
        int now = LoginHandlers.now();
        if (sub == 0) {
            s.send(CONF_RECORDS, new Frame().writeByte(0).writeByte(0).writeShort(0));
        } else if (sub == 1) {
            int before = r.readInt();
            r.readByte();
            int size = r.readByte();
            List<Call> page = new ArrayList<>();
            synchronized (this) {
                for (int i = conferences.size() - 1; i >= 0 && page.size() < size; i--) {
                    Call c = conferences.get(i);
                    if (c.invited.contains(me) && c.createTime <= before) {
                        page.add(c);
                    }
                }
            }
            Frame f = new Frame().writeByte(1).writeByte(0).writeByte(page.size());
            for (Call c : page) {
                boolean running = calls.containsKey(c.id);
                int in = secondsIn(c, me, now);
                int state = running && c.inSince.containsKey(me) ? 1 : c.seconds.containsKey(me) || c.inSince.containsKey(me) ? 3 : 5;
                f.writeInt(c.id).writeInt(0).writeInt(0).writeInt(0).writeInt(c.createTime).writeInt(c.creator)
                        .writeShort(0).writeByte(state).writeInt(in).writeByte(1);
            }
            s.send(CONF_RECORDS, f);
        } else if (sub == 2) {
            r.readByte();
            List<Call> asked = new ArrayList<>();
            while (r.remaining() >= 4) {
                int id = r.readInt();
                synchronized (this) {
                    for (Call c : conferences) {
                        if (c.id == id && c.invited.contains(me)) {
                            asked.add(c);
                        }
                    }
                }
            }
            Frame f = new Frame().writeByte(2).writeByte(0).writeByte(asked.size());
            for (Call c : asked) {
                f.writeInt(c.id).writeByte(1).writeInt(((c.end > 0 ? c.end : now) - c.createTime) * 1000).writeShort(c.invited.size());
                for (int uid : c.invited) {
                    f.writeInt(uid).writeByte(calls.containsKey(c.id) && c.inSince.containsKey(uid) ? 2 : 0).writeInt(secondsIn(c, uid, now) * 1000);
                }
            }
            s.send(CONF_RECORDS, f);
        }
    }

    /** The seconds uid was in the conference (up to now while in). */
    private synchronized int secondsIn(Call c, int uid, int now) {
        Integer since = c.inSince.get(uid);
        return c.seconds.getOrDefault(uid, 0) + (since == null ? 0 : (c.end > 0 ? c.end : now) - since);
    }

    private synchronized Call find(int id, int kind) {
        Call call = calls.get(id);
        return call != null && call.kind == kind ? call : null;
    }

    /**
     * The call uid is member of (of the given kind, or any with -1). A call is over when a member went
     * offline, or its creator's connection closed or gave way to a newer login of the creator.
     */
    private synchronized Call callOf(int uid, int kind) {
        calls.values().removeIf(call -> call.members.keySet().stream().anyMatch(m -> sessionsOf(m).isEmpty())
                || !sessionsOf(call.creator).isEmpty() && sessionsOf(call.creator).get(sessionsOf(call.creator).size() - 1) != call.creatorSession);
        for (Call call : calls.values()) {
            if ((kind == -1 || call.kind == kind) && call.members.containsKey(uid)) {
                return call;
            }
        }
        return null;
    }

    /**
     * The media part of a join answer: session key, server id and start time, then the media
     * servers (one, on loopback); the conference's join answer writes its strings as GBK.
     */
    private static Frame media(Frame f, Call call, boolean gbk) {
        String key = "call-" + call.id;
        (gbk ? f.writeGbk(key) : f.writeUtf8(key)).writeInt(call.id).writeInt(call.createTime).writeShort(1);
        return (gbk ? f.writeGbk("127.0.0.1") : f.writeUtf8("127.0.0.1")).writeShort(0).writeShort(MEDIA_PORT);
    }

    private List<Session> sessionsOf(int uid) {
        List<Session> found = new ArrayList<>();
        for (Session to : server.sessions()) {
            if (to.loggedIn && to.account != null && to.account.uid == uid) {
                found.add(to);
            }
        }
        return found;
    }

    private void sendTo(int uid, int cmd, Frame f) throws IOException {
        for (Session to : sessionsOf(uid)) {
            to.send(cmd, f);
        }
    }

    /** To every member of the call but except (-1: all). */
    private void sendToMembers(Call call, int except, int cmd, Frame f) throws IOException {
        for (int uid : new ArrayList<>(call.members.keySet())) {
            if (uid != except) {
                sendTo(uid, cmd, f);
            }
        }
    }
}
