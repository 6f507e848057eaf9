package standin.server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in server: the reminders ("timers"), kept per account from what the clients sent. Each
 * handler reads the request as the app's remind protocol writes it and answers in the layout that
 * protocol reads: 0x553 add (the reminder gets a server id), 0x556 modify, 0x555 delete. A while
 * after login (as the timers service answers after the node server's login, when the client shows
 * its main screen) the account's reminders are sent (0x554 each) and the list is closed (0x55A);
 * from then on, each second, a reminder whose time (when it has one) has come goes off: the client is told (0x559,
 * its id and time) and the office assistant (uid 6) sends the timer's notice (1057 sub 21, app
 * type 12, the reminder's id and text).
 */
public final class RemindHandlers {
    static final int ADD = 0x553;
    static final int GET = 0x554;
    static final int DELETE = 0x555;
    static final int MODIFY = 0x556;
    static final int DONE = 0x559;
    static final int SYNC = 0x55A;
    static final int OFFICE_ASSISTANT = 6;
    static final int TIMER_APP = 12;

    static final class Reminder {
        int id;
        int level;
        int mode;
        /** The reminder's time (seconds). */
        int time;
        String title = "";
        String summary = "";
        int limit;
        List<int[]> tags = new ArrayList<>();
        int step;
        int interval;
        int offset;
        int status;
        String remark = "";
        boolean fired;
    }

    private final StandInServer server;
    private final Map<Integer, Map<Integer, Reminder>> reminders = new LinkedHashMap<>();
    private int nextId = 5000;
    private int nextNotice = 90000;
    /** The sessions whose reminders were sent: their timers go off. */
    private final java.util.Set<Session> synced = java.util.Collections.newSetFromMap(new java.util.concurrent.ConcurrentHashMap<>());
    private final java.util.concurrent.ScheduledExecutorService timers =
            java.util.concurrent.Executors.newSingleThreadScheduledExecutor(r -> {
                Thread t = new Thread(r, "stand-in timers");
                t.setDaemon(true);
                return t;
            });

    RemindHandlers(StandInServer server) {
        this.server = server;
        server.register(ADD, this::add);
        server.register(MODIFY, this::modify);
        server.register(DELETE, this::delete);
        timers.scheduleWithFixedDelay(this::tick, 1, 1, java.util.concurrent.TimeUnit.SECONDS);
    }

    /** Each second: the reminders due of each synced session go off. */
    private void tick() {
        for (Session s : new ArrayList<>(synced)) {
            if (!s.loggedIn || !server.sessions().contains(s)) {
                synced.remove(s);
                continue;
            }
            List<Reminder> due = new ArrayList<>();
            synchronized (this) {
                for (Reminder r : of(s.account.uid).values()) {
                    if (!r.fired && r.time > 0 && r.time <= now()) {
                        r.fired = true;
                        due.add(r);
                    }
                }
            }
            for (Reminder r : due) {
                try {
                    goOff(s, r);
                } catch (IOException e) {
                    synced.remove(s);
                }
            }
        }
    }

    private synchronized Map<Integer, Reminder> of(int uid) {
        return reminders.computeIfAbsent(uid, k -> new LinkedHashMap<>());
    }

    private static int now() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    /** A reminder the account made before (on another device): its text and time (seconds). */
    public synchronized int put(String account, String title, int time) {
        Reminder r = new Reminder();
        r.id = nextId++;
        r.title = title;
        r.time = time;
        r.level = now();
        r.status = r.level;
        of(server.accounts().find(account).uid).put(r.id, r);
        return r.id;
    }

    /** The texts of the account's reminders, as kept here. */
    public synchronized List<String> titles(String account) {
        List<String> out = new ArrayList<>();
        for (Reminder r : of(server.accounts().find(account).uid).values()) {
            out.add(r.title);
        }
        return out;
    }

    private static void readTags(Frame f, Reminder r) {
        int n = f.readShort();
        r.tags.clear();
        for (int i = 0; i < n; i++) {
            int type = f.readByte();
            r.tags.add(new int[] {type, f.readInt()});
        }
    }

    private static Frame writeTags(Frame f, Reminder r) {
        f.writeShort(r.tags.size());
        for (int[] t : r.tags) {
            f.writeByte(t[0]).writeInt(t[1]);
        }
        return f;
    }

    /** AddRemind: i32 kind, i32 level, u8 mode, i32 time, title, summary, tags, u8 step, u8 interval, i32 status, i32 offset, remark. */
    private void add(Session s, Frame f) throws IOException {
        if (s.account == null) {
            return;
        }
        int kind = f.readInt();
        Reminder r = new Reminder();
        r.level = f.readInt();
        r.mode = f.readByte();
        r.time = f.readInt();
        r.title = f.readUtf8();
        r.summary = f.readUtf8();
        readTags(f, r);
        r.step = f.readByte();
        r.interval = f.readByte();
        r.status = f.readInt();
        r.offset = f.readInt();
        r.remark = f.readUtf8();
        synchronized (this) {
            r.id = nextId++;
            of(s.account.uid).put(r.id, r);
        }
        server.log("reminder " + r.id + " added for " + s.account.name + ": " + r.title);
        Frame a = new Frame().writeInt(kind).writeByte(0).writeInt(r.id).writeInt(r.level).writeByte(r.mode)
                .writeInt(r.time).writeUtf8(r.title).writeUtf8(r.summary);
        writeTags(a, r).writeByte(r.step).writeByte(r.interval).writeInt(r.status).writeInt(r.offset);
        if (r.mode == 10) {
            a.writeUtf8(r.remark);
        }
        s.send(ADD, a);
    }

