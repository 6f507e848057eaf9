package standin.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in server: discussion groups and the enterprise privileges that normal groups rest on,
 * answered from what the clients made (kept in memory). 864 creates a discussion group (the creator
 * and the members it names) and 865 tells each member's device of it (one logged out at its next login), 1857 lists its members; 1909 gives the
 * asker's back-stage privileges in one of its enterprises (its owner holds them all, a member none);
 * 1138 creates a normal group in an enterprise for one who may (its owner), 1856 and 2089 give its members,
 * settings and managers, 1139 keeps its verify mode and switches; 1140 adds members to it, each new one logged in told of the group (0x476), as is one admitted
 * or agreeing to an invitation.
 */
final class GroupHandlers {
    static final int DIS_CREATE = 864;
    static final int DIS_JOINED = 865;
    static final int DIS_MEMBERS = 1857;
    static final int DIS_SET_HINT = 870;
    static final int PRIVILEGES = 1909;
    /** 1138: a normal group's operations (sub 0 creates one in an enterprise). */
    static final int NOR_GROUP_OPERATE = 1138;
    /** 1856: a normal group's members (1), settings (2), managers (3); 2089: its member ids. */
    static final int NOR_GROUP_QUERY = 1856;
    static final int NOR_GROUP_MEMBER_IDS = 2089;
    /** 1139: a normal group's settings (sub 1 its switches, sub 6 its verify mode). */
    static final int NOR_GROUP_MODIFY = 1139;
    /** 1140: a normal group's member management (sub 2 adds members). */
    static final int NOR_GROUP_MEMBERS = 1140;
    /** 0x476: a normal group joined, told to the new member's device. */
    static final int GROUP_JOINED = 0x476;
    /** 1157: invitations to normal groups (1 the invitee's list, 2 agree to one, 3 delete one). */
    static final int NOR_GROUP_INVITES = 1157;
    /** 1846: the normal groups one is in (pushed at login, as the friend list is; also answered on request). */
    static final int NOR_GROUP_LIST = 1846;
    /** 2080: the applications to join one's groups; 1147: an application handled. */
    static final int APPLICATIONS = 2080;
    static final int APPLY_HANDLED = 1147;
    /** The assistant whose chat tells of applications to join one's groups (its recent chat opens them). */
    static final int VERIFY_ASSISTANT = 8;
    /** The assistant whose chat tells of group invitations (its recent chat opens them). */
    static final int INVITE_ASSISTANT = 24;
    /** The owner's privileges: contacts, groups, apps, privileges, privacy and security management. */
    static final String OWNER_PRIVILEGES = "[1,3,4,5,6]";

    static final class DisGroup {
        final int id;
        final String name;
        final int creator;
        final List<Integer> members = new ArrayList<>();
        /** Each member's message hint (receive setting) for the group, by uid; none is 0. */
        final Map<Integer, Integer> hints = new LinkedHashMap<>();
        /** When it was made, and its members not logged in then, told of it at their next login. */
        int time;
        final List<Integer> away = new ArrayList<>();

        DisGroup(int id, String name, int creator) {
            this.id = id;
            this.name = name;
            this.creator = creator;
        }
    }

    static final class NorGroup {
        final int id;
        final int enterprise;
        final String name;
        /** The verify mode: 0 anyone joins, 1 the owner verifies, 2 no one joins. */
        int kind;
        final int open;
        final String note;
        final String introduce;
        final int owner;
        /** uids, the owner first. */
        final List<Integer> members = new ArrayList<>();
        /**
         * The switches of its settings (1139 sub 1), by the keys of the app's JSON: speaking (lock_status 1: the
         * owner and managers only), private chat, remark in group, new member notices and the new members list
         * (0: on), who can view the chat history (1: may).
         */
        final JsonObject switches = JsonParser.parseString("{\"lock_status\":0,\"pri_chat\":1,\"pri_remark\":1,"
                + "\"notify_setting\":1,\"mem_list_setting\":1,\"owner_history_msg\":0,\"manager_history_msg\":0,"
                + "\"mem_history_msg\":0}").getAsJsonObject();

        NorGroup(int id, int enterprise, String name, int kind, int open, String note, String introduce, int owner) {
            this.id = id;
            this.enterprise = enterprise;
            this.name = name;
            this.kind = kind;
            this.open = open;
            this.note = note;
            this.introduce = introduce;
            this.owner = owner;
            members.add(owner);
        }
    }

    private final StandInServer server;
    private final Map<Integer, NorGroup> norGroups = new LinkedHashMap<>();
    private int nextNorGroupId = 800001;
    private final Map<Integer, DisGroup> disGroups = new LinkedHashMap<>();
    /** Applications to join a normal group that asks for verification. */
    private final List<Application> norGroupApplications = new ArrayList<>();
    private int nextApplicationId = 1;

