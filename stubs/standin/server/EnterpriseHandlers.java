package standin.server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in server: the enterprise and staff commands of the node server, answered from what the
 * clients sent before (enterprises, their members and applications are kept in memory, people
 * come from the accounts file). Each handler reads the request as the app's protocol writes it and
 * answers in the layout the protocol reads:
 * 2104 search, 2112 apply, 2117 cancel an application, 0x813 the applications to an enterprise,
 * 2056 admit or reject one, 2066 invitation link and QR code, 1921 staff not activated, 1922
 * activation SMS sent, 0x710 enterprise information, 2152 and 2116 dismissing (code, then leave),
 * 2198 verification, 2161 filter words, 0x826 jobs, 2105 create an enterprise, 2115 the enterprises the asker applied to,
 * 1824 sub 1 create a department, 920 the department tree of the asker's enterprises (also pushed at
 * login and after a change), 1886 the staff of an enterprise by department, 1844 sub 1 people's names, 1887 the names and phones of an enterprise's members,
 * 1923 staff added by hand (each found by his phone among the accounts, made a member in the department named,
 * named in the enterprise by the name typed).
 */
public final class EnterpriseHandlers {
    static final int SEARCH = 2104;
    static final int APPLY = 2112;
    static final int CANCEL = 2117;
    static final int APPLICATIONS = 0x813;
    static final int DECIDE = 2056;
    static final int INVITE = 2066;
    static final int NOT_ACTIVATED = 1921;
    static final int ACTIVATE = 1922;
    static final int INFO = 0x710;
    static final int DISMISS_CODE = 2152;
    static final int LEAVE = 2116;
    static final int VERIFY = 2198;
    static final int FILTER = 2161;
    static final int JOBS = 0x826;
    static final int CREATE = 2105;
    static final int ID_LIST = 2115;
    static final int GROUP_OPERATE = 1824;
    static final int GROUP_LOGIN = 920;
    static final int CONTACT_UIDS = 1886;
    static final int NAMES = 1844;
    static final int PHONES = 1887;
    static final int ADD_STAFF = 1923;

    /** Names refused by the filter words check (FilterWordProtocol): a name containing one. */
    static final String[] FILTERED = {"admin", "管理员"};
    static final String[] JOB_NAMES = {"Manager", "Engineer", "Clerk"};
    /** An application's state as the reply type on the wire: 1 waiting, 0 admitted, 2 rejected. */
    static final int[] WIRE_STATE = {1, 0, 2};

    static final class Application {
        final int id;
        final int enterpriseId;
        final int uid;
        final String message;
        final int time;
        /** 0 waiting, 1 admitted, 2 rejected: the reply type GetInviteStatusProtocol maps. */
        int state;

        Application(int id, int enterpriseId, int uid, String message, int time) {
            this.id = id;
            this.enterpriseId = enterpriseId;
            this.uid = uid;
            this.message = message;
            this.time = time;
        }
    }

    static final class Department {
        final int id;
        final int enterpriseId;
        /** 0 for the enterprise's root department. */
        final int parentId;
        final String name;
        final String note;

        Department(int id, int enterpriseId, int parentId, String name, String note) {
            this.id = id;
            this.enterpriseId = enterpriseId;
            this.parentId = parentId;
            this.name = name;
            this.note = note;
        }
    }

    static final class Enterprise {
        final int id;
        final String name;
        final int ownerUid;
        /** The root department (named after the enterprise) first, then those created under it. */
        final List<Department> departments = new ArrayList<>();
        /** uid of each member, with the time of joining; the owner first. */
        final Map<Integer, Integer> members = new LinkedHashMap<>();
        /** The department of a member placed in one; the others are in the root department. */
        final Map<Integer, Integer> departmentOf = new LinkedHashMap<>();
        /** The name a member added by hand was given (1923); the others go by their account's. */
        final Map<Integer, String> names = new LinkedHashMap<>();
        /** A member's message setting for a department (1828), by "uid/department"; one not picked is 0 (receive and notify). */
        final Map<String, Integer> msgSettings = new LinkedHashMap<>();
        int verifyStatus;
        String dismissCode;

        Enterprise(int id, String name, int ownerUid) {
            this.id = id;
            this.name = name;
            this.ownerUid = ownerUid;
            members.put(ownerUid, LoginHandlers.now());
        }
    }