    /** ModifyRemind: i32 id, u8 mode, i32 time, title, summary, u8 limit, tags, u8 step, u8 interval, i32 offset, i32 status, remark. */
    private void modify(Session s, Frame f) throws IOException {
        if (s.account == null) {
            return;
        }
        int id = f.readInt();
        Reminder r = of(s.account.uid).get(id);
        if (r == null) {
            s.send(MODIFY, new Frame().writeByte(1).writeInt(id));
            return;
        }
        synchronized (this) {
            r.mode = f.readByte();
            int time = f.readInt();
            r.fired &= time == r.time;
            r.time = time;
            r.title = f.readUtf8();
            r.summary = f.readUtf8();
            r.limit = f.readByte();
            readTags(f, r);
            r.step = f.readByte();
            r.interval = f.readByte();
            r.offset = f.readInt();
            r.status = f.readInt();
            r.remark = f.readUtf8();
        }
        Frame a = new Frame().writeByte(0).writeInt(r.id).writeByte(r.mode).writeInt(r.time).writeUtf8(r.title)
                .writeUtf8(r.summary).writeByte(r.limit);
        writeTags(a, r).writeByte(r.step).writeByte(r.interval).writeInt(r.offset).writeInt(r.status);
        if (r.mode == 10) {
            a.writeUtf8(r.remark);
        }
        s.send(MODIFY, a);
    }

    /** DeleteRemind: i32 id; answered u8 result, i32 id. */
    private void delete(Session s, Frame f) throws IOException {
        if (s.account == null) {
            return;
        }
        int id = f.readInt();
        Reminder gone;
        synchronized (this) {
            gone = of(s.account.uid).remove(id);
        }
        s.send(DELETE, new Frame().writeByte(gone == null ? 1 : 0).writeInt(id));
    }

    /** At login: a while after, the account's reminders are sent (see sync). */
    void loggedIn(Session s) {
        if (s.account != null) {
            timers.schedule(() -> {
                try {
                    sync(s);
                } catch (IOException e) {
                    server.log("reminders not sent: " + e.getMessage());
                }
            }, 2, java.util.concurrent.TimeUnit.SECONDS);
        }
    }

    /** The account's reminders (0x554 each, as GetRemind reads them), then 0x55A; its timers then go off. */
    private void sync(Session s) throws IOException {
        List<Reminder> list;
        synchronized (this) {
            list = new ArrayList<>(of(s.account.uid).values());
        }
        for (Reminder r : list) {
            Frame g = new Frame().writeInt(r.id).writeInt(r.level).writeByte(r.mode).writeInt(r.time)
                    .writeUtf8(r.title).writeUtf8(r.summary).writeByte(r.limit);
            writeTags(g, r).writeByte(r.step).writeByte(r.interval).writeInt(r.offset).writeUtf8("").writeInt(r.status);
            if (r.mode == 10) {
                g.writeUtf8(r.remark);
            }
            s.send(GET, g);
        }
        s.send(SYNC, new Frame());
        synced.add(s);
    }

    /**
     * A reminder's time came: 0x559 (i32 id, i32 time), then the office assistant's notice as
     * ReceiveChatMsgHandler.handleOfficeAssistantMsg reads it: i32 uid, i32 app type, utf8 json,
     * i32 server time, i32 msg id, u8 offline, u16 count, u8 state, utf8, u8 system, utf8, utf8
     * data, u8, i32 enterprise.
     */
    private void goOff(Session s, Reminder r) throws IOException {
        server.log("reminder " + r.id + " goes off for " + s.account.name);
        s.send(DONE, new Frame().writeInt(r.id).writeInt(r.time));
        String json = "{\"id\":" + r.id + ",\"title\":\"" + r.title.replace("\\", "\\\\").replace("\"", "\\\"")
                + "\",\"creator\":\"" + s.account.displayName + "\",\"targets\":[],\"notify_time\":" + r.time + "}";
        int notice;
        synchronized (this) {
            notice = nextNotice++;
        }
        s.send(ChatHandlers.RECEIVE_CHAT, new Frame().writeByte(21).writeInt(OFFICE_ASSISTANT).writeInt(TIMER_APP)
                .writeUtf8(json).writeInt(r.time).writeInt(notice).writeByte(0).writeShort(1).writeByte(0)
                .writeUtf8("").writeByte(0).writeUtf8("").writeUtf8("").writeByte(0).writeInt(0));
    }
}