    static final class Application {
        final int id;
        final int uid;
        final int group;
        final String words;
        final int time;
        /** 0 waits, 1 admitted. */
        int status;
        /** Whether the group's owner got its notice (he was logged in, or logged in since). */
        boolean noticed;

        Application(int id, int uid, int group, String words, int time) {
            this.id = id;
            this.uid = uid;
            this.group = group;
            this.words = words;
            this.time = time;
        }
    }
    /** Invitations to normal groups, in the order made. */
    private final List<Invite> invites = new ArrayList<>();
    private int nextInviteId = 1;

    static final class Invite {
        final int id;
        final int group;
        final int inviter;
        final int invitee;
        final int time;
        /** 0 waits, 1 agreed. */
        int state;
        /** Whether the invitee got its notice (logged in, or logged in since). */
        boolean noticed;

        Invite(int id, int group, int inviter, int invitee, int time) {
            this.id = id;
            this.group = group;
            this.inviter = inviter;
            this.invitee = invitee;
            this.time = time;
        }
    }
    /** Apart from uids, enterprise and department ids. */
    private int nextDisGroupId = 700001;

    GroupHandlers(StandInServer server) {
        this.server = server;
        server.register(DIS_CREATE, this::createDisGroup);
        server.register(DIS_MEMBERS, this::disGroupMembers);
        server.register(DIS_SET_HINT, this::setDisGroupHint);
        server.register(PRIVILEGES, this::privileges);
        server.register(NOR_GROUP_OPERATE, this::operateNorGroup);
        server.register(NOR_GROUP_QUERY, this::queryNorGroup);
        server.register(NOR_GROUP_MEMBER_IDS, this::norGroupMemberIds);
        server.register(NOR_GROUP_MEMBERS, this::manageNorGroupMembers);
        server.register(NOR_GROUP_MODIFY, this::modifyNorGroup);
        server.register(NOR_GROUP_INVITES, this::invites);
        server.register(APPLICATIONS, this::applications);
        server.register(NOR_GROUP_LIST, (sess, r) -> pushNorGroupList(sess));
    }

    /**
     * The normal groups the session's account is in (NormalGroupInfoProtocol): u8 0 (the list begins), u8 1, i16 n,
     * per group i32 id, utf8 name, i32 enterprise, u8 0 (its state), u8 1 (not pinned), i16 0, u8 0, u8 0 (not
     * locked); u8 3, i16 n, per group i32 id, u8 the account's place in it (1 its owner, 0 a member), i32 enterprise;
     * then u8 0x0F (the list ends).
     */
    void pushNorGroupList(Session s) throws IOException {
        int me = uid(s);
        List<NorGroup> mine = new ArrayList<>();
        synchronized (this) {
            for (NorGroup g : norGroups.values()) {
                if (g.members.contains(me)) {
                    mine.add(g);
                }
            }
        }
        server.log("normal groups of " + me + ": " + mine.size());
        s.send(NOR_GROUP_LIST, new Frame().writeByte(0));
        Frame list = new Frame().writeByte(1).writeShort(mine.size());
        for (NorGroup g : mine) {
            list.writeInt(g.id).writeUtf8(g.name).writeInt(g.enterprise).writeByte(0).writeByte(1).writeShort(0)
                    .writeByte(0).writeByte(0);
        }
        s.send(NOR_GROUP_LIST, list);
        Frame roles = new Frame().writeByte(3).writeShort(mine.size());
        for (NorGroup g : mine) {
            roles.writeInt(g.id).writeByte(g.owner == me ? 1 : 0).writeInt(g.enterprise);
        }
        s.send(NOR_GROUP_LIST, roles);
        s.send(NOR_GROUP_LIST, new Frame().writeByte(15));
    }

    private static int uid(Session s) {
        return s.account == null ? 0 : s.account.uid;
    }

    /** Request: utf8 name, u8 member count, i32 per member, i32 app id, i32 task id. Reply: u8 0. */
    private void createDisGroup(Session s, Frame r) throws IOException {
        int me = uid(s);
        String name = r.readUtf8();
        int count = r.readByte() & 0xff;
        DisGroup g;
        synchronized (this) {
            g = new DisGroup(nextDisGroupId++, name, me);
            g.members.add(me);
            for (int i = 0; i < count; i++) {
                int id = r.readInt();
                if (!g.members.contains(id) && server.accounts().byUid(id) != null) {
                    g.members.add(id);
                }
            }
            g.time = LoginHandlers.now();
            g.away.addAll(g.members);
            disGroups.put(g.id, g);
        }
        server.log("discussion group " + g.id + " \"" + name + "\" by " + me + ": " + g.members);
        s.send(DIS_CREATE, new Frame().writeByte(0));
        for (Session other : server.sessions()) {
            if (other.loggedIn && g.members.contains(uid(other))) {
                synchronized (this) {
                    g.away.remove((Integer) uid(other));
                }
                joined(other, g);
            }
        }
    }