    private final StandInServer server;
    private final Map<Integer, Enterprise> enterprises = new LinkedHashMap<>();
    private final Map<Integer, Application> applications = new LinkedHashMap<>();
    private int nextEnterpriseId = 100;
    private int nextApplicationId = 1;
    /** Department ids, apart from uids and enterprise ids (the app keeps both in one cache). */
    private int nextDepartmentId = 600000;

    EnterpriseHandlers(StandInServer server) {
        this.server = server;
        server.register(SEARCH, this::search);
        server.register(APPLY, this::apply);
        server.register(CANCEL, this::cancel);
        server.register(APPLICATIONS, this::applications);
        server.register(DECIDE, this::decide);
        server.register(INVITE, this::invite);
        server.register(NOT_ACTIVATED, this::notActivated);
        server.register(ACTIVATE, this::activate);
        server.register(INFO, this::info);
        server.register(DISMISS_CODE, this::dismissCode);
        server.register(LEAVE, this::leave);
        server.register(VERIFY, this::verify);
        server.register(FILTER, this::filter);
        server.register(JOBS, this::jobs);
        server.register(CREATE, this::createRequest);
        server.register(ID_LIST, this::idList);
        server.register(GROUP_OPERATE, this::groupOperate);
        server.register(GROUP_LOGIN, this::groupLogin);
        server.register(CONTACT_UIDS, this::contactUids);
        server.register(NAMES, this::names);
        server.register(PHONES, this::phones);
        server.register(ADD_STAFF, this::addStaff);
    }

    /** A new enterprise owned by uid. */
    synchronized Enterprise create(String name, int ownerUid) {
        Enterprise e = new Enterprise(nextEnterpriseId++, name, ownerUid);
        enterprises.put(e.id, e);
        e.departments.add(new Department(nextDepartmentId++, e.id, 0, name, ""));
        server.log("enterprise " + e.id + " \"" + name + "\" created by uid " + ownerUid);
        return e;
    }

    /** The enterprise of that name, made with the account as its owner when there is none yet; its id. */
    public synchronized int ownedBy(String account, String name) {
        for (Enterprise e : enterprises.values()) {
            if (e.name.equals(name)) {
                return e.id;
            }
        }
        return create(name, server.accounts().find(account).uid).id;
    }

    /** The account joins the enterprise (as an admitted application would make him a member). */
    public synchronized void join(int enterpriseId, String account) {
        enterprises.get(enterpriseId).members.put(server.accounts().find(account).uid, LoginHandlers.now());
    }

    /** A department of the name under the enterprise's root, the account placed in it (as staff added to it are); its id. */
    public synchronized int placeIn(int enterpriseId, String department, String account) {
        Enterprise e = enterprises.get(enterpriseId);
        Department d = new Department(nextDepartmentId++, e.id, rootDepartment(e), department, "");
        e.departments.add(d);
        e.departmentOf.put(server.accounts().find(account).uid, d.id);
        return d.id;
    }

    /** Whether the account is a member of the enterprise. */
    public synchronized boolean isMember(int enterpriseId, String account) {
        Enterprise e = enterprises.get(enterpriseId);
        return e != null && e.members.containsKey(server.accounts().find(account).uid);
    }

    /** Whether the account has applied to the enterprise and waits on it. */
    public synchronized boolean isApplying(int enterpriseId, String account) {
        return pending(enterpriseId, server.accounts().find(account).uid) != null;
    }

    /**
     * Request: utf8 name. Reply: i8 result (0 created, 1 refused), i32 enterprise, utf8 name,
     * i32 members, utf8 text; a name holding a filter word or taken by another enterprise is refused.
     */
    private synchronized void createRequest(Session s, Frame r) throws IOException {
        String name = r.readUtf8().trim();
        String refused = name.isEmpty() ? "empty name" : null;
        for (String bad : FILTERED) {
            if (refused == null && name.contains(bad)) {
                refused = "the name holds a forbidden word";
            }
        }
        for (Enterprise e : enterprises.values()) {
            if (refused == null && e.name.equals(name)) {
                refused = "an enterprise of that name exists";
            }
        }
        if (refused != null) {
            s.send(CREATE, new Frame().writeByte(1).writeInt(0).writeUtf8(name).writeInt(0).writeUtf8(refused));
            return;
        }
        Enterprise e = create(name, uid(s));
        s.send(CREATE, new Frame().writeByte(0).writeInt(e.id).writeUtf8(e.name).writeInt(e.members.size()).writeUtf8(""));
        LoginHandlers.sendSelfInfo(s);
        sendTree(s, e.id);
    }

