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
 * (2 send, 1 accept, 3 refuse), 2113 the requests (1 to me, 2 mine, 4 one's detail), 1848 the
 * friend list, pushed after login and to both sides when a request is accepted, and 1858 the
 * details (names) of the friends made since a time.
 */
final class ContactHandlers {
    static final int FIND = 1105;
    static final int VERIFY = 1840;
    static final int REQUESTS = 2113;
    static final int FRIEND_LIST = 1848;
    /** 1858 sub 2: the details (names) of the friends made since a time. */
    static final int FRIEND_DETAILS = 1858;
    /** 1108: the friend groups' management: 1 makes a group, 3 moves a friend to one, 6 and 7 put a friend on the black list and take him off. */
    static final int MANAGE_FRIENDS = 1108;
    /** 1150 sub 9: one person's data; 1130: the people recommended to the asker. */
    static final int PERSON = 1150;
    static final int RECOMMEND = 1130;
    /** A single-chat notice (1057 sub 24) from the friend-verify assistant (uid 9). */
    static final int NOTICE = 1057;
    /** 1126: the close friends (0 their count, 1 the list, 2 add, 3 remove). */
    static final int CLOSE_FRIENDS = 1126;
    static final int VERIFY_ASSISTANT = 9;
    /** The service account of level 1 (the customer service, FriendInfoProtocol's key 1: SettingBg.sendCount). */
    static final int CUSTOMER_SERVICE = 10;
    /** The services group every account has (status 4, where FriendInfoProtocol sub 3 puts the service accounts). */
    static final int SERVICES_GROUP = 1000;

    /** The name of a service account whose notices the stand-in sends (as 1150 sub 9 gives it), or null. */
    static String serviceAccount(int uid) {
        switch (uid) {
            case VERIFY_ASSISTANT: return "Friend verification";
            case GroupHandlers.VERIFY_ASSISTANT: return "Group verification";
            case GroupHandlers.INVITE_ASSISTANT: return "Group invitations";
            case CUSTOMER_SERVICE: return "Customer service";
            default: return null;
        }
    }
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
        /** Whether its receiver's device got the verify assistant's notice (he was logged in, or logged in since). */
        boolean noticed;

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
    /** When each friendship was made ("low uid>high uid" to the time). */
    private final Map<String, Integer> friendSince = new LinkedHashMap<>();
    /** Each account's friend groups (id to name), and the group each of its friends is in ("owner>friend"). */
    private final Map<Integer, Map<Integer, String>> friendGroups = new LinkedHashMap<>();
    /** Each account's close friends (uids), in the order added. */
    private final Map<Integer, Set<Integer>> closeFriends = new LinkedHashMap<>();
    private final Map<String, Integer> groupOfFriend = new LinkedHashMap<>();
    private int nextGroupId = 2001;
    /** Each account's black list (uids). */
    private final Map<Integer, Set<Integer>> blackLists = new LinkedHashMap<>();
    private int nextRequestId = 1;

    ContactHandlers(StandInServer server) {
        this.server = server;
        server.register(FIND, this::find);
        server.register(CLOSE_FRIENDS, this::closeFriends);
        server.register(VERIFY, this::verify);
        server.register(REQUESTS, this::requests);
        server.register(PERSON, this::person);
        server.register(RECOMMEND, this::recommend);
        server.register(FRIEND_DETAILS, this::friendDetails);
        server.register(MANAGE_FRIENDS, this::manageFriends);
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
            case 2:
                server.groups().findNorGroup(s, r.readInt());
                break;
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
            friendSince.put(Math.min(me, from) + ">" + Math.max(me, from), LoginHandlers.now());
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

    /** The receiver of a request gets the verify assistant's notice (sub 24) when logged in, else at his next login. */
    private void notice(Request q) throws IOException {
        if (q == null) {
            return;
        }
        String text = server.accounts().byUid(q.from).displayName + ": " + q.message;
        String json = noticeJson(text);
        for (Session other : server.sessions()) {
            if (other.loggedIn && uid(other) == q.to) {
                other.send(NOTICE, new Frame().writeByte(24).writeInt(VERIFY_ASSISTANT).writeUtf8(json).writeByte(0)
                        .writeShort(0).writeInt(q.time).writeInt(q.id));
                q.noticed = true;
            }
        }
    }

    /** A session logged in: the notices of the requests still waiting that came to its account while it was offline. */
    void noticeWaiting(Session s) throws IOException {
        List<Request> unnoticed = new ArrayList<>();
        synchronized (this) {
            for (Request q : requests.values()) {
                if (q.to == uid(s) && q.state == WAITING && !q.noticed) {
                    unnoticed.add(q);
                }
            }
        }
        for (Request q : unnoticed) {
            notice(q);
        }
    }

    /** An assistant's notice text as its chat row reads it: the text, then its length in UTF-8 bytes. */
    static String noticeJson(String text) {
        return "[" + quote(text) + ",0,0," + text.getBytes(StandardCharsets.UTF_8).length + "]";
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /**
     * 1150 sub 9, param 1 when asked again: i32 uid. Answer (same param): i32 uid, u8 0, u8, the digit id
     * (the app keeps it as the person's remark, shown as his ID: kept, the person is not asked again),
     * name, picture, two avatar bytes, signature (the one its owner set), u8, thumb, u8 the enterprises he is in (per one: i32 id,
     * its name, i32 0, four texts, u16 1 attribute: the department he is in there, i32 id, its name),
     * three texts, u8 chat flag, u8 1 for a service account (FriendEntry.isFriend, as
     * SearchMembersPacket reads it; the accounts here are people: 0, the assistants 1). An unknown uid gets result 1.
     */
    private void person(Session s, Frame r) throws IOException {
        int sub = r.readByte();
        if (sub == 7) {
            strangers(s, r);
            return;
        }
        if (sub == 6) {
            people(s, r);
            return;
        }
        if (sub != 9) {
            server.log("person: no answer for sub-command " + sub);
            return;
        }
        int uid = r.readInt();
        Accounts.Account a = server.accounts().byUid(uid);
        String service = serviceAccount(uid);
        Frame reply = new Frame().writeByte(9).writeInt(uid).writeByte(a == null && service == null ? 1 : 0);
        if (service != null) {
            reply.writeByte(0).writeUtf8("").writeUtf8(service).writeUtf8("").writeByte(1).writeByte(1).writeUtf8("").writeByte(0)
                    .writeUtf8("").writeByte(0).writeUtf8("").writeUtf8("").writeUtf8("").writeByte(0).writeByte(1);
        } else if (a != null) {
            reply.writeByte(0).writeUtf8(a.digitId).writeUtf8(a.displayName).writeUtf8("").writeByte(1).writeByte(1)
                    .writeUtf8(server.settings().profile(a).signature).writeByte(0).writeUtf8("");
            List<EnterpriseHandlers.Enterprise> in = server.enterprises().enterprisesOf(uid);
            reply.writeByte(in.size());
            for (EnterpriseHandlers.Enterprise e : in) {
                EnterpriseHandlers.Department d = server.enterprises().department(e.departmentOf.getOrDefault(uid, EnterpriseHandlers.rootDepartment(e)));
                reply.writeInt(e.id).writeUtf8(e.name).writeInt(0).writeUtf8("").writeUtf8("").writeUtf8("").writeUtf8("").writeShort(1).writeInt(d.id).writeUtf8(d.name);
            }
            reply.writeUtf8("").writeUtf8("").writeUtf8("").writeByte(0).writeByte(0);
        }
        s.send(PERSON, r.param, reply);
    }

    /**
     * 1150 sub 6, people's details: u16 count, i32 uids. Answer: u8 6, u16 count, per account here
     * i32 uid, name, remark, two avatar bytes, signature, thumb.
     */
    private void people(Session s, Frame r) throws IOException {
        List<Accounts.Account> found = new ArrayList<>();
        for (int i = r.readShort(); i > 0; i--) {
            Accounts.Account a = server.accounts().byUid(r.readInt());
            if (a != null) {
                found.add(a);
            }
        }
        Frame reply = new Frame().writeByte(6).writeShort(found.size());
        for (Accounts.Account a : found) {
            reply.writeInt(a.uid).writeUtf8(a.displayName).writeUtf8("").writeByte(1).writeByte(1)
                    .writeUtf8(server.settings().profile(a).signature).writeUtf8("");
        }
        s.send(PERSON, r.param, reply);
    }

    /**
     * 1150 sub 7, the people of a group the asker doesn't know: u16 count, i32 uids. Answer: u8 7,
     * u16 count, per person i32 uid, u8 1 for an account here (0 for none); the app then shows the
     * group's members again.
     */
    private void strangers(Session s, Frame r) throws IOException {
        int count = r.readShort();
        Frame reply = new Frame().writeByte(7).writeShort(count);
        for (int i = 0; i < count; i++) {
            int uid = r.readInt();
            reply.writeInt(uid).writeByte(server.accounts().byUid(uid) == null ? 0 : 1);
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

    /**
     * 1848: the groups (sub 1; the services group last), each group's members (sub 2), the service accounts
     * (sub 3: i32 uid, i32 level, utf8 signature each), then the end (sub 15).
     */
    void pushFriendList(Session s) throws IOException {
        int me = uid(s);
        Map<Integer, String> groups;
        Map<Integer, List<Integer>> members = new LinkedHashMap<>();
        synchronized (this) {
            groups = new LinkedHashMap<>(groupsOf(me));
            for (int gid : groups.keySet()) {
                members.put(gid, new ArrayList<>());
            }
            for (int id : friendsOf(me)) {
                members.get(groupOf(me, id)).add(id);
            }
        }
        Frame list = new Frame().writeByte(1).writeShort(groups.size() + 1);
        for (Map.Entry<Integer, String> g : groups.entrySet()) {
            // the default group has status 1 (the list people are added to), the ones its owner made 0
            list.writeInt(g.getKey()).writeUtf8(g.getValue()).writeByte(g.getKey() == FRIEND_GROUP ? 1 : 0).writeInt(0);
        }
        s.send(FRIEND_LIST, list.writeInt(SERVICES_GROUP).writeUtf8("Services").writeByte(4).writeInt(0));
        for (Map.Entry<Integer, List<Integer>> g : members.entrySet()) {
            Frame group = new Frame().writeByte(2).writeInt(g.getKey()).writeShort(g.getValue().size());
            for (int id : g.getValue()) {
                group.writeInt(id).writeByte(0);
            }
            s.send(FRIEND_LIST, group);
        }
        s.send(FRIEND_LIST, new Frame().writeByte(2).writeInt(SERVICES_GROUP).writeShort(1).writeInt(CUSTOMER_SERVICE).writeByte(0));
        s.send(FRIEND_LIST, new Frame().writeByte(3).writeShort(1).writeInt(CUSTOMER_SERVICE).writeInt(1)
                .writeUtf8("Questions and feedback"));
        s.send(FRIEND_LIST, new Frame().writeByte(15));
    }

    /** The account's friend groups (id to name), the default one first. */
    private synchronized Map<Integer, String> groupsOf(int uid) {
        return friendGroups.computeIfAbsent(uid, k -> {
            Map<Integer, String> groups = new LinkedHashMap<>();
            groups.put(FRIEND_GROUP, "My friends");
            return groups;
        });
    }

    /** The group the account put a friend in (the default one until moved). */
    private synchronized int groupOf(int owner, int friend) {
        Integer gid = groupOfFriend.get(owner + ">" + friend);
        return gid == null || !groupsOf(owner).containsKey(gid) ? FRIEND_GROUP : gid;
    }

    /** The name of the group the account keeps the friend in. */
    synchronized String friendGroupName(int owner, int friend) {
        return groupsOf(owner).get(groupOf(owner, friend));
    }

    /**
     * 1858 sub 2: i32 time (0: all). Answer sub 2: u16 count, per friend made since the time i32 uid,
     * utf8 name, two avatar bytes, utf8 remark, u8 sex; then sub 3 (the end).
     */
    private void friendDetails(Session s, Frame r) throws IOException {
        int sub = r.readByte();
        if (sub != 2) {
            server.log("friend details: no answer for sub-command " + sub);
            return;
        }
        int since = r.readInt();
        int me = uid(s);
        List<Accounts.Account> changed = new ArrayList<>();
        synchronized (this) {
            for (int id : friendsOf(me)) {
                Integer made = friendSince.get(Math.min(me, id) + ">" + Math.max(me, id));
                if (since == 0 || made >= since) {
                    changed.add(server.accounts().byUid(id));
                }
            }
        }
        Frame reply = new Frame().writeByte(2).writeShort(changed.size());
        for (Accounts.Account a : changed) {
            reply.writeInt(a.uid).writeUtf8(a.displayName).writeByte(1).writeByte(1).writeUtf8("").writeByte(0);
        }
        s.send(FRIEND_DETAILS, reply);
        s.send(FRIEND_DETAILS, new Frame().writeByte(3));
    }

    /**
     * 1108 sub 1 (a new friend group): utf8 name; answer the sub, the name, u8 result (0 made, 1 a
     * blank name), i32 its id. Sub 3 (move a friend to a group): i32 uid, i32 group; answer the sub,
     * both, u8 result (0 moved, 1 not a friend or no such group), and the friend list again.
     * Sub 6 (add to the black list) and 7 (take off): i32 uid, i32 (0); answer the sub, i32 uid,
     * u8 result (0 done, 1 not a known account). Sub 10 (the groups' order): i16 count, (i32 group, i32 value) each;
     * answer the sub, u8 0 and the pairs.
     */
    private void manageFriends(Session s, Frame r) throws IOException {
        int sub = r.readByte();
        int me = uid(s);
        switch (sub) {
            case 1: {
                String name = r.readUtf8().trim();
                int gid = 0;
                if (!name.isEmpty()) {
                    synchronized (this) {
                        gid = nextGroupId++;
                        groupsOf(me).put(gid, name);
                    }
                    server.log("uid " + me + " makes friend group " + gid + " \"" + name + "\"");
                }
                Frame reply = new Frame().writeByte(1).writeUtf8(name).writeByte(gid == 0 ? 1 : 0);
                s.send(MANAGE_FRIENDS, gid == 0 ? reply : reply.writeInt(gid));
                break;
            }
            case 3: {
                int friend = r.readInt();
                int target = r.readInt();
                boolean moved;
                synchronized (this) {
                    moved = friendsOf(me).contains(friend) && groupsOf(me).containsKey(target);
                    if (moved) {
                        groupOfFriend.put(me + ">" + friend, target);
                    }
                }
                s.send(MANAGE_FRIENDS, new Frame().writeByte(3).writeInt(friend).writeInt(target).writeByte(moved ? 0 : 1));
                if (moved) {
                    server.log("uid " + me + " moves uid " + friend + " to friend group " + target);
                    pushFriendList(s);
                }
                break;
            }
            case 6:
            case 7: {
                int who = r.readInt();
                boolean known = server.accounts().byUid(who) != null && who != me;
                if (known) {
                    synchronized (this) {
                        Set<Integer> list = blackLists.computeIfAbsent(me, k -> new LinkedHashSet<>());
                        if (sub == 6) {
                            list.add(who);
                        } else {
                            list.remove(who);
                        }
                    }
                    server.log("uid " + me + (sub == 6 ? " puts uid " + who + " on" : " takes uid " + who + " off") + " the black list");
                }
                s.send(MANAGE_FRIENDS, new Frame().writeByte(sub).writeInt(who).writeByte(known ? 0 : 1));
                break;
            }
            case 10: {
                // i16 count, (i32 group, i32 order value) each: the groups named go after the others, by value
                int n = r.readShort();
                Map<Integer, Integer> order = new LinkedHashMap<>();
                for (int i = 0; i < n; i++) {
                    int gid = r.readInt();
                    order.put(gid, r.readInt());
                }
                synchronized (this) {
                    Map<Integer, String> groups = groupsOf(me);
                    Map<Integer, String> sorted = new LinkedHashMap<>();
                    for (Map.Entry<Integer, String> g : groups.entrySet()) {
                        if (!order.containsKey(g.getKey())) {
                            sorted.put(g.getKey(), g.getValue());
                        }
                    }
                    order.entrySet().stream().filter(e -> groups.containsKey(e.getKey())).sorted(Map.Entry.comparingByValue())
                            .forEach(e -> sorted.put(e.getKey(), groups.get(e.getKey())));
                    groups.clear();
                    groups.putAll(sorted);
                }
                server.log("uid " + me + " orders friend groups " + order);
                Frame reply = new Frame().writeByte(10).writeByte(0).writeShort(order.size());
                for (Map.Entry<Integer, Integer> e : order.entrySet()) {
                    reply.writeInt(e.getKey()).writeInt(e.getValue());
                }
                s.send(MANAGE_FRIENDS, reply);
                break;
            }
            default:
                server.log("friend groups: no answer for sub-command " + sub);
        }
    }

    /** The names of the account's friend groups, in its order. */
    synchronized List<String> friendGroupNames(int uid) {
        return new ArrayList<>(groupsOf(uid).values());
    }

    /**
     * 1126, u8 sub; each answer: the sub, u8 result (0), utf8 reason, then: 0 i16 count; 1 and 2 (add: utf8
     * {"uids":[...]}) i16 n, utf8 {"info":[[uid, digit id, name, icon index, icon url], ...]} (the list, or those
     * added); 3 (remove: i32 uid) i32 uid.
     */
    private void closeFriends(Session s, Frame r) throws IOException {
        int me = uid(s);
        int sub = r.readByte();
        List<Integer> listed = new ArrayList<>();
        Frame reply = new Frame().writeByte(sub).writeByte(0).writeUtf8("");
        synchronized (this) {
            Set<Integer> mine = closeFriends.computeIfAbsent(me, k -> new LinkedHashSet<>());
            switch (sub) {
                case 0:
                    s.send(CLOSE_FRIENDS, reply.writeShort(mine.size()));
                    return;
                case 1:
                    listed.addAll(mine);
                    break;
                case 2:
                    for (String id : r.readUtf8().replaceAll("[^0-9,]", "").split(",")) {
                        if (!id.isEmpty() && server.accounts().byUid(Integer.parseInt(id)) != null && mine.add(Integer.parseInt(id))) {
                            listed.add(Integer.parseInt(id));
                        }
                    }
                    server.log("uid " + me + " adds close friends " + listed);
                    break;
                case 3: {
                    int who = r.readInt();
                    mine.remove(who);
                    s.send(CLOSE_FRIENDS, reply.writeInt(who));
                    return;
                }
                default:
                    server.log("close friends: no answer for sub-command " + sub);
                    return;
            }
        }
        StringBuilder info = new StringBuilder();
        for (int id : listed) {
            Accounts.Account a = server.accounts().byUid(id);
            info.append(info.length() == 0 ? "" : ",").append('[').append(id).append(',').append(a.digitId).append(",")
                    .append(quote(a.displayName)).append(",0,\"\"]");
        }
        s.send(CLOSE_FRIENDS, reply.writeShort(listed.size()).writeUtf8("{\"info\":[" + info + "]}"));
    }

    /** The account's close friends (uids). */
    synchronized Set<Integer> closeFriends(int uid) {
        return new LinkedHashSet<>(closeFriends.getOrDefault(uid, new LinkedHashSet<>()));
    }

    /** The account's black list (uids), as its client put them. */
    synchronized Set<Integer> blackList(int uid) {
        return new LinkedHashSet<>(blackLists.getOrDefault(uid, new LinkedHashSet<>()));
    }
}