    /** 865 to a member: i32 group, utf8 name, i32 operator, u8 member count, i32 per member, i32 time. */
    private void joined(Session to, DisGroup g) throws IOException {
        Frame joined = new Frame().writeInt(g.id).writeUtf8(g.name).writeInt(g.creator).writeByte(g.members.size());
        for (int id : g.members) {
            joined.writeInt(id);
        }
        to.send(DIS_JOINED, joined.writeInt(g.time));
    }

    /**
     * Request (param: what for, and a flag, given back): u8 1, i32 group. Reply: u8 1, i32 group, i16 member
     * count, i32 per member (none when the asker is not in it).
     */
    private void disGroupMembers(Session s, Frame r) throws IOException {
        int sub = r.readByte();
        int id = r.readInt();
        List<Integer> members = new ArrayList<>();
        synchronized (this) {
            DisGroup g = disGroups.get(id);
            if (g != null && g.members.contains(uid(s))) {
                members.addAll(g.members);
            }
        }
        Frame reply = new Frame().writeByte(sub).writeInt(id).writeShort(members.size());
        for (int m : members) {
            reply.writeInt(m);
        }
        s.send(DIS_MEMBERS, r.param, reply);
    }

    /**
     * Request (DisGroupSetHint): i32 group, u8 hint (the asker's message receive setting there). Kept for a
     * member; reply: u8 0, i32 group, u8 the hint kept; u8 1 for one not in the group.
     */
    private void setDisGroupHint(Session s, Frame r) throws IOException {
        int id = r.readInt();
        int hint = r.readByte();
        boolean kept;
        synchronized (this) {
            DisGroup g = disGroups.get(id);
            kept = g != null && g.members.contains(uid(s));
            if (kept) {
                g.hints.put(uid(s), hint);
            }
        }
        server.log("discussion group " + id + " hint of " + uid(s) + ": " + hint + (kept ? "" : " (not a member)"));
        s.send(DIS_SET_HINT, kept ? new Frame().writeByte(0).writeInt(id).writeByte(hint) : new Frame().writeByte(1));
    }

    /** The members of the discussion group (empty when there is no such group). */
    synchronized List<Integer> disGroupMembers(int id) {
        DisGroup g = disGroups.get(id);
        return g == null ? new ArrayList<>() : new ArrayList<>(g.members);
    }

    /** The members of the normal group (empty when there is no such group). */
    synchronized List<Integer> norGroupMembers(int id) {
        NorGroup g = norGroups.get(id);
        return g == null ? new ArrayList<>() : new ArrayList<>(g.members);
    }

    /** The normal group's name. */
    synchronized String norGroupName(int id) {
        return norGroups.get(id).name;
    }

    /** Whether the normal group's speaking is locked (lock_status 1) to uid: he is not its owner, its one manager here. */
    synchronized boolean norGroupLocked(int id, int uid) {
        NorGroup g = norGroups.get(id);
        return g != null && g.owner != uid && g.switches.get("lock_status").getAsInt() == 1;
    }

    /** The members of each discussion group, by its name. */
    synchronized Map<String, List<Integer>> disGroups() {
        Map<String, List<Integer>> m = new LinkedHashMap<>();
        for (DisGroup g : disGroups.values()) {
            m.put(g.name, new ArrayList<>(g.members));
        }
        return m;
    }

    /** The enterprise uid is in, or null. */
    private EnterpriseHandlers.Enterprise enterpriseOf(int uid, int id) {
        for (EnterpriseHandlers.Enterprise e : server.enterprises().enterprisesOf(uid)) {
            if (e.id == id) {
                return e;
            }
        }
        return null;
    }