    /** The enterprise's root department id, written in the self info; 0 for none. */
    static int rootDepartment(Enterprise e) {
        return e.departments.isEmpty() ? 0 : e.departments.get(0).id;
    }

    /** The enterprise a department belongs to; null for none. */
    synchronized Enterprise enterpriseOf(Department d) {
        return d == null ? null : enterprises.get(d.enterpriseId);
    }

    Department department(int id) {
        for (Enterprise e : enterprises.values()) {
            for (Department d : e.departments) {
                if (d.id == id) {
                    return d;
                }
            }
        }
        return null;
    }

    /**
     * Request sub 1: utf8 name, i32 parent department, utf8 note. Reply: sub 1, i32 enterprise,
     * i32 new department, i32 parent, utf8 name, i32 role, i8 result (0 created), utf8 text, i8 3,
     * i32 asker; the asker's enterprise members' trees follow (920). Only the owner may create, under
     * a department of the enterprise, with a name not empty and not taken there. Other subs are
     * answered with nothing.
     */
    private synchronized void groupOperate(Session s, Frame r) throws IOException {
        if (r.readByte() != 1) {
            return;
        }
        String name = r.readUtf8().trim();
        int parentId = r.readInt();
        String note = r.readUtf8();
        Department parent = department(parentId);
        Enterprise e = parent == null ? null : enterprises.get(parent.enterpriseId);
        String refused = e == null ? "no such parent department" : e.ownerUid != uid(s) ? "only the owner creates departments"
                : name.isEmpty() ? "empty name" : null;
        for (int i = 0; refused == null && i < e.departments.size(); i++) {
            if (e.departments.get(i).name.equals(name)) {
                refused = "a department of that name exists";
            }
        }
        if (refused != null) {
            s.send(GROUP_OPERATE, new Frame().writeByte(1).writeInt(e == null ? 0 : e.id).writeInt(0).writeInt(parentId)
                    .writeUtf8(name).writeInt(0).writeByte(1).writeUtf8(refused).writeByte(3).writeInt(uid(s)));
            return;
        }
        Department d = new Department(nextDepartmentId++, e.id, parentId, name, note);
        e.departments.add(d);
        server.log("department " + d.id + " \"" + name + "\" created under " + parentId + " in enterprise " + e.id);
        s.send(GROUP_OPERATE, new Frame().writeByte(1).writeInt(e.id).writeInt(d.id).writeInt(parentId)
                .writeUtf8(name).writeInt(0).writeByte(0).writeUtf8("").writeByte(3).writeInt(uid(s)));
    }

    /** Request: i32 admin count, i32 enterprise (0: all the asker's). Reply: the trees (sendTree). */
    private synchronized void groupLogin(Session s, Frame r) throws IOException {
        r.readInt();
        sendTree(s, r.readInt());
    }

    /**
     * GroupLoginProtocol's load: sub 0 start; sub 6 i8 count, per enterprise i32 id, i32 id, i32
     * owner; per enterprise sub 1 i32 enterprise, u16 count, per department i32 id, i32 parent (0
     * root), utf8 name, i8 0, u16 rank; sub 4 i32 enterprise, u16 count, per department of the asker
     * i32 id, i8 his level (the owner the root, 2; a member his department, 0); sub 5 i32 enterprise, u16 count, per
     * department i32 id, i8 the asker's message setting in it, i32 0 (neither frozen nor forbidden); sub 15 i32
     * department count, i32 the enterprise asked for.
     */
    synchronized void sendTree(Session s, int enterpriseId) throws IOException {
        List<Enterprise> mine = new ArrayList<>();
        for (Enterprise e : enterprisesOf(uid(s))) {
            if (enterpriseId == 0 || e.id == enterpriseId) {
                mine.add(e);
            }
        }
        s.send(GROUP_LOGIN, new Frame().writeByte(0));
        Frame roots = new Frame().writeByte(6).writeByte(mine.size());
        int count = 0;
        for (Enterprise e : mine) {
            roots.writeInt(e.id).writeInt(e.id).writeInt(e.ownerUid);
        }
        s.send(GROUP_LOGIN, roots);
        for (Enterprise e : mine) {
            Frame tree = new Frame().writeByte(1).writeInt(e.id).writeShort(e.departments.size());
            for (int i = 0; i < e.departments.size(); i++) {
                Department d = e.departments.get(i);
                tree.writeInt(d.id).writeInt(d.parentId).writeUtf8(d.name).writeByte(0).writeShort(i);
            }
            count += e.departments.size();
            s.send(GROUP_LOGIN, tree);
            // sub 4: the asker's department with his level in it: the owner manages the root (2: the whole
            // subtree), a member is in the department he was placed in, else in the root (0)
            boolean owner = e.ownerUid == uid(s);
            int in = owner ? rootDepartment(e) : e.departmentOf.getOrDefault(uid(s), rootDepartment(e));
            s.send(GROUP_LOGIN, new Frame().writeByte(4).writeInt(e.id).writeShort(1).writeInt(in).writeByte(owner ? 2 : 0));
            Frame settings = new Frame().writeByte(5).writeInt(e.id).writeShort(e.departments.size());
            for (Department d : e.departments) {
                settings.writeInt(d.id).writeByte(e.msgSettings.getOrDefault(uid(s) + "/" + d.id, 0)).writeInt(0);
            }
            s.send(GROUP_LOGIN, settings);
        }
        s.send(GROUP_LOGIN, new Frame().writeByte(15).writeInt(count).writeInt(enterpriseId));
    }

