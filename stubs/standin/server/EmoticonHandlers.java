package standin.server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in server: each account's custom emoticons (command 2199, EmoticonProtocol), kept in memory
 * from what its clients upload (the image itself goes to the image server, ChatImageHandlers). Sub 1
 * adds the uploaded ones (u16 count, gbk name and url each); sub 2 lists those added or moved since
 * the client's last time (i32); sub 3 deletes (u16 count, gbk names); sub 4 moves them to the front
 * (a new time). Each answer starts with its sub and a result byte (0 done).
 */
final class EmoticonHandlers {
    static final int EMOTICON = 2199;

    /** One custom emoticon: the file name, its url on the image server, the time it was added or moved. */
    static final class Emoticon {
        final String name;
        final String url;
        int time;

        Emoticon(String name, String url, int time) {
            this.name = name;
            this.url = url;
            this.time = time;
        }
    }

    private final StandInServer server;
    private final Map<Integer, List<Emoticon>> byUid = new HashMap<>();

    EmoticonHandlers(StandInServer server) {
        this.server = server;
        server.register(EMOTICON, this::emoticon);
    }

    /** The names of the account's emoticons, newest first. */
    synchronized List<String> names(int uid) {
        List<String> names = new ArrayList<>();
        for (Emoticon e : list(uid)) {
            names.add(0, e.name);
        }
        return names;
    }

    private List<Emoticon> list(int uid) {
        return byUid.computeIfAbsent(uid, k -> new ArrayList<>());
    }

    private static Emoticon find(List<Emoticon> list, String name) {
        for (Emoticon e : list) {
            if (e.name.equals(name)) {
                return e;
            }
        }
        return null;
    }

    private void emoticon(Session s, Frame r) throws IOException {
        if (s.account == null || !s.loggedIn) {
            return;
        }
        int sub = r.readByte();
        int now = LoginHandlers.now();
        Frame reply = new Frame().writeByte(sub).writeByte(0);
        synchronized (this) {
            List<Emoticon> list = list(s.account.uid);
            if (sub == 1) {
                int count = r.readShort();
                reply.writeShort(count);
                for (int i = 0; i < count; i++) {
                    String name = r.readGbk();
                    String url = r.readGbk();
                    Emoticon e = find(list, name);
                    if (e == null) {
                        list.add(new Emoticon(name, url, now));
                    }
                    reply.writeGbk(name).writeGbk(url).writeByte(0);
                }
                reply.writeInt(now);
                server.log("emoticons of " + s.account.uid + ": " + count + " added, " + list.size() + " kept");
            } else if (sub == 2) {
                int since = r.readInt();
                List<Emoticon> newer = new ArrayList<>();
                for (Emoticon e : list) {
                    if (e.time > since) {
                        newer.add(e);
                    }
                }
                reply.writeShort(newer.size());
                int last = since;
                for (Emoticon e : newer) {
                    reply.writeGbk(e.name).writeGbk(e.url).writeInt(e.time);
                    last = Math.max(last, e.time);
                }
                reply.writeInt(last);
            } else if (sub == 3 || sub == 4) {
                int count = r.readShort();
                List<String> names = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    String name = r.readGbk();
                    Emoticon e = find(list, name);
                    if (e != null) {
                        names.add(name);
                        list.remove(e);
                        if (sub == 4) {
                            e.time = now;
                            list.add(e);
                        }
                    }
                }
                reply.writeShort(names.size());
                for (String name : names) {
                    reply.writeGbk(name);
                }
                reply.writeInt(now);
                server.log("emoticons of " + s.account.uid + ": " + names.size() + (sub == 3 ? " deleted" : " moved to the front"));
            } else {
                return;
            }
        }
        s.send(EMOTICON, reply);
    }
}