    /**
     * Request: u8 sub; sub 0 (create): i32 enterprise, i32 type, utf8 name, u8 verify mode, u8 open, utf8 notice,
     * utf8 {"branch":[departments]}, u8 0, utf8 introduction, u8 special type. Reply: u8 0, i32 0, u8 result (0 made,
     * 2 no privilege), i32 group, utf8 name, u8 verify mode, u8 open, utf8 notice, utf8, utf8 fail reason,
     * i32 enterprise, i16 error code.
     */
    private void operateNorGroup(Session s, Frame r) throws IOException {
        int me = uid(s);
        int sub = r.readByte();
        if (sub != 0) {
            server.log("normal group operation " + sub + ": not kept here");
            return;
        }
        int eid = r.readInt();
        r.readInt();
        String name = r.readUtf8();
        int kind = r.readByte();
        int open = r.readByte();
        String note = r.readUtf8();
        r.readUtf8();
        r.readByte();
        String introduce = r.readUtf8();
        EnterpriseHandlers.Enterprise e = enterpriseOf(me, eid);
        Frame reply = new Frame().writeByte(0).writeInt(0);
        if (e == null || e.ownerUid != me) {
            server.log("normal group \"" + name + "\" in " + eid + " refused to " + me);
            s.send(NOR_GROUP_OPERATE, reply.writeByte(2).writeInt(0).writeUtf8(name).writeByte(kind).writeByte(open)
                    .writeUtf8(note).writeUtf8("").writeUtf8("").writeInt(eid).writeShort(0));
            return;
        }
        NorGroup g;
        synchronized (this) {
            g = new NorGroup(nextNorGroupId++, eid, name, kind, open, note, introduce, me);
            norGroups.put(g.id, g);
        }
        server.log("normal group " + g.id + " \"" + name + "\" in " + eid + " by " + me);
        s.send(NOR_GROUP_OPERATE, reply.writeByte(0).writeInt(g.id).writeUtf8(name).writeByte(kind).writeByte(open)
                .writeUtf8(note).writeUtf8("").writeUtf8("").writeInt(eid).writeShort(0));
    }

    /** The normal group of the id that uid is in, or null. */
    private synchronized NorGroup norGroupOf(int uid, int id) {
        NorGroup g = norGroups.get(id);
        return g != null && g.members.contains(uid) ? g : null;
    }

    /**
     * Request (param: what for, and a flag, given back): u8 sub, i32 group. Replies: 1 the members (i32 group,
     * i16 count, i32 each), 2 the settings (group, name, notice, time, flags, the enterprise and its name,
     * type, my nickname in it), 3 the managers (its owner). A group the asker is not in gets no answer.
     */
    private void queryNorGroup(Session s, Frame r) throws IOException {
        int sub = r.readByte();
        NorGroup g = norGroupOf(uid(s), r.readInt());
        if (g == null) {
            return;
        }
        Frame reply = new Frame().writeByte(sub).writeInt(g.id);
        switch (sub) {
            case 1:
                reply.writeShort(g.members.size());
                for (int m : g.members) {
                    reply.writeInt(m);
                }
                break;
            case 2: {
                EnterpriseHandlers.Enterprise e = enterpriseOf(g.owner, g.enterprise);
                // time, verify mode, locked (no remark in group); enterprise and its name; four flags (0: on):
                // not quiet, speaking to the owner and managers only, the new members list, new member notices;
                // hidden (no private chat), the type, no nickname, on top no, popular no, secret no, no residents
                reply.writeUtf8(g.name).writeUtf8(g.note).writeInt(LoginHandlers.now()).writeByte(g.kind)
                        .writeByte(g.switches.get("pri_remark").getAsInt() == 0 ? 1 : 0)
                        .writeInt(g.enterprise).writeUtf8(e == null ? "" : e.name)
                        .writeByte(1).writeByte(g.switches.get("lock_status").getAsInt() == 1 ? 0 : 1)
                        .writeByte(g.switches.get("mem_list_setting").getAsInt()).writeByte(g.switches.get("notify_setting").getAsInt())
                        .writeByte(g.switches.get("pri_chat").getAsInt() == 0 ? 1 : 0).writeByte(g.kind)
                        .writeUtf8("").writeByte(0).writeByte(0).writeByte(0).writeByte(0);
                break;
            }
            case 3:
                reply.writeShort(1).writeInt(g.owner);
                break;
            default:
                server.log("normal group query " + sub + ": not kept here");
                return;
        }
        s.send(NOR_GROUP_QUERY, r.param, reply);
    }

    /** Request: u8 0, i32 group, i16 user, u8 3. Reply: u8 0, i32 group, i16 count, i32 per member, u8 page. */
    private void norGroupMemberIds(Session s, Frame r) throws IOException {
        int sub = r.readByte();
        NorGroup g = norGroupOf(uid(s), r.readInt());
        if (sub != 0 || g == null) {
            return;
        }
        Frame reply = new Frame().writeByte(0).writeInt(g.id).writeShort(g.members.size());
        for (int m : g.members) {
            reply.writeInt(m);
        }
        s.send(NOR_GROUP_MEMBER_IDS, reply.writeByte(0));
    }