    /**
     * Request: i8 sub (0 by department, 1 all), i32 the asker's last time, i32 enterprise; the
     * header param comes back as the reply's. Reply: i8 sub, i8 1 (a body follows), i32 enterprise,
     * i32 time, u16 department count, per department i32 id, u16 staff count, per staff i32 uid,
     * u16 0, then u16 0 (none outside the staff). A member is in the department he was placed in,
     * else in the root. For an enterprise the asker is not in: i8 sub, i8 0.
     */
    private synchronized void contactUids(Session s, Frame r) throws IOException {
        int sub = r.readByte();
        r.readInt();
        Enterprise e = enterprises.get(r.readInt());
        if (e == null || !e.members.containsKey(uid(s))) {
            server.log("staff of enterprise " + (e == null ? "?" : e.id) + ": not the asker's");
            s.send(CONTACT_UIDS, r.param, new Frame().writeByte(sub).writeByte(0));
            return;
        }
        Frame reply = new Frame().writeByte(sub).writeByte(1).writeInt(e.id).writeInt(LoginHandlers.now())
                .writeShort(e.departments.size());
        for (Department d : e.departments) {
            List<Integer> staff = new ArrayList<>();
            for (int uid : e.members.keySet()) {
                if (e.departmentOf.getOrDefault(uid, rootDepartment(e)) == d.id) {
                    staff.add(uid);
                }
            }
            reply.writeInt(d.id).writeShort(staff.size());
            for (int uid : staff) {
                reply.writeInt(uid).writeShort(0);
            }
            reply.writeShort(0);
        }
        server.log("staff of enterprise " + e.id + " (sub " + sub + "): " + e.members.size());
        s.send(CONTACT_UIDS, r.param, reply);
    }

    /**
     * Request sub 1: u16 count, i32 uids; the header param comes back. Reply: i8 1, u16 count, per
     * person i32 uid, utf8 name, utf8 signature (""), i8 the enterprises he is in, per enterprise
     * i32 id, utf8 his name there; then the same with count 0, which ends the answer (the app
     * refreshes the asking screen on it). Other subs are answered with nothing.
     */
    private synchronized void names(Session s, Frame r) throws IOException {
        if (r.readByte() != 1) {
            return;
        }
        int n = r.readShort();
        Frame reply = new Frame().writeByte(1).writeShort(n);
        for (int i = 0; i < n; i++) {
            int uid = r.readInt();
            List<Enterprise> in = enterprisesOf(uid);
            reply.writeInt(uid).writeUtf8(nameOf(uid)).writeUtf8("").writeByte(in.size());
            for (Enterprise e : in) {
                reply.writeInt(e.id).writeUtf8(nameIn(e, uid));
            }
        }
        s.send(NAMES, r.param, reply);
        s.send(NAMES, r.param, new Frame().writeByte(1).writeShort(0));
    }

    /**
     * Request: i32 the index the asker saved, i32 enterprise. Reply: i8 1 (a list follows), i8 1
     * (the last packet), i32 enterprise, i32 index (its member count), u16 count, per member i32
     * uid, utf8 his name in the enterprise, utf8 phone; i8 0 when the asker's index is that count
     * already or the asker is not a member.
     */
    private synchronized void phones(Session s, Frame r) throws IOException {
        int index = r.readInt();
        Enterprise e = enterprises.get(r.readInt());
        if (e == null || !e.members.containsKey(uid(s)) || index == e.members.size()) {
            s.send(PHONES, new Frame().writeByte(0));
            return;
        }
        Frame reply = new Frame().writeByte(1).writeByte(1).writeInt(e.id).writeInt(e.members.size())
                .writeShort(e.members.size());
        for (int uid : e.members.keySet()) {
            Accounts.Account a = server.accounts().byUid(uid);
            reply.writeInt(uid).writeUtf8(nameIn(e, uid)).writeUtf8(a == null ? "" : a.phone);
        }
        s.send(PHONES, reply);
    }

