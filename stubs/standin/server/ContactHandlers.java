package standin.server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in server: finding people and friend requests, answered from what the clients sent
 * before (requests and friendships are kept in memory, people come from the accounts file). Each
 * handler reads the request as the app's protocol writes it and answers in the layout the protocol
 * reads: 1105 find (7 by text, 1 one person's verify mode, 8 a digit id's uid), 1840 the request
 * (2 send, 1 accept, 3 refuse), 2113 the requests (1 to me, 2 mine, 4 one's detail), and 1848 the
 * friend list, pushed after login and to both sides when a request is accepted.
 */
final class ContactHandlers {
    static final int FIND = 1105;
    static final int VERIFY = 1840;
    static final int REQUESTS = 2113;
    static final int FRIEND_DETAILS = 1858;
    static final int FRIEND_LIST = 1848;
    /** 1150 sub 9: one person's data; 1130: the people recommended to the asker. */
    static final int PERSON = 1150;
    static final int RECOMMEND = 1130;
    /** A single-chat notice (1057 sub 24) from the friend-verify assistant (uid 9). */
    static final int NOTICE = 1057;
    static final int VERIFY_ASSISTANT = 9;
    /** The one friend group each account has: its id, and status 1 (the list people are added to). */
    static final int FRIEND_GROUP = 1001;
    /** A request's state as the apply list sends it: 2 waiting, 0 accepted, 1 refused. */
    static final int WAITING = 2;
    static final int ACCEPTED = 0;
    static final int REFUSED = 1;

    static final class Request {
        final int id;
        final int from;
        final int to;
        String message;
        int time;
        int state = WAITING;

        Request(int id, int from, int to, String message, int time) {
            this.id = id;
            this.from = from;
            this.to = to;
            this.message = message;
            this.time = time;
        }
    }

    private final StandInServer server;
    private final Map<Integer, Request> requests = new LinkedHashMap<>();
    private final Map<Integer, Set<Integer>> friends = new LinkedHashMap<>();
    private int nextRequestId = 1;

    ContactHandlers(StandInServer server) {
        this.server = server;
        server.register(FIND, this::find);
        server.register(VERIFY, this::verify);
        server.register(REQUESTS, this::requests);
        server.register(PERSON, this::person);
        server.register(RECOMMEND, this::recommend);
    }

    private static int uid(Session s) {
        return s.account == null ? 0 : s.account.uid;
    }

    private synchronized Set<Integer> friendsOf(int uid) {
        return friends.computeIfAbsent(uid, k -> new LinkedHashSet<>());
    }

    synchronized boolean areFriends(int a, int b) {
        return friendsOf(a).contains(b);
    }

    private static Frame person(Frame f, Accounts.Account a) {
        // uid, name, digit id, the two avatar bytes, gbk, a byte, then the verify mode (1: ask first)
        return f.writeInt(a.uid).writeGbk(a.displayName).writeUtf8(a.digitId).writeByte(1).writeByte(1)
                .writeGbk("").writeByte(0).writeByte(1);
    }

    /** Request: u8 sub, then per sub a utf8 text (7 and 1 search and look up, 8 a digit id). */
    private void find(Session s, Frame r) throws IOException {
        int sub = r.readByte();
        switch (sub) {
            case 7: {
                String key = r.readUtf8().trim();
                List<Accounts.Account> found = new ArrayList<>();
                for (Accounts.Account a : server.accounts().all()) {
                    if (!key.isEmpty() && (a.name.equals(key) || a.digitId.equals(key) || a.phone.equals(key)
                            || a.displayName.toLowerCase().contains(key.toLowerCase()))) {
                        found.add(a);
                    }
                }
                Frame reply = new Frame().writeByte(7).writeByte(0).writeShort(0).writeShort(found.size());
                for (Accounts.Account a : found) {
                    person(reply, a);
                }
                server.log("find \"" + key + "\": " + found.size() + " people");
                s.send(FIND, reply.writeByte(0));
                break;
            }
            case 1: {
                String key = r.readUtf8();
                Accounts.Account a = lookUp(key);
                s.send(FIND, a == null ? new Frame().writeByte(1).writeByte(1) : person(new Frame().writeByte(1).writeByte(0), a));
                break;
            }
            case 8: {
                String digitId = r.readUtf8();
                Accounts.Account a = lookUp(digitId);
                Frame reply = new Frame().writeByte(8).writeUtf8(digitId).writeByte(a == null ? 1 : 0);
                s.send(FIND, a == null ? reply : reply.writeInt(a.uid));
                break;
            }
            default:
                server.log("find: no answer for sub-command " + sub);
        }
    }

    /** By digit id, account name, phone or uid. */
    private Accounts.Account lookUp(String key) {
        Accounts.Account a = server.accounts().find(key);
        if (a == null && key.matches("\\d+")) {
            a = server.accounts().byUid(Integer.parseInt(key));
        }
        return a;
    }

    /**
     * 2: i32 (0), i32 uid, utf8 words; answer i32 request, i32 uid, u8 result (0 sent, 3 failed),
     * utf8 words. 1: i32 the asker's uid, u8 type, with type 2 i32 group and i32 request; answer
     * i32 uid, u8 1 (accepted), then the new friend's remark, name, an int, a byte, avatar bytes,
     * signature, name and two texts. 3: i32 request, i32 uid; answer i32 request, i32 uid, u8 0.
     */
    private void verify(Session s, Frame r) throws IOException {
        int sub = r.readByte();
        int me = uid(s);
        switch (sub) {
            case 2: {
                r.readInt();
                int to = r.readInt();
                String words = r.readUtf8();
                Request q = send(me, to, words);
                notice(q);
                s.send(VERIFY, new Frame().writeByte(2).writeInt(q == null ? 0 : q.id).writeInt(to)
                        .writeByte(q == null ? 3 : 0).writeUtf8(words));
                break;
            }
            case 1: {
                int from = r.readInt();
                int type = r.readByte();
                int requestId = 0;
                if (type == 2) {
                    r.readInt();
                    requestId = r.readInt();
                }
                Request q = decide(me, from, requestId, ACCEPTED);
                Accounts.Account a = server.accounts().byUid(from);
                if (q == null || a == null) {
                    s.send(VERIFY, new Frame().writeByte(1).writeInt(from).writeByte(3).writeUtf8("").writeUtf8("")
                            .writeInt(0).writeByte(0).writeByte(1).writeByte(1).writeUtf8("").writeUtf8("").writeUtf8("").writeUtf8(""));
                    break;
                }
                s.send(VERIFY, new Frame().writeByte(1).writeInt(from).writeByte(1).writeUtf8("").writeUtf8(a.displayName)
                        .writeInt(0).writeByte(0).writeByte(1).writeByte(1).writeUtf8("").writeUtf8(a.displayName)
                        .writeUtf8("").writeUtf8(""));
                for (Session other : server.sessions()) {
                    if (other.loggedIn && (uid(other) == me || uid(other) == from)) {
                        pushFriendList(other);
                    }
                }
                break;
            }
            case 3: {
                int requestId = r.readInt();
                int from = r.readInt();
                Request q = decide(me, from, requestId, REFUSED);
                s.send(VERIFY, new Frame().writeByte(3).writeInt(requestId).writeInt(from).writeByte(q == null ? 1 : 0));
                break;
            }
            default:
                server.log("friend request: no answer for sub-command " + sub);
        }
    }

    /** A new request, or the words of the one still waiting; null for oneself, a stranger or a friend. */
    private synchronized Request send(int from, int to, String words) {
        if (from == to || server.accounts().byUid(to) == null || friendsOf(from).contains(to)) {
            return null;
        }
        for (Request q : requests.values()) {
            if (q.from == from && q.to == to && q.state == WAITING) {
                q.message = words;
                q.time = LoginHandlers.now();
                return q;
            }
        }
        Request q = new Request(nextRequestId++, from, to, words, LoginHandlers.now());
        requests.put(q.id, q);
        server.log("uid " + from + " asks uid " + to + " to be friends: " + words);
        return q;
    }

    /** The waiting request from `from` to `me` (by id when given) takes the state; accepting makes them friends. */
    private synchronized Request decide(int me, int from, int requestId, int state) {
        Request q = requestId != 0 ? requests.get(requestId) : null;
        if (q == null) {
            for (Request each : requests.values()) {
                if (each.from == from && each.to == me && each.state == WAITING) {
                    q = each;
                }
            }
        }
        if (q == null || q.to != me || q.from != from || q.state != WAITING) {
            return null;
        }
        q.state = state;
        if (state == ACCEPTED) {
            friendsOf(me).add(from);
            friendsOf(from).add(me);
        }
        server.log("request " + q.id + (state == ACCEPTED ? " accepted" : " refused") + " by uid " + me);
        return q;
    }

    /**
     * 1: i32 time (0: from the newest), u16 page size, u8; the requests to the asker, newest first.
     * 2: i32 time, u16 page size; the asker's own. 4: i32 request; the friends the two share and
     * the request's words (Base64 of UTF-8).
     */
    private void requests(Session s, Frame r) throws IOException {
        int sub = r.readByte();
        int me = uid(s);
        switch (sub) {
            case 1:
            case 2: {
                int before = r.readInt();
                int size = Math.max(r.readShort(), 1);
                List<Request> page = page(me, sub == 1, before, size);
                Frame reply = new Frame().writeByte(sub).writeShort(page.size());
                for (Request q : page) {
                    Accounts.Account other = server.accounts().byUid(sub == 1 ? q.from : q.to);
                    if (sub == 1) {
                        reply.writeInt(q.id).writeInt(q.from).writeInt(q.from).writeUtf8(other.digitId)
                                .writeGbk(other.displayName).writeByte(1).writeByte(1).writeUtf8("")
                                .writeInt(q.time).writeUtf8(q.message).writeInt(q.time).writeByte(q.state);
                    } else {
                        reply.writeInt(q.id).writeInt(q.to).writeUtf8(other.digitId).writeUtf8(other.displayName)
                                .writeByte(1).writeByte(1).writeUtf8("").writeUtf8(q.message).writeInt(q.time)
                                .writeByte(q.state);
                    }
                }
                s.send(REQUESTS, reply);
                break;
            }
            case 4: {
                Request q;
                List<Integer> shared = new ArrayList<>();
                synchronized (this) {
                    q = requests.get(r.readInt());
                    if (q != null) {
                        shared.addAll(friendsOf(q.from));
                        shared.retainAll(friendsOf(q.to));
                    }
                }
                Frame reply = new Frame().writeByte(4).writeInt(shared.size()).writeByte(shared.size());
                for (int id : shared) {
                    reply.writeInt(id).writeUtf8(server.accounts().byUid(id).displayName);
                }
                String words = q == null ? "" : q.message;
                s.send(REQUESTS, reply.writeByte(0)
                        .writeUtf8(Base64.getEncoder().encodeToString(words.getBytes(StandardCharsets.UTF_8))));
                break;
            }
            default:
                server.log("friend requests: no answer for sub-command " + sub);
        }
    }

    private synchronized List<Request> page(int me, boolean toMe, int before, int size) {
        List<Request> all = new ArrayList<>(requests.values());
        List<Request> page = new ArrayList<>();
        for (int i = all.size() - 1; i >= 0 && page.size() < size; i--) {
            Request q = all.get(i);
            if ((toMe ? q.to : q.from) == me && (before == 0 || q.time < before)) {
                page.add(q);
            }
        }
        return page;
    }

    /** The account `from` asks `to` to be friends, as its client's request 1840 sub 2 does. */
    void ask(Accounts.Account from, Accounts.Account to, String words) throws IOException {
        notice(send(from.uid, to.uid, words));
    }

    /** The receiver of a request, when logged in, gets the verify assistant's notice (sub 24). */
    private void notice(Request q) throws IOException {
        if (q == null) {
            return;
        }
        String text = server.accounts().byUid(q.from).displayName + ": " + q.message;
        String json = "[" + quote(text) + ",0,0," + text.getBytes(StandardCharsets.UTF_8).length + "]";
        for (Session other : server.sessions()) {
            if (other.loggedIn && uid(other) == q.to) {
                other.send(NOTICE, new Frame().writeByte(24).writeInt(VERIFY_ASSISTANT).writeUtf8(json).writeByte(0)
                        .writeShort(0).writeInt(q.time).writeInt(q.id));
            }
        }
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /**
     * 1150 sub 9, param 1 when asked again: i32 uid. Answer (same param): i32 uid, u8 0, u8, remark,
     * name, picture, two avatar bytes, signature (the one its owner set), u8, thumb, u8 no items,
     * three texts, u8 chat flag, u8 1 for a service account (FriendEntry.isFriend, as
     * SearchMembersPacket reads it; the accounts here are people: 0). An unknown uid gets result 1.
     */
    private void person(Session s, Frame r) throws IOException {
        int sub = r.readByte();
        if (sub != 9) {
            server.log("person: no answer for sub-command " + sub);
            return;
        }
        int uid = r.readInt();
        Accounts.Account a = server.accounts().byUid(uid);
        Frame reply = new Frame().writeByte(9).writeInt(uid).writeByte(a == null ? 1 : 0);
        if (a != null) {
            reply.writeByte(0).writeUtf8("").writeUtf8(a.displayName).writeUtf8("").writeByte(1).writeByte(1)
                    .writeUtf8(server.settings().profile(a).signature).writeByte(0).writeUtf8("").writeByte(0)
                    .writeUtf8("").writeUtf8("").writeUtf8("").writeByte(0).writeByte(0);
        }
        s.send(PERSON, r.param, reply);
    }

    /** 1130: u8 0, u16 count, the uids: the friends of the asker's friends who are not yet its friends. */
    private void recommend(Session s, Frame r) throws IOException {
        int me = uid(s);
        Set<Integer> found = new LinkedHashSet<>();
        synchronized (this) {
            for (int friend : friendsOf(me)) {
                found.addAll(friendsOf(friend));
            }
            found.removeAll(friendsOf(me));
        }
        found.remove(me);
        Frame reply = new Frame().writeByte(0).writeShort(found.size());
        for (int id : found) {
            reply.writeInt(id);
        }
        s.send(RECOMMEND, reply);
    }

    /** `from` asks `to` (on another device) and `to` accepts: they are friends, as after a request and its acceptance. */
    void befriend(int from, int to) {
        send(from, to, "");
        decide(to, from, 0, ACCEPTED);
    }

    /** The requests kept, oldest first: "from uid>to uid:words". */
    synchronized List<String> requestLines() {
        List<String> lines = new ArrayList<>();
        for (Request q : requests.values()) {
            lines.add(q.from + ">" + q.to + ":" + q.message);
        }
        return lines;
    }

    /** 1848: the groups (sub 1), each group's members (sub 2), then the end (sub 15). */
    void pushFriendList(Session s) throws IOException {
        List<Integer> members;
        synchronized (this) {
            members = new ArrayList<>(friendsOf(uid(s)));
        }
        s.send(FRIEND_LIST, new Frame().writeByte(1).writeShort(1).writeInt(FRIEND_GROUP).writeUtf8("My friends")
                .writeByte(1).writeInt(0));
        Frame group = new Frame().writeByte(2).writeInt(FRIEND_GROUP).writeShort(members.size());
        for (int id : members) {
            group.writeInt(id).writeByte(0);
        }
        s.send(FRIEND_LIST, group);
        s.send(FRIEND_LIST, new Frame().writeByte(15));
        // 1858 (FriendQueryProtocol): the friends' details, sub 2: u16 count, each i32 uid, name,
        // two avatar bytes, remark (none kept), u8 sex; then sub 3, the end
        Frame details = new Frame().writeByte(2).writeShort(members.size());
        for (int id : members) {
            Accounts.Account a = server.accounts().byUid(id);
            details.writeInt(id).writeUtf8(a == null ? "" : a.displayName).writeByte(1).writeByte(1).writeUtf8("").writeByte(0);
        }
        s.send(FRIEND_DETAILS, details);
        s.send(FRIEND_DETAILS, new Frame().writeByte(3));
    }
}
