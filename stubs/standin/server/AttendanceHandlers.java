package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in server: attendance (command 2153, AttendanceProtocol), field sign-in (1924 submit, 1926
 * one user's signs of a day, 0x787 a department's signed and unsigned users, 0x815 and 2070 the
 * sign settings) and the server time (1925, WebTimeProtocol). Rules, clock-ins, appeals and signs
 * are kept per enterprise as the clients send them, and every answer is computed from them: a
 * clock-in is late or early against the rule of its user, the records and the day hints come from
 * the clock-ins kept, the appeal lists from the appeals and who may approve them (the managers of
 * the applicant's rule, else its creator). The stand-in has no department tree: a rule that names
 * a department covers every account, and a department's members are all accounts.
 * Bodies: AttendanceProtocol requests are a sub-command byte and its fields; replies start with
 * the same byte.
 */
public final class AttendanceHandlers {
    static final int ATTENDANCE = 2153;
    static final int WEB_TIME = 1925;
    static final int SUBMIT_SIGN = 1924;
    static final int USER_SIGNS = 1926;
    static final int GROUP_SIGNS = 0x787;
    static final int SIGN_SETTING = 0x815;
    static final int SET_SIGN_SETTING = 2070;

    static final int NOT_IN_GROUP = 59943;
    static final int APPEAL_FAIL = 59948;
    static final int NO_LIMIT = 59950;
    static final int MEMBERS_EMPTY = 59957;
    static final int APPEAL_DONE = 59958;

    private static final class Rule {
        int id;
        int creator;
        JsonObject json;
        final List<Integer> members = new ArrayList<>();
        final List<Integer> departments = new ArrayList<>();
        final List<Integer> managers = new ArrayList<>();

        boolean covers(int uid) {
            return members.contains(uid) || !departments.isEmpty();
        }

        /** Seconds of the day of the first shift's start and end, from "start,end;...". */
        int[] shift() {
            String[] s = json.get("dutyOffDutyTime").getAsString().split(";")[0].split(",");
            return s.length < 2 ? new int[]{32400, 64800} : new int[]{Integer.parseInt(s[0].trim()), Integer.parseInt(s[1].trim())};
        }

        boolean allows(String flag) {
            return json.has(flag) && json.get(flag).getAsInt() == 1;
        }
    }

    private static final class Record {
        int id, uid, time, date, type, status, appealState;
        String location;
    }

    private static final class Appeal {
        int id, uid, recordId, time, type, state;
        String reason, images;
    }

    private static final class Sign {
        int id, uid, time, date;
        String json;
    }

    private static final class Company {
        final Map<Integer, Rule> rules = new LinkedHashMap<>();
        final List<Record> records = new ArrayList<>();
        final Map<Integer, Appeal> appeals = new LinkedHashMap<>();
        final List<Sign> signs = new ArrayList<>();
        int remindStart = 10;
        int remindEnd = 10;
        boolean signVisible = true;
        boolean signAuto;
        int signInterval = 1000;
    }

    private final StandInServer server;
    private final Map<Integer, Company> companies = new HashMap<>();
    private int nextId = 1;

    AttendanceHandlers(StandInServer server) {
        this.server = server;
        server.register(WEB_TIME, (s, r) -> s.send(WEB_TIME, new Frame().writeByte(0).writeInt(LoginHandlers.now())));
        server.register(ATTENDANCE, this::attendance);
        server.register(SUBMIT_SIGN, this::submitSign);
        server.register(USER_SIGNS, this::userSigns);
        server.register(GROUP_SIGNS, this::groupSigns);
        server.register(SIGN_SETTING, this::signSetting);
        server.register(SET_SIGN_SETTING, this::setSignSetting);
    }

    /** The appeals of the enterprise's members: each one's reason and its images as the app sent them. */
    public synchronized List<String> appealsOf(int enterprise) {
        List<String> out = new ArrayList<>();
        for (Appeal a : company(enterprise).appeals.values()) {
            out.add(a.reason + " " + a.images);
        }
        return out;
    }

    /** The signs the enterprise's members submitted (the sign JSON each sent, 1924), in order. */
    public synchronized List<String> signsOf(int enterprise) {
        List<String> out = new ArrayList<>();
        for (Sign sign : company(enterprise).signs) {
            out.add(sign.json);
        }
        return out;
    }

    /**
     * A rule of the enterprise (the rule JSON the app sends, sub-command 7) with the account as its
     * creator, manager and member (out of the company's other rules), as its company's admin made it
     * before the test; its id.
     */
    public synchronized int ruleOf(int enterprise, String account, String json) {
        int uid = server.accounts().find(account).uid;
        Rule rule = new Rule();
        rule.id = nextId++;
        rule.creator = uid;
        rule.json = JsonParser.parseString(json).getAsJsonObject();
        rule.members.add(uid);
        rule.managers.add(uid);
        for (Rule other : company(enterprise).rules.values()) {
            other.members.remove(Integer.valueOf(uid)); // a member keeps to one rule
        }
        company(enterprise).rules.put(rule.id, rule);
        server.log("attendance: rule " + rule.id + " of " + enterprise + " for " + account);
        return rule.id;
    }

    private synchronized Company company(int id) {
        return companies.computeIfAbsent(id, k -> new Company());
    }

    static int dayStart(int time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time * 1000L);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return (int) (c.getTimeInMillis() / 1000);
    }

    private static Rule ruleOf(Company c, int uid) {
        for (Rule rule : c.rules.values()) {
            if (rule.covers(uid)) {
                return rule;
            }
        }
        return null;
    }

    private static List<Integer> approvers(Company c, int uid) {
        Rule rule = ruleOf(c, uid);
        List<Integer> ids = new ArrayList<>();
        if (rule != null) {
            ids.addAll(rule.managers);
            if (ids.isEmpty()) {
                ids.add(rule.creator);
            }
        }
        return ids;
    }

    private static Record record(Company c, int id) {
        for (Record r : c.records) {
            if (r.id == id) {
                return r;
            }
        }
        return null;
    }

    private static int uid(Session s) {
        return s.account == null ? 0 : s.account.uid;
    }

    private static List<Integer> readIds(Frame r) {
        List<Integer> ids = new ArrayList<>();
        for (int n = r.readShort(); n > 0; n--) {
            ids.add(r.readInt());
        }
        return ids;
    }

    private static Frame writeIds(Frame f, List<Integer> ids) {
        f.writeShort(ids.size());
        for (int id : ids) {
            f.writeInt(id);
        }
        return f;
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private synchronized void attendance(Session s, Frame r) throws IOException {
        int sub = r.readByte();
        Frame f = new Frame().writeByte(sub);
        int me = uid(s);
        server.log("attendance: sub-command " + sub + " from uid " + me);
        switch (sub) {
            case 1: submit(s, r, f, me); return;
            case 2: {
                int uid = r.readInt();
                int cid = r.readInt();
                Company c = company(cid);
                int date = r.readInt();
                int day = date == 0 ? dayStart(LoginHandlers.now()) : dayStart(date);
                List<Record> list = new ArrayList<>();
                for (Record rec : c.records) {
                    if (rec.uid == uid && rec.date == day) {
                        list.add(rec);
                    }
                }
                f.writeShort(0).writeInt(cid).writeInt(uid).writeInt(0).writeInt(day).writeShort(list.size());
                for (Record rec : list) {
                    JsonObject loc = JsonParser.parseString(rec.location).getAsJsonObject();
                    f.writeInt(rec.id).writeInt(rec.time).writeByte(rec.type).writeByte(rec.status).writeUtf8(rec.location)
                            .writeByte(rec.appealState).writeByte(0).writeUtf8(text(loc, "wifiName")).writeUtf8(text(loc, "wifiMac"));
                }
                break;
            }
            case 3: {
                int uid = r.readInt();
                int cid = r.readInt();
                Company c = company(cid);
                List<Appeal> list = new ArrayList<>();
                for (Appeal a : c.appeals.values()) {
                    if (a.uid == uid) {
                        list.add(a);
                    }
                }
                f.writeShort(0).writeInt(uid).writeInt(cid).writeShort(list.size());
                for (Appeal a : list) {
                    f.writeInt(a.id).writeInt(a.recordId).writeInt(a.time).writeByte(a.type).writeByte(a.state);
                }
                break;
            }
            case 4: {
                int cid = r.readInt();
                int kind = r.readByte();
                Company c = company(cid);
                List<Appeal> list = new ArrayList<>();
                for (Appeal a : c.appeals.values()) {
                    boolean done = a.state != 1;
                    if (approvers(c, a.uid).contains(me) && done == (kind == 3)) {
                        list.add(a);
                    }
                }
                f.writeShort(0).writeInt(cid).writeByte(kind).writeShort(list.size());
                for (Appeal a : list) {
                    f.writeInt(a.uid).writeInt(a.id).writeInt(a.recordId).writeInt(a.time).writeByte(a.type).writeByte(a.state);
                }
                break;
            }
            case 5: {
                int uid = r.readInt();
                int cid = r.readInt();
                Record rec = record(company(cid), r.readInt());
                if (rec == null) {
                    f.writeShort(1);
                    break;
                }
                JsonObject loc = JsonParser.parseString(rec.location).getAsJsonObject();
                f.writeShort(0).writeInt(cid).writeInt(uid).writeInt(rec.id).writeInt(rec.time).writeInt(rec.date)
                        .writeByte(rec.type).writeByte(rec.status).writeUtf8(rec.location).writeByte(rec.appealState)
                        .writeByte(0).writeUtf8(text(loc, "wifiName")).writeUtf8(text(loc, "wifiMac"));
                break;
            }
            case 6: {
                int cid = r.readInt();
                Company c = company(cid);
                Record rec = record(c, r.readInt());
                int type = r.readByte();
                String reason = r.readUtf8();
                String images = r.readUtf8();
                if (rec == null || rec.uid != me || rec.appealState == 1 || rec.appealState == 3) {
                    f.writeShort(APPEAL_FAIL);
                    break;
                }
                Appeal a = new Appeal();
                a.id = nextId++;
                a.uid = me;
                a.recordId = rec.id;
                a.time = LoginHandlers.now();
                a.type = type;
                a.state = 1;
                a.reason = reason;
                a.images = images;
                c.appeals.put(a.id, a);
                rec.appealState = 1;
                f.writeShort(0).writeInt(cid).writeInt(rec.id);
                break;
            }
            case 7: {
                int cid = r.readInt();
                int ruleId = r.readInt();
                Rule rule = new Rule();
                rule.json = JsonParser.parseString(r.readUtf8()).getAsJsonObject();
                rule.members.addAll(readIds(r));
                rule.departments.addAll(readIds(r));
                rule.managers.addAll(readIds(r));
                f.writeShort(rule.members.isEmpty() && rule.departments.isEmpty() ? MEMBERS_EMPTY : 0).writeInt(cid);
                if (rule.members.isEmpty() && rule.departments.isEmpty()) {
                    break;
                }
                Company c = company(cid);
                Rule old = c.rules.get(ruleId);
                rule.id = old == null ? nextId++ : ruleId;
                rule.creator = old == null ? me : old.creator;
                c.rules.put(rule.id, rule);
                f.writeByte(old == null ? 0 : 1).writeInt(rule.id);
                break;
            }
            case 8: {
                int cid = r.readInt();
                Company c = company(cid);
                Appeal a = c.appeals.get(r.readInt());
                Record rec = a == null ? null : record(c, a.recordId);
                if (rec == null) {
                    f.writeShort(1).writeInt(cid).writeInt(0).writeInt(0);
                    break;
                }
                JsonObject d = JsonParser.parseString(rec.location).getAsJsonObject();
                Rule rule = ruleOf(c, a.uid);
                d.addProperty("signId", rec.id);
                d.addProperty("signTime", rec.time);
                d.addProperty("timeStamp", rec.date);
                d.addProperty("signStatus", rec.status);
                d.addProperty("signType", rec.type);
                d.addProperty("groupName", rule == null ? "" : text(rule.json, "groupName"));
                d.addProperty("dutyOffDutyTime", rule == null ? "" : text(rule.json, "dutyOffDutyTime"));
                d.addProperty("wifiStatus", 0);
                d.addProperty("appealType", a.type);
                d.addProperty("reason", a.reason);
                d.addProperty("images", a.images);
                d.addProperty("appealTime", a.time);
                d.addProperty("status", a.state);
                f.writeShort(0).writeInt(cid).writeInt(a.id).writeInt(a.uid).writeUtf8(d.toString());
                writeIds(f, approvers(c, a.uid));
                break;
            }
            case 9: {
                int cid = r.readInt();
                int ruleId = r.readInt();
                Company c = company(cid);
                List<Rule> list = new ArrayList<>();
                for (Rule rule : c.rules.values()) {
                    if (ruleId == 0 || rule.id == ruleId) {
                        list.add(rule);
                    }
                }
                f.writeShort(0).writeInt(cid).writeInt(0).writeShort(list.size());
                for (Rule rule : list) {
                    f.writeInt(rule.id).writeUtf8(rule.json.toString()).writeInt(rule.creator);
                    writeIds(writeIds(writeIds(f, rule.members), rule.departments), rule.managers);
                }
                break;
            }
            case 10: {
                int cid = r.readInt();
                int ruleId = r.readInt();
                f.writeShort(company(cid).rules.remove(ruleId) == null ? 1 : 0).writeInt(cid).writeInt(ruleId);
                break;
            }
            case 11: {
                int cid = r.readInt();
                Company c = company(cid);
                Appeal a = c.appeals.get(r.readInt());
                int state = r.readByte();
                int err = a == null || !approvers(c, a.uid).contains(me) ? NO_LIMIT : a.state != 1 ? APPEAL_DONE : 0;
                if (err == 0) {
                    a.state = state;
                    record(c, a.recordId).appealState = state;
                }
                f.writeShort(err).writeInt(cid).writeInt(a == null ? 0 : a.id).writeByte(state).writeInt(a == null ? 0 : a.recordId);
                break;
            }
            case 12: {
                int cid = r.readInt();
                Company c = company(cid);
                Appeal a = c.appeals.get(r.readInt());
                int err = a == null || a.uid != me ? NO_LIMIT : a.state != 1 ? APPEAL_DONE : 0;
                if (err == 0) {
                    a.state = 2;
                    record(c, a.recordId).appealState = 2;
                }
                f.writeShort(err).writeInt(cid).writeInt(a == null ? 0 : a.id);
                break;
            }
            case 13: {
                int cid = r.readInt();
                int ruleId = r.readInt();
                List<Integer> members = readIds(r);
                List<Integer> departments = readIds(r);
                List<Integer> takenMembers = new ArrayList<>();
                List<Integer> takenDepartments = new ArrayList<>();
                for (Rule rule : company(cid).rules.values()) {
                    if (rule.id == ruleId) {
                        continue;
                    }
                    for (int id : members) {
                        if (rule.members.contains(id) && !takenMembers.contains(id)) {
                            takenMembers.add(id);
                        }
                    }
                    for (int id : departments) {
                        if (rule.departments.contains(id) && !takenDepartments.contains(id)) {
                            takenDepartments.add(id);
                        }
                    }
                }
                f.writeShort(0).writeInt(cid).writeInt(ruleId);
                writeIds(writeIds(f, takenMembers), takenDepartments);
                break;
            }
            case 14: {
                int cid = r.readInt();
                Company c = company(cid);
                c.remindStart = r.readInt();
                c.remindEnd = r.readInt();
                f.writeShort(0).writeInt(cid);
                break;
            }
            case 15: {
                int cid = r.readInt();
                Company c = company(cid);
                f.writeShort(0).writeInt(cid).writeInt(c.remindStart).writeInt(c.remindEnd);
                break;
            }
            case 16:
                f.writeShort(0).writeInt(r.readInt()).writeByte(0).writeByte(0);
                break;
            case 17: {
                int cid = r.readInt();
                int recordId = r.readInt();
                Rule rule = ruleOf(company(cid), me);
                f.writeShort(0).writeInt(cid).writeInt(recordId).writeByte(rule != null && rule.allows("imageFlag") ? 0 : 1);
                break;
            }
            case 18:
                f.writeShort(0).writeInt(r.readInt()).writeInt(0);
                break;
            case 19: hints(r, f, me); break;
            case 20: {
                int cid = r.readInt();
                Rule rule = ruleOf(company(cid), me);
                if (rule == null) {
                    f.writeShort(NOT_IN_GROUP).writeInt(cid);
                    break;
                }
                int[] shift = rule.shift();
                String wifi = text(rule.json, "wifiInfo");
                f.writeShort(0).writeInt(cid).writeInt(shift[0]).writeInt(shift[1]).writeUtf8(text(rule.json, "places"))
                        .writeUtf8(wifi).writeByte(wifi.isEmpty() || "[]".equals(wifi) ? 1 : 0);
                break;
            }
            default:
                server.log("attendance: no answer for sub-command " + sub);
                return;
        }
        s.send(ATTENDANCE, f);
    }

    /**
     * A clock-in: 1 starts work, 2 ends it. Late (1) or early (2) against the user's rule is only
     * recorded once the user confirms (the continue flag); until then the reply is the warning.
     */
    private void submit(Session s, Frame r, Frame f, int me) throws IOException {
        int type = r.readByte();
        boolean goOn = r.readByte() == 1;
        int cid = r.readInt();
        String location = r.readUtf8();
        r.readByte();
        Company c = company(cid);
        Rule rule = ruleOf(c, me);
        if (rule == null) {
            s.send(ATTENDANCE, f.writeShort(NOT_IN_GROUP).writeInt(cid));
            return;
        }
        int now = LoginHandlers.now();
        int second = now - dayStart(now);
        int[] shift = rule.shift();
        int grace = rule.allows("lateFlag") ? rule.json.get("lateRange").getAsInt() : 0;
        int status = type == 1 ? (second > shift[0] + grace ? 1 : 0) : (second < shift[1] ? 2 : 0);
        f.writeShort(0).writeInt(cid).writeByte(type).writeByte(goOn ? 1 : 0).writeByte(status);
        if (status != 0 && !goOn) {
            s.send(ATTENDANCE, f);
            return;
        }
        Record rec = new Record();
        rec.id = nextId++;
        rec.uid = me;
        rec.time = now;
        rec.date = dayStart(now);
        rec.type = type;
        rec.status = status;
        rec.location = location;
        c.records.add(rec);
        server.log("attendance: clock-in " + rec.id + " of uid " + me + ", type " + type + ", status " + status);
        s.send(ATTENDANCE, f.writeInt(rec.id).writeInt(rec.time).writeUtf8(location).writeInt(rec.date).writeByte(0));
    }

    /** The days of [start, end] with clock-ins: normal ones and ones with a late, early or missing clock-in. */
    private void hints(Frame r, Frame f, int me) {
        int cid = r.readInt();
        int start = r.readInt();
        int end = r.readInt();
        Map<Integer, Boolean> days = new LinkedHashMap<>();
        for (Record rec : company(cid).records) {
            if (rec.uid == me && rec.date >= start && rec.date <= end) {
                boolean ok = rec.status == 0 || rec.appealState == 3;
                days.merge(rec.date, ok, Boolean::logicalAnd);
            }
        }
        StringBuilder normal = new StringBuilder();
        StringBuilder error = new StringBuilder();
        for (Map.Entry<Integer, Boolean> e : days.entrySet()) {
            StringBuilder b = e.getValue() ? normal : error;
            b.append(b.length() == 0 ? "" : ",").append(e.getKey());
        }
        f.writeShort(0).writeInt(cid).writeInt(start).writeInt(end).writeUtf8(error.toString()).writeUtf8(normal.toString());
    }

    private synchronized void submitSign(Session s, Frame r) throws IOException {
        int ns = r.readInt();
        Sign sign = new Sign();
        sign.id = nextId++;
        sign.uid = uid(s);
        sign.time = LoginHandlers.now();
        sign.date = dayStart(sign.time);
        sign.json = r.readUtf8();
        company(ns).signs.add(sign);
        server.log("sign: " + sign.id + " of uid " + sign.uid + " in " + ns);
        s.send(SUBMIT_SIGN, new Frame().writeByte(0).writeInt(0).writeInt(ns));
    }

    /** One user's signs of a day; the reply carries the user id as its header param. */
    private synchronized void userSigns(Session s, Frame r) throws IOException {
        int uid = r.readInt();
        int ns = r.readInt();
        int day = dayStart(r.readInt());
        List<Sign> list = new ArrayList<>();
        for (Sign sign : company(ns).signs) {
            if (sign.uid == uid && sign.date == day) {
                list.add(sign);
            }
        }
        Frame f = new Frame().writeByte(0).writeInt(ns).writeInt(day).writeShort(list.size());
        for (Sign sign : list) {
            JsonObject o = JsonParser.parseString(sign.json).getAsJsonObject();
            JsonElement images = o.get("imageUrls");
            o.addProperty("imageUrls", images == null ? "[]" : images.isJsonArray() ? images.toString() : images.getAsString());
            f.writeInt(sign.id).writeInt(sign.time).writeUtf8(o.toString());
        }
        s.send(USER_SIGNS, uid, f);
    }

    private synchronized void groupSigns(Session s, Frame r) throws IOException {
        int department = r.readInt();
        int ns = r.readInt();
        int day = dayStart(r.readInt());
        List<Integer> signed = new ArrayList<>();
        for (Sign sign : company(ns).signs) {
            if (sign.date == day && !signed.contains(sign.uid)) {
                signed.add(sign.uid);
            }
        }
        // the enterprise's members who have not signed that day
        List<Integer> notSigned = new ArrayList<>();
        for (EnterpriseHandlers.Enterprise e : server.enterprises().enterprisesOf(uid(s))) {
            for (int member : e.id == ns ? e.members.keySet() : java.util.Collections.<Integer>emptySet()) {
                if (!signed.contains(member)) {
                    notSigned.add(member);
                }
            }
        }
        server.log("sign: department " + department + " of " + ns + " on " + day + ": " + signed.size() + " signed");
        Frame f = new Frame().writeByte(0).writeInt(ns).writeInt(day);
        s.send(GROUP_SIGNS, writeIds(writeIds(f, signed), notSigned));
    }

    private synchronized void signSetting(Session s, Frame r) throws IOException {
        int ns = r.readInt();
        Company c = company(ns);
        s.send(SIGN_SETTING, new Frame().writeByte(0).writeInt(ns).writeByte(c.signVisible ? 1 : 0)
                .writeByte(c.signAuto ? 1 : 0).writeInt(c.signInterval));
    }

    private synchronized void setSignSetting(Session s, Frame r) throws IOException {
        int ns = r.readInt();
        Company c = company(ns);
        c.signVisible = r.readByte() == 1;
        c.signAuto = r.readByte() == 1;
        c.signInterval = r.readInt();
        s.send(SET_SIGN_SETTING, new Frame().writeByte(0).writeInt(ns));
    }
}