    /**
     * Request: nothing. Reply: i8 count, i32 the ids of the enterprises the asker has applied to and
     * waits on (the enterprise main screen's applying tab, "Me" tab's applying state).
     */
    private synchronized void idList(Session s, Frame r) throws IOException {
        List<Integer> applied = new ArrayList<>();
        for (Application a : applications.values()) {
            if (a.uid == uid(s) && a.state == 0 && !applied.contains(a.enterpriseId)) {
                applied.add(a.enterpriseId);
            }
        }
        server.log("uid " + uid(s) + " waits on enterprises " + applied);
        Frame reply = new Frame().writeByte(applied.size());
        for (int id : applied) {
            reply.writeInt(id);
        }
        s.send(ID_LIST, reply);
    }

    /** The enterprises uid belongs to. */
    synchronized List<Enterprise> enterprisesOf(int uid) {
        List<Enterprise> list = new ArrayList<>();
        for (Enterprise e : enterprises.values()) {
            if (e.members.containsKey(uid)) {
                list.add(e);
            }
        }
        return list;
    }

    private static int uid(Session s) {
        return s.account == null ? 0 : s.account.uid;
    }

    private String nameOf(int uid) {
        Accounts.Account a = server.accounts().byUid(uid);
        return a == null ? String.valueOf(uid) : a.displayName;
    }

    /** uid's name in the enterprise: the one he was added by, else his account's. */
    private String nameIn(Enterprise e, int uid) {
        return e.names.getOrDefault(uid, nameOf(uid));
    }

    private Application pending(int enterpriseId, int uid) {
        for (Application a : applications.values()) {
            if (a.enterpriseId == enterpriseId && a.uid == uid && a.state == 0) {
                return a;
            }
        }
        return null;
    }

    /**
     * Request: utf8 keyword, matched against names and ids. Reply: i32, u8 count, then per
     * enterprise i32 id, utf8 name, utf8 icon, i8 state for the asker (0 may apply, 1 applying,
     * 2 member), i32 owner uid, utf8 owner name.
     */
    private synchronized void search(Session s, Frame r) throws IOException {
        String keyword = r.readUtf8().trim();
        List<Enterprise> found = new ArrayList<>();
        for (Enterprise e : enterprises.values()) {
            if (!keyword.isEmpty() && (e.name.contains(keyword) || String.valueOf(e.id).equals(keyword))) {
                found.add(e);
            }
        }
        Frame reply = new Frame().writeInt(0).writeByte(found.size());
        for (Enterprise e : found) {
            int state = e.members.containsKey(uid(s)) ? 2 : pending(e.id, uid(s)) != null ? 1 : 0;
            reply.writeInt(e.id).writeUtf8(e.name).writeUtf8("").writeByte(state).writeInt(e.ownerUid).writeUtf8(nameOf(e.ownerUid));
        }
        server.log("search \"" + keyword + "\": " + found.size() + " enterprises");
        s.send(SEARCH, reply);
    }

    /** Request: i32 enterprise, utf8 message. Reply: i8 result (0 applied), utf8 text, i32 application. */
    private synchronized void apply(Session s, Frame r) throws IOException {
        int enterpriseId = r.readInt();
        String message = r.readUtf8();
        Enterprise e = enterprises.get(enterpriseId);
        if (e == null || e.members.containsKey(uid(s))) {
            s.send(APPLY, new Frame().writeByte(1).writeUtf8(e == null ? "no such enterprise" : "already a member").writeInt(0));
            return;
        }
        Application a = pending(enterpriseId, uid(s));
        if (a == null) {
            a = new Application(nextApplicationId++, enterpriseId, uid(s), message, LoginHandlers.now());
            applications.put(a.id, a);
        }
        server.log("uid " + uid(s) + " applies to enterprise " + enterpriseId + ": " + message);
        s.send(APPLY, new Frame().writeByte(0).writeUtf8("Application sent to " + e.name).writeInt(a.id));
    }