    /**
     * Request: u8 sub; sub 2 (add): i32 group, i16 count, (i32 uid, u8 0) per member, u8 3. Each one added and logged in
     * is told of the group (0x476); then for each one added, every logged-in member (the new one too) gets: u8 0, u8 0 (done), i32 group, i32 operator, i32 uid,
     * u8 type (0: member). A group the asker is not in gets no answer.
     */
    private void manageNorGroupMembers(Session s, Frame r) throws IOException {
        int me = uid(s);
        int sub = r.readByte();
        if (sub == 4) {
            applyToNorGroup(s, me, r.readInt(), r.readUtf8());
            return;
        }
        if (sub == 6) {
            admit(s, me, r);
            return;
        }
        if (sub != 2) {
            server.log("normal group member operation " + sub + ": not kept here");
            return;
        }
        NorGroup g = norGroupOf(me, r.readInt());
        if (g == null) {
            return;
        }
        int count = r.readShort();
        List<Integer> added = new ArrayList<>();
        synchronized (this) {
            for (int i = 0; i < count; i++) {
                int id = r.readInt();
                r.readByte();
                if (!g.members.contains(id) && server.accounts().byUid(id) != null) {
                    g.members.add(id);
                    added.add(id);
                }
            }
        }
        server.log("normal group " + g.id + ": " + me + " adds " + added);
        for (Session other : server.sessions()) {
            if (other.loggedIn && added.contains(uid(other))) {
                joined(other, g, me);
            }
        }
        for (Session other : server.sessions()) {
            if (other.loggedIn && g.members.contains(uid(other))) {
                for (int id : added) {
                    other.send(NOR_GROUP_MEMBERS, new Frame().writeByte(0).writeByte(0).writeInt(g.id).writeInt(me)
                            .writeInt(id).writeByte(0));
                }
            }
        }
    }

    /**
     * Tells a new member's device of the group it joined (0x476, GroupJoin): u8 0, i32 group, i32 who added it, utf8 name,
     * u8 verify mode, u8 0, utf8 notice, i32 time, u8 0 (alerts on), i32 enterprise, utf8 "" (no password), u8 0, then
     * the flags (0: on) not hidden, not locked, not on top, i16 0, u8 its type, not marked, not enabled.
     */
    private void joined(Session s, NorGroup g, int operator) throws IOException {
        s.send(GROUP_JOINED, new Frame().writeByte(0).writeInt(g.id).writeInt(operator).writeUtf8(g.name).writeByte(g.kind)
                .writeByte(0).writeUtf8(g.note).writeInt(LoginHandlers.now()).writeByte(0).writeInt(g.enterprise).writeUtf8("")
                .writeByte(0).writeByte(1).writeByte(1).writeByte(1).writeShort(0).writeByte(g.kind).writeByte(1).writeByte(1));
    }

    /**
     * 1140 sub 4, one asks to join a normal group with words. Reply: u8 4, u8 result (0 joined, 2 waits for
     * the owner's verification, 1 refused with the reason: no such group, or it lets no one in), i32 group, utf8 reason.
     */
    private void applyToNorGroup(Session s, int me, int id, String words) throws IOException {
        int result;
        Application application = null;
        String reason = "";
        synchronized (this) {
            NorGroup g = norGroups.get(id);
            if (g == null) {
                result = 1;
                reason = "no such group";
            } else if (g.members.contains(me)) {
                result = 0;
            } else if (g.kind == 0) {
                g.members.add(me);
                result = 0;
            } else if (g.kind == 1) {
                application = new Application(nextApplicationId++, me, id, words, LoginHandlers.now());
                norGroupApplications.add(application);
                result = 2;
            } else {
                result = 1;
                reason = "the group lets no one in";
            }
        }
        server.log("normal group " + id + ": " + me + " asks to join (\"" + words + "\"): " + result);
        s.send(NOR_GROUP_MEMBERS, new Frame().writeByte(4).writeByte(result).writeInt(id).writeUtf8(reason));
        if (application != null) {
            notice(application);
        }
    }

    /** The group's owner gets the group verify assistant's notice of the application (as a friend request's) when logged in, else at his next login. */
    private void notice(Application application) throws IOException {
        int owner = norGroups.get(application.group).owner;
        String text = server.accounts().byUid(application.uid).displayName + ": " + application.words;
        String json = ContactHandlers.noticeJson(text);
        for (Session other : server.sessions()) {
            if (other.loggedIn && uid(other) == owner) {
                other.send(ContactHandlers.NOTICE, new Frame().writeByte(24).writeInt(VERIFY_ASSISTANT).writeUtf8(json)
                        .writeByte(0).writeShort(0).writeInt(application.time).writeInt(application.id));
                application.noticed = true;
            }
        }
    }

