package standin.server;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in server: memos and their labels, kept per account from what the clients sent. Each
 * handler reads the request as the app's memo protocol writes it and answers in the layout that
 * protocol reads: 0x633 add (the memo gets a server id), 0x635 modify, 0x634 delete, 0x636 the
 * index, 1591 one memo's content, 1593 its index fields (priority, reminder, title, labels,
 * topping), 0x641 add labels (local ids get server ids), 1602 the labels, 1603 rename, 0x644 delete.
 */
final class MemoHandlers {
    static final int ADD = 0x633;
    static final int DELETE = 0x634;
    static final int MODIFY = 1589;
    static final int INDEX = 0x636;
    static final int CONTENT = 1591;
    static final int MODIFY_INDEX = 1593;
    static final int ADD_LABELS = 0x641;
    static final int LABELS = 1602;
    static final int RENAME_LABEL = 1603;
    static final int DELETE_LABEL = 0x644;
    /** The platform byte of an add: 3 marks a memo this client made (see the protocol). */
    static final int PLATFORM = 3;

    static final class Memo {
        int id;
        String snapshot = "";
        byte[] data = new byte[0];
        String urls = "";
        int prio;
        boolean remindMe;
        int remindTime;
        boolean pushCC;
        String title = "";
        String labels = "";
        int topping;
        int imageCount;
        int createTime;
        int updateTime;
    }

    private final Map<Integer, Map<Integer, Memo>> memos = new LinkedHashMap<>();
    private final Map<Integer, Map<Integer, String>> labels = new LinkedHashMap<>();
    private int nextId = 1000;
    /** The memos each login session added, by the temporary id the client gave them (a client sends an unanswered add again). */
    private final Map<Session, Map<Integer, Memo>> addedIn = new java.util.WeakHashMap<>();

    MemoHandlers(StandInServer server) {
        server.register(ADD, this::add);
        server.register(MODIFY, this::modify);
        server.register(DELETE, this::delete);
        server.register(INDEX, this::index);
        server.register(CONTENT, this::content);
        server.register(MODIFY_INDEX, this::modifyIndex);
        server.register(ADD_LABELS, this::addLabels);
        server.register(LABELS, this::labels);
        server.register(RENAME_LABEL, this::renameLabel);
        server.register(DELETE_LABEL, this::deleteLabel);
    }

    private static int uid(Session s) {
        return s.account == null ? 0 : s.account.uid;
    }

    private static int now() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    private synchronized Map<Integer, Memo> memosOf(Session s) {
        return memos.computeIfAbsent(uid(s), k -> new LinkedHashMap<>());
    }

    private synchronized Map<Integer, String> labelsOf(Session s) {
        return labels.computeIfAbsent(uid(s), k -> new LinkedHashMap<>());
    }

    private static byte[] readData(Frame r) {
        return r.readBytes(r.readShort());
    }

    private void add(Session s, Frame r) throws IOException {
        int tempId = r.readInt();
        Memo m = new Memo();
        m.snapshot = r.readUtf8();
        m.data = readData(r);
        m.urls = r.readUtf8();
        m.prio = r.readByte();
        m.remindMe = r.readByte() == 1;
        m.remindTime = r.readInt();
        m.pushCC = r.readByte() == 1;
        m.title = r.readUtf8();
        m.labels = r.readUtf8();
        m.topping = r.readInt();
        m.imageCount = r.readInt();
        m.createTime = m.updateTime = now();
        synchronized (this) {
            Memo added = addedIn.computeIfAbsent(s, k -> new LinkedHashMap<>()).putIfAbsent(tempId, m);
            if (added != null) {
                m = added;
            } else {
                m.id = nextId++;
            }
        }
        memosOf(s).put(m.id, m);
        Frame f = new Frame().writeByte(0).writeInt(tempId).writeInt(m.id).writeUtf8(m.snapshot)
                .writeShort(m.data.length).writeBytes(m.data).writeUtf8(m.urls).writeByte(m.prio)
                .writeByte(m.remindMe ? 1 : 0).writeInt(m.remindTime).writeByte(m.pushCC ? 1 : 0)
                .writeInt(m.createTime).writeByte(PLATFORM).writeUtf8(m.title).writeUtf8(m.labels)
                .writeInt(m.topping).writeInt(m.imageCount);
        s.send(ADD, f);
    }

    private void modify(Session s, Frame r) throws IOException {
        int id = r.readInt();
        Memo m = memosOf(s).get(id);
        if (m == null) {
            s.send(MODIFY, new Frame().writeByte(1).writeInt(id));
            return;
        }
        m.snapshot = r.readUtf8();
        m.data = readData(r);
        m.urls = r.readUtf8();
        m.prio = r.readByte();
        m.remindMe = r.readByte() == 1;
        m.remindTime = r.readInt();
        m.pushCC = r.readByte() == 1;
        m.imageCount = r.readInt();
        m.updateTime = now();
        s.send(MODIFY, new Frame().writeByte(0).writeInt(id).writeUtf8(m.snapshot)
                .writeShort(m.data.length).writeBytes(m.data).writeUtf8(m.urls).writeByte(m.prio)
                .writeByte(m.remindMe ? 1 : 0).writeInt(m.remindTime).writeByte(m.pushCC ? 1 : 0)
                .writeInt(m.createTime).writeInt(m.updateTime).writeInt(m.imageCount).writeByte(PLATFORM));
    }