    /** Request: i32 enterprise. Reply: i32 enterprise (its pending application of the asker is dropped). */
    private synchronized void cancel(Session s, Frame r) throws IOException {
        int enterpriseId = r.readInt();
        Application a = pending(enterpriseId, uid(s));
        if (a != null) {
            applications.remove(a.id);
        }
        s.send(CANCEL, new Frame().writeInt(enterpriseId));
    }

    /**
     * Request: i8 type, u16, i32 the last application shown (0: from the newest), i32 its time,
     * i32 page size. Reply: i8 0, i8 type, u16 count, then per application to an enterprise the
     * asker owns, newest first: i32 id, gbk digit id, i32 enterprise, utf8 enterprise name, utf8
     * name, gbk phone, i32 time, i8 reply type (WIRE_STATE), 2 icon bytes, utf8 icon file, utf8 message.
     */
    private synchronized void applications(Session s, Frame r) throws IOException {
        int type = r.readByte();
        r.readShort();
        int before = r.readInt();
        r.readInt();
        int size = r.readInt();
        List<Application> page = new ArrayList<>();
        List<Application> all = new ArrayList<>(applications.values());
        for (int i = all.size() - 1; i >= 0 && page.size() < Math.max(size, 1); i--) {
            Application a = all.get(i);
            Enterprise e = enterprises.get(a.enterpriseId);
            if (e != null && e.ownerUid == uid(s) && (before == 0 || a.id < before)) {
                page.add(a);
            }
        }
        Frame reply = new Frame().writeByte(0).writeByte(type).writeShort(page.size());
        for (Application a : page) {
            Accounts.Account who = server.accounts().byUid(a.uid);
            reply.writeInt(a.id).writeGbk(who == null ? "" : who.digitId).writeInt(a.enterpriseId)
                    .writeUtf8(enterprises.get(a.enterpriseId).name).writeUtf8(nameOf(a.uid))
                    .writeGbk(who == null ? "" : who.phone).writeInt(a.time).writeByte(WIRE_STATE[a.state])
                    .writeByte(1).writeByte(0).writeUtf8("").writeUtf8(a.message);
        }
        s.send(APPLICATIONS, reply);
    }

    /**
     * Request: i32 application, i8 decision (1 admit, 0 reject), i32 enterprise. Reply: i8 result,
     * i32 application, i8 new state (0 admitted, 2 rejected), i32 enterprise. Admitting makes the
     * applicant a member.
     */
    private synchronized void decide(Session s, Frame r) throws IOException {
        int applicationId = r.readInt();
        int decision = r.readByte();
        r.readInt();
        Application a = applications.get(applicationId);
        Enterprise e = a == null ? null : enterprises.get(a.enterpriseId);
        if (e == null || e.ownerUid != uid(s) || a.state != 0) {
            s.send(DECIDE, new Frame().writeByte(1).writeInt(applicationId).writeByte(0).writeInt(0));
            return;
        }
        a.state = decision == 1 ? 1 : 2;
        if (a.state == 1) {
            e.members.put(a.uid, LoginHandlers.now());
        }
        server.log("application " + applicationId + (a.state == 1 ? " admitted" : " rejected") + " to enterprise " + e.id);
        s.send(DECIDE, new Frame().writeByte(0).writeInt(applicationId).writeByte(a.state == 1 ? 0 : 2).writeInt(e.id));
    }

    /**
     * Request: i32 enterprise, i8 type, u16 count, then per staff utf8 name, utf8 phone, i32 department.
     * Reply: i8 2 when the asker may not add staff (he is not the owner, who holds contacts
     * management); else i8 0, u16 count, then per staff in the order sent i16 result (0 added, 1 no
     * account has that phone, 2 already a member), utf8 description. One added is a member of the
     * enterprise in the department named when it is one of the enterprise's, else in the root, under
     * the name typed.
     */
    private synchronized void addStaff(Session s, Frame r) throws IOException {
        Enterprise e = enterprises.get(r.readInt());
        r.readByte();
        int count = r.readShort();
        if (e == null || e.ownerUid != uid(s)) {
            s.send(ADD_STAFF, new Frame().writeByte(2));
            return;
        }
        Frame reply = new Frame().writeByte(0).writeShort(count);
        for (int i = 0; i < count; i++) {
            String name = r.readUtf8();
            String phone = r.readUtf8().trim();
            Department d = department(r.readInt());
            Accounts.Account a = null;
            for (Accounts.Account x : server.accounts().all()) {
                a = x.phone.equals(phone) ? x : a;
            }
            if (a == null) {
                reply.writeShort(1).writeUtf8("No account has the phone of " + name);
            } else if (e.members.containsKey(a.uid)) {
                reply.writeShort(2).writeUtf8(name + " is a member already");
            } else {
                e.members.put(a.uid, LoginHandlers.now());
                e.names.put(a.uid, name);
                if (d != null && d.enterpriseId == e.id && d.parentId != 0) {
                    e.departmentOf.put(a.uid, d.id);
                }
                server.log("staff " + a.uid + " (" + name + ") added to enterprise " + e.id);
                reply.writeShort(0).writeUtf8("");
            }
        }
        s.send(ADD_STAFF, reply);
    }