    /**
     * 2080 sub 1 (the applications to the groups the asker owns; i32 count, i16 last, u8 2): reply u8 1, i16 n, per
     * application i32 uid, i32 id, i32 group, utf8 group name, u8 status (0 waits, 1 admitted), i32 the owner,
     * i32 time, utf8 words, gbk digit id, utf8 name, 2 avatar bytes, utf8 avatar url.
     */
    private void applications(Session s, Frame r) throws IOException {
        int me = uid(s);
        int sub = r.readByte();
        if (sub != 1) {
            server.log("group applications " + sub + ": not kept here");
            return;
        }
        List<Application> mine = new ArrayList<>();
        synchronized (this) {
            for (Application a : norGroupApplications) {
                if (norGroups.get(a.group).owner == me) {
                    mine.add(a);
                }
            }
        }
        server.log("applications to the groups of " + me + ": " + mine.size());
        Frame reply = new Frame().writeByte(1).writeShort(mine.size());
        for (Application a : mine) {
            Accounts.Account who = server.accounts().byUid(a.uid);
            reply.writeInt(a.uid).writeInt(a.id).writeInt(a.group).writeUtf8(norGroups.get(a.group).name).writeByte(a.status)
                    .writeInt(me).writeInt(a.time).writeUtf8(a.words).writeGbk(who.digitId).writeUtf8(who.displayName)
                    .writeByte(1).writeByte(1).writeUtf8("");
        }
        s.send(APPLICATIONS, reply);
    }

    /**
     * 1140 sub 6 from a group's owner, an application answered (VerifyNorgroupDetailView's admit: i32 applicant,
     * i32 group, i32 application): the applicant joins; the owner is told (1147 sub 2: i32 application, i32 group,
     * u8 0 admitted, i32 time).
     */
    private void admit(Session s, int me, Frame r) throws IOException {
        int applicant = r.readInt();
        int group = r.readInt();
        int id = r.readInt();
        Application found = null;
        synchronized (this) {
            for (Application a : norGroupApplications) {
                if (a.id == id && a.uid == applicant && a.group == group && norGroups.get(group).owner == me) {
                    found = a;
                }
            }
            if (found != null) {
                found.status = 1;
                if (!norGroups.get(group).members.contains(applicant)) {
                    norGroups.get(group).members.add(applicant);
                }
            }
        }
        server.log("normal group " + group + ": application " + id + " of " + applicant + " admitted by " + me + ": " + (found != null));
        if (found != null) {
            s.send(APPLY_HANDLED, new Frame().writeByte(2).writeInt(id).writeInt(group).writeByte(0).writeInt(LoginHandlers.now()));
            for (Session other : server.sessions()) {
                if (other.loggedIn && uid(other) == applicant) {
                    joined(other, norGroups.get(group), me);
                }
            }
        }
    }

    /**
     * 1105 sub 2, a normal group looked up by its id. Reply: u8 2, u8 result (0 found, 2 none); found: i32 group,
     * utf8 name, utf8 its owner's name, i16 members, u8 1 when the asker is in it, u8 verify mode, i32 0, i32 0,
     * utf8 introduction.
     */
    void findNorGroup(Session s, int id) throws IOException {
        Frame reply = new Frame().writeByte(2);
        synchronized (this) {
            NorGroup g = norGroups.get(id);
            if (g == null) {
                reply.writeByte(2);
            } else {
                Accounts.Account owner = server.accounts().byUid(g.owner);
                reply.writeByte(0).writeInt(g.id).writeUtf8(g.name).writeUtf8(owner == null ? "" : owner.displayName)
                        .writeShort(g.members.size()).writeByte(g.members.contains(uid(s)) ? 1 : 0).writeByte(g.kind)
                        .writeInt(0).writeInt(0).writeUtf8(g.introduce);
            }
        }
        s.send(ContactHandlers.FIND, reply);
    }

    /** A normal group made by its owner (on a device of the owner's) in the enterprise; its id. */
    synchronized int createNorGroup(int enterprise, String name, int verifyMode, int owner) {
        NorGroup g = new NorGroup(nextNorGroupId++, enterprise, name, verifyMode, 1, "", "", owner);
        norGroups.put(g.id, g);
        server.log("normal group " + g.id + " \"" + name + "\" in " + enterprise + " by " + owner);
        return g.id;
    }

    /** The applications to join kept so far, "uid>group:words". */
    synchronized List<String> norGroupApplications() {
        List<String> l = new ArrayList<>();
        for (Application a : norGroupApplications) {
            l.add(a.uid + ">" + a.group + ":" + a.words);
        }
        return l;
    }

