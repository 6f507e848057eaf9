package standin.server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in server: the chats each account put on top of its recent chats (1563,
 * TopTalkerProtocol), kept in memory. Sub 0 puts one on top, sub 1 takes it off (u8 type, i32 id:
 * answered with the same fields); sub 2 gives the whole list (u8 count, then u8 type and i32 id
 * each), answered with the kept list in the same form.
 */
final class TopTalkerHandlers {
    static final int TOP_TALKER = 1563;

    private final StandInServer server;
    /** Per uid, its top chats as "type&id", the newest first. */
    private final Map<Integer, List<String>> tops = new HashMap<>();

    TopTalkerHandlers(StandInServer server) {
        this.server = server;
        server.register(TOP_TALKER, this::topTalker);
    }

    /** The account's top chats as "type&id", the newest first. */
    synchronized List<String> tops(int uid) {
        return new ArrayList<>(tops.computeIfAbsent(uid, k -> new ArrayList<>()));
    }

    private void topTalker(Session s, Frame r) throws IOException {
        if (s.account == null || !s.loggedIn) {
            return;
        }
        int sub = r.readByte();
        Frame reply = new Frame().writeByte(sub);
        synchronized (this) {
            List<String> list = tops.computeIfAbsent(s.account.uid, k -> new ArrayList<>());
            if (sub == 0 || sub == 1) {
                int type = r.readByte();
                int id = r.readInt();
                String key = type + "&" + id;
                list.remove(key);
                if (sub == 0) {
                    list.add(0, key);
                }
                reply.writeByte(type).writeInt(id);
                server.log("top chats of " + s.account.uid + ": " + key + (sub == 0 ? " on top" : " off top"));
            } else if (sub == 2) {
                list.clear();
                for (int i = r.readByte(); i > 0; i--) {
                    list.add(r.readByte() + "&" + r.readInt());
                }
                reply.writeByte(list.size());
                for (String key : list) {
                    String[] f = key.split("&");
                    reply.writeByte(Integer.parseInt(f[0])).writeInt(Integer.parseInt(f[1]));
                }
            } else {
                return;
            }
        }
        s.send(TOP_TALKER, reply);
    }
}