    /**
     * Request: i32 channel, i32 enterprise. Reply: i8 0, i32 enterprise, gbk link, gbk, utf8 name,
     * i32 deadline, utf8 QR code URL; the link names the enterprise and the inviter.
     */
    private synchronized void invite(Session s, Frame r) throws IOException {
        r.readInt();
        int enterpriseId = r.readInt();
        Enterprise e = enterprises.get(enterpriseId);
        if (e == null || !e.members.containsKey(uid(s))) {
            s.send(INVITE, new Frame().writeByte(1));
            return;
        }
        String link = server.baseUrl() + "invite?enterprise=" + e.id + "&inviter=" + uid(s);
        s.send(INVITE, new Frame().writeByte(0).writeInt(e.id).writeGbk(link).writeGbk("").writeUtf8(e.name)
                .writeInt(LoginHandlers.now() + 7 * 24 * 3600).writeUtf8(link));
    }

    /**
     * Request: i32 enterprise. Reply: i8 0, i32 enterprise, u16 count, then per member who has not
     * logged in since joining: i32 uid, utf8 name, utf8 phone, i8 state.
     */
    private synchronized void notActivated(Session s, Frame r) throws IOException {
        int enterpriseId = r.readInt();
        Enterprise e = enterprises.get(enterpriseId);
        List<Integer> waiting = new ArrayList<>();
        if (e != null) {
            for (int member : e.members.keySet()) {
                if (member != e.ownerUid && !loggedIn(member)) {
                    waiting.add(member);
                }
            }
        }
        Frame reply = new Frame().writeByte(0).writeInt(enterpriseId).writeShort(waiting.size());
        for (int member : waiting) {
            Accounts.Account a = server.accounts().byUid(member);
            reply.writeInt(member).writeUtf8(nameIn(e, member)).writeUtf8(a == null ? "" : a.phone).writeByte(0);
        }
        s.send(NOT_ACTIVATED, reply);
    }

    private boolean loggedIn(int uid) {
        for (Session other : server.sessions()) {
            if (other.loggedIn && uid(other) == uid) {
                return true;
            }
        }
        return false;
    }

    /** Request: i32 mode, u16 count, i32 uids. Reply: i8 0 (sent), i32 time. */
    private void activate(Session s, Frame r) throws IOException {
        r.readInt();
        int count = r.readShort();
        for (int i = 0; i < count; i++) {
            server.log("activation SMS for uid " + r.readInt());
        }
        s.send(ACTIVATE, new Frame().writeByte(0).writeInt(LoginHandlers.now()));
    }

    /**
     * Request: i32 enterprise. Reply: i8 0, i32 enterprise, utf8 name, utf8 owner name, gbk, i8,
     * i32 the owner's uid (the app's admin id), utf8 icon, u16, utf8, utf8 owner phone, utf8, i8 verification, i8 1; or i8 1,
     * i32 enterprise for one there is not, or that the asker neither belongs to nor applied to.
     */
    private synchronized void info(Session s, Frame r) throws IOException {
        int enterpriseId = r.readInt();
        Enterprise e = enterprises.get(enterpriseId);
        if (e == null || !e.members.containsKey(uid(s)) && pending(enterpriseId, uid(s)) == null) {
            s.send(INFO, new Frame().writeByte(1).writeInt(enterpriseId));
            return;
        }
        Accounts.Account owner = server.accounts().byUid(e.ownerUid);
        s.send(INFO, new Frame().writeByte(0).writeInt(e.id).writeUtf8(e.name).writeUtf8(nameOf(e.ownerUid)).writeGbk("")
                .writeByte(0).writeInt(e.ownerUid).writeUtf8("").writeShort(0).writeUtf8("")
                .writeUtf8(owner == null ? "" : owner.phone).writeUtf8("").writeByte(e.verifyStatus).writeByte(1));
    }