    /** Account uid asks to join the normal group (as its client's 1140 sub 4 does). */
    void apply(int uid, int group, String words) throws IOException {
        for (Session other : server.sessions()) {
            if (other.loggedIn && uid(other) == uid) {
                applyToNorGroup(other, uid, group, words);
                return;
            }
        }
        throw new IllegalStateException("uid " + uid + " is not logged in");
    }

    /**
     * Request: u8 sub; sub 6 (verify mode): i32 group, u8 mode, from its owner. Reply to each logged-in member:
     * u8 6, u8 0, i32 group, i32 the owner, u8 mode. Sub 1 (settings): see keepSwitches. Others are not kept here.
     */
    private void modifyNorGroup(Session s, Frame r) throws IOException {
        int me = uid(s);
        int sub = r.readByte();
        if (sub != 6 && sub != 1) {
            server.log("normal group setting " + sub + ": not kept here");
            return;
        }
        NorGroup g = norGroupOf(me, r.readInt());
        if (sub == 1) {
            keepSwitches(me, g, JsonParser.parseString(r.readUtf8()).getAsJsonObject(), r.param);
            return;
        }
        int mode = r.readByte();
        if (g == null || g.owner != me) {
            return;
        }
        synchronized (this) {
            g.kind = mode;
        }
        server.log("normal group " + g.id + ": verify mode " + mode);
        for (Session other : server.sessions()) {
            if (other.loggedIn && g.members.contains(uid(other))) {
                other.send(NOR_GROUP_MODIFY, new Frame().writeByte(6).writeByte(0).writeInt(g.id).writeInt(me).writeByte(mode));
            }
        }
    }

    /**
     * Sub 1 (param given back): i32 group, utf8 the app's JSON of its settings, from its owner; the switches it
     * carries are kept. Reply to each logged-in member: u8 1, u8 0, i32 group, i32 the owner, utf8 the switches
     * kept, utf8 "" (no reason).
     */
    private void keepSwitches(int me, NorGroup g, JsonObject settings, int param) throws IOException {
        if (g == null || g.owner != me) {
            return;
        }
        String kept;
        synchronized (this) {
            for (String key : settings.keySet()) {
                if (g.switches.has(key)) {
                    g.switches.add(key, settings.get(key));
                }
            }
            kept = g.switches.toString();
        }
        server.log("normal group " + g.id + ": switches " + kept);
        for (Session other : server.sessions()) {
            if (other.loggedIn && g.members.contains(uid(other))) {
                other.send(NOR_GROUP_MODIFY, param, new Frame().writeByte(1).writeByte(0).writeInt(g.id).writeInt(me)
                        .writeUtf8(kept).writeUtf8(""));
            }
        }
    }

    /** The verify mode of the normal group of that name, or -1. */
    synchronized int norGroupVerifyMode(String name) {
        for (NorGroup g : norGroups.values()) {
            if (g.name.equals(name)) {
                return g.kind;
            }
        }
        return -1;
    }

    /**
     * A member of a normal group invites another account to it; the invitee gets the invite assistant's notice
     * (1057 sub 24, as a friend request's notice) when logged in, else at its next login.
     */
    void invite(int group, int inviter, int invitee) throws IOException {
        Invite inv;
        synchronized (this) {
            NorGroup g = norGroups.get(group);
            if (g == null || !g.members.contains(inviter) || g.members.contains(invitee)) {
                return;
            }
            inv = new Invite(nextInviteId++, group, inviter, invitee, LoginHandlers.now());
            invites.add(inv);
        }
        server.log("normal group " + group + ": " + inviter + " invites " + invitee);
        notice(inv);
    }

    /** The invitee gets the invite assistant's notice of the invitation when logged in, else at its next login. */
    private void notice(Invite inv) throws IOException {
        String text = server.accounts().byUid(inv.inviter).displayName + ": " + norGroups.get(inv.group).name;
        String json = ContactHandlers.noticeJson(text);
        for (Session other : server.sessions()) {
            if (other.loggedIn && uid(other) == inv.invitee) {
                other.send(ContactHandlers.NOTICE, new Frame().writeByte(24).writeInt(INVITE_ASSISTANT).writeUtf8(json).writeByte(0)
                        .writeShort(0).writeInt(inv.time).writeInt(inv.id));
                inv.noticed = true;
            }
        }
    }