    private void delete(Session s, Frame r) throws IOException {
        int id = r.readInt();
        boolean found = memosOf(s).remove(id) != null;
        s.send(DELETE, new Frame().writeByte(found ? 0 : 1).writeInt(id));
    }

    /** Every memo changed after the time the client sent, newest first, in one page. */
    private void index(Session s, Frame r) throws IOException {
        int since = r.readInt();
        Map<Integer, Memo> all = memosOf(s);
        java.util.List<Memo> list = new java.util.ArrayList<>();
        for (Memo m : all.values()) {
            if (m.updateTime >= since) {
                list.add(0, m);
            }
        }
        Frame f = new Frame().writeInt(list.size()).writeShort(list.size());
        for (Memo m : list) {
            f.writeInt(m.id).writeUtf8(m.snapshot).writeByte(m.prio).writeByte(m.remindMe ? 1 : 0)
                    .writeInt(m.remindTime).writeByte(m.pushCC ? 1 : 0).writeInt(m.createTime)
                    .writeInt(m.updateTime).writeUtf8(m.title).writeUtf8(m.labels).writeInt(m.topping)
                    .writeInt(m.imageCount).writeUtf8("");
        }
        s.send(INDEX, f);
    }

    private void content(Session s, Frame r) throws IOException {
        int id = r.readInt();
        Memo m = memosOf(s).get(id);
        if (m == null) {
            s.send(CONTENT, new Frame().writeByte(1).writeInt(id));
            return;
        }
        s.send(CONTENT, new Frame().writeByte(0).writeInt(id).writeShort(m.data.length).writeBytes(m.data)
                .writeUtf8(m.urls).writeUtf8("").writeInt(m.imageCount));
    }

    private void modifyIndex(Session s, Frame r) throws IOException {
        int id = r.readInt();
        Memo m = memosOf(s).get(id);
        if (m == null) {
            s.send(MODIFY_INDEX, new Frame().writeByte(1));
            return;
        }
        m.prio = r.readByte();
        m.remindMe = r.readByte() == 1;
        m.remindTime = r.readInt();
        m.pushCC = r.readByte() == 1;
        m.title = r.readUtf8();
        m.labels = r.readUtf8();
        m.topping = r.readInt();
        m.updateTime = now();
        s.send(MODIFY_INDEX, new Frame().writeByte(0).writeInt(id).writeByte(m.prio)
                .writeByte(m.remindMe ? 1 : 0).writeInt(m.remindTime).writeByte(m.pushCC ? 1 : 0)
                .writeInt(m.createTime).writeInt(m.updateTime).writeUtf8(m.title).writeUtf8(m.labels)
                .writeInt(m.topping));
    }

    /** Local (negative) ids get new server ids; an id the server knows keeps it. */
    private void addLabels(Session s, Frame r) throws IOException {
        int count = r.readShort();
        Map<Integer, String> own = labelsOf(s);
        Frame f = new Frame().writeByte(0).writeShort(count);
        for (int i = 0; i < count; i++) {
            int id = r.readInt();
            String name = r.readUtf8();
            int newId = id;
            if (id <= 0) {
                synchronized (this) {
                    newId = nextId++;
                }
            }
            own.put(newId, name);
            f.writeInt(id).writeInt(newId).writeUtf8(name);
        }
        r.readInt();
        s.send(ADD_LABELS, f);
    }

    private void labels(Session s, Frame r) throws IOException {
        Map<Integer, String> own = labelsOf(s);
        Frame f = new Frame().writeShort(own.size());
        for (Map.Entry<Integer, String> e : own.entrySet()) {
            f.writeInt(e.getKey()).writeUtf8(e.getValue());
        }
        s.send(LABELS, f);
    }

    private void renameLabel(Session s, Frame r) throws IOException {
        int id = r.readInt();
        String name = r.readUtf8();
        Map<Integer, String> own = labelsOf(s);
        if (!own.containsKey(id)) {
            s.send(RENAME_LABEL, new Frame().writeByte(1));
            return;
        }
        own.put(id, name);
        s.send(RENAME_LABEL, new Frame().writeByte(0).writeInt(id).writeUtf8(name));
    }

    private void deleteLabel(Session s, Frame r) throws IOException {
        int id = r.readInt();
        boolean found = labelsOf(s).remove(id) != null;
        s.send(DELETE_LABEL, new Frame().writeByte(found ? 0 : 1).writeInt(id));
    }
}