    /**
     * Request: sub 0. Reply: sub 0, i8 0 (sent), u16 seconds before another may be asked for,
     * utf8 text; there is no SMS here, so the text carries the code the owner's phone would get.
     */
    private synchronized void dismissCode(Session s, Frame r) throws IOException {
        r.readByte();
        String code = String.format("%06d", (uid(s) * 7919 + LoginHandlers.now()) % 1000000);
        for (Enterprise e : enterprises.values()) {
            if (e.ownerUid == uid(s)) {
                e.dismissCode = code;
            }
        }
        s.send(DISMISS_CODE, new Frame().writeByte(0).writeByte(0).writeShort(60).writeUtf8("code " + code));
    }

    /**
     * Request: i32 enterprise, gbk code (empty to quit). Reply: i32 enterprise, i8 type (1 quit,
     * 2 dismissed), i8 result (0 done, 1 wrong code, 3 not a member), utf8 text.
     */
    private synchronized void leave(Session s, Frame r) throws IOException {
        int enterpriseId = r.readInt();
        String code = r.readGbk();
        Enterprise e = enterprises.get(enterpriseId);
        if (e == null || !e.members.containsKey(uid(s))) {
            s.send(LEAVE, new Frame().writeInt(enterpriseId).writeByte(1).writeByte(3).writeUtf8("not a member"));
        } else if (e.ownerUid == uid(s)) {
            if (e.dismissCode == null || !e.dismissCode.equals(code)) {
                s.send(LEAVE, new Frame().writeInt(enterpriseId).writeByte(2).writeByte(1).writeUtf8("wrong code"));
                return;
            }
            enterprises.remove(enterpriseId);
            s.send(LEAVE, new Frame().writeInt(enterpriseId).writeByte(2).writeByte(0).writeUtf8(""));
        } else {
            e.members.remove(uid(s));
            e.names.remove(uid(s));
            s.send(LEAVE, new Frame().writeInt(enterpriseId).writeByte(1).writeByte(0).writeUtf8(""));
        }
    }

    /** Request: utf8 JSON {uid, type, data: JSON {company_id, company_name, verify_status}}. Reply: gbk text. */
    private synchronized void verify(Session s, Frame r) throws IOException {
        String json = r.readUtf8();
        int enterpriseId = intField(json.replace("\\\"", "\""), "company_id");
        Enterprise e = enterprises.get(enterpriseId);
        if (e == null || e.ownerUid != uid(s)) {
            s.send(VERIFY, new Frame().writeGbk("only the owner can apply"));
            return;
        }
        e.verifyStatus = 1;
        s.send(VERIFY, new Frame().writeGbk("verification applied for " + e.name));
    }

    static int intField(String json, String key) {
        int at = json.indexOf("\"" + key + "\"");
        if (at < 0) {
            return -1;
        }
        int i = json.indexOf(':', at) + 1;
        int j = i;
        while (j < json.length() && (Character.isDigit(json.charAt(j)) || json.charAt(j) == '-' || json.charAt(j) == ' ')) {
            j++;
        }
        return Integer.parseInt(json.substring(i, j).trim());
    }

    /** Request: sub 1, i32 type, u16 count, utf8 words. Reply: sub 1, i32 type, u16 count, utf8 the words refused. */
    private void filter(Session s, Frame r) throws IOException {
        r.readByte();
        int type = r.readInt();
        int count = r.readShort();
        List<String> refused = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            String word = r.readUtf8();
            for (String bad : FILTERED) {
                if (word.contains(bad)) {
                    refused.add(word);
                }
            }
        }
        Frame reply = new Frame().writeByte(1).writeInt(type).writeShort(refused.size());
        for (String word : refused) {
            reply.writeUtf8(word);
        }
        s.send(FILTER, reply);
    }

    /** Request: i32 tag. Reply: u16 0, i32 tag, u16 count, then i32 id and gbk base64 of the UTF-8 name. */
    private void jobs(Session s, Frame r) throws IOException {
        int tag = r.readInt();
        server.log("jobs (tag " + tag + "): " + JOB_NAMES.length);
        Frame reply = new Frame().writeShort(0).writeInt(tag).writeShort(JOB_NAMES.length);
        for (int i = 0; i < JOB_NAMES.length; i++) {
            reply.writeInt(i + 1).writeGbk(Base64.getEncoder().encodeToString(JOB_NAMES[i].getBytes(StandardCharsets.UTF_8)));
        }
        s.send(JOBS, reply);
    }
}