    /**
     * A session logged in: the discussion groups made with it while it was offline, and the notices of the
     * applications to its groups and of its invitations, still waiting, that came meanwhile.
     */
    void noticeWaiting(Session s) throws IOException {
        List<DisGroup> made = new ArrayList<>();
        List<Application> applications = new ArrayList<>();
        List<Invite> invited = new ArrayList<>();
        synchronized (this) {
            for (DisGroup g : disGroups.values()) {
                if (g.away.remove((Integer) uid(s))) {
                    made.add(g);
                }
            }
            for (Application a : norGroupApplications) {
                if (a.status == 0 && !a.noticed && norGroups.get(a.group).owner == uid(s)) {
                    applications.add(a);
                }
            }
            for (Invite inv : invites) {
                if (inv.state == 0 && !inv.noticed && inv.invitee == uid(s)) {
                    invited.add(inv);
                }
            }
        }
        for (DisGroup g : made) {
            joined(s, g);
        }
        for (Application a : applications) {
            notice(a);
        }
        for (Invite inv : invited) {
            notice(inv);
        }
    }

    /**
     * 1157, u8 sub. 1: the asker's invitations; reply u8 1, u8 0, utf8 {"length":n,"data":[[id, state, time,
     * inviter, inviter's name, group, group's name, owner, owner's name], ...]}. 2 (agree): i32 group, i32 id; the
     * invitee joins; reply u8 2, u8 result (0 joined, 1 no such invitation), utf8 reason, i32 id. 3 (delete): i32 group,
     * i32 id; reply u8 3, u8 result, i32 uid, i32 group, i32 id.
     */
    private void invites(Session s, Frame r) throws IOException {
        int me = uid(s);
        int sub = r.readByte();
        if (sub == 1) {
            StringBuilder data = new StringBuilder();
            int n = 0;
            synchronized (this) {
                for (Invite inv : invites) {
                    if (inv.invitee != me) {
                        continue;
                    }
                    NorGroup g = norGroups.get(inv.group);
                    data.append(n++ == 0 ? "" : ",").append('[').append(inv.id).append(',').append(inv.state).append(',')
                            .append(inv.time).append(',').append(inv.inviter).append(",\"")
                            .append(server.accounts().byUid(inv.inviter).displayName).append("\",").append(g.id).append(",\"")
                            .append(g.name).append("\",").append(g.owner).append(",\"")
                            .append(server.accounts().byUid(g.owner).displayName).append("\"]");
                }
            }
            s.send(NOR_GROUP_INVITES, new Frame().writeByte(1).writeByte(0)
                    .writeUtf8("{\"length\":" + n + ",\"data\":[" + data + "]}"));
            return;
        }
        int group = r.readInt();
        int id = r.readInt();
        Invite found = null;
        synchronized (this) {
            for (Invite inv : invites) {
                if (inv.id == id && inv.group == group && inv.invitee == me) {
                    found = inv;
                }
            }
            if (found != null && sub == 2) {
                found.state = 1;
                NorGroup g = norGroups.get(group);
                if (!g.members.contains(me)) {
                    g.members.add(me);
                }
            } else if (found != null && sub == 3) {
                invites.remove(found);
            }
        }
        server.log("normal group " + group + ": invitation " + id + (sub == 2 ? " agreed" : " deleted") + " by " + me + ": " + (found != null));
        if (sub == 2) {
            s.send(NOR_GROUP_INVITES, new Frame().writeByte(2).writeByte(found == null ? 1 : 0)
                    .writeUtf8(found == null ? "no such invitation" : "").writeInt(id));
            if (found != null) {
                joined(s, norGroups.get(group), found.inviter);
            }
        } else if (sub == 3) {
            s.send(NOR_GROUP_INVITES, new Frame().writeByte(3).writeByte(found == null ? 1 : 0).writeInt(me).writeInt(group).writeInt(id));
        }
    }

    /** The members (uids) of each normal group, by its name. */
    synchronized Map<String, List<Integer>> norGroups() {
        Map<String, List<Integer>> m = new LinkedHashMap<>();
        for (NorGroup g : norGroups.values()) {
            m.put(g.name, new ArrayList<>(g.members));
        }
        return m;
    }

    /** Request: i32 enterprise. Reply: u8 0, i32 enterprise, utf8 JSON array of privileges (u8 1 when not a member). */
    private void privileges(Session s, Frame r) throws IOException {
        int me = uid(s);
        int id = r.readInt();
        EnterpriseHandlers.Enterprise e = enterpriseOf(me, id);
        if (e == null) {
            s.send(PRIVILEGES, new Frame().writeByte(1));
            return;
        }
        String privileges = e.ownerUid == me ? OWNER_PRIVILEGES : "[]";
        server.log("privileges of " + me + " in " + id + ": " + privileges);
        s.send(PRIVILEGES, new Frame().writeByte(0).writeInt(id).writeUtf8(privileges));
    }
}
