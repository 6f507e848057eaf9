package standin.server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * Stand-in server: the work calendar's tasks (command 2050, WorkTaskProtocol), kept per work id
 * (the enterprise the calendar shows) from what the clients created. Each request starts with its
 * sub-command byte and each answer with the same byte: 1 create (the task gets a server id),
 * 2 delete, 3 a day's tasks, 15 the days in a range that hold tasks (each day from GMT+8 midnight,
 * as the app's times), 9 the calendar settings, 8 settings changed, 11 and 14 the net disk key and
 * host the attachments of forms are uploaded with (the web disk's EAffixUploadFile). A task is on each day from its start to its end (no end: from its start on);
 * the repeat rule it carries is kept and given back, not expanded.
 */
final class WorkTaskHandlers {
    static final int CMD = 2050;
    static final int CREATE = 1;
    static final int DELETE = 2;
    static final int LIST = 3;
    static final int SET_PARAMETER = 8;
    static final int GET_PARAMETER = 9;
    static final int DATE_CACHE = 15;
    static final int WANG_PAN_KEY = 11;
    static final int WANG_PAN_URL = 14;
    private static final int DAY = 86400;
    /** The app sends GMT+8 wall times (TimeUtil.toGmt8Time): its days start at GMT+8 midnight. */
    private static final int GMT8 = 8 * 3600;

    static final class Task {
        int id;
        int creator;
        String title = "";
        int type;
        int repeatType;
        String repeatTime = "";
        String content = "";
        String attachments = "[]";
        int order;
        String members = "";
        int start;
        int end;
        int createTime;
    }

    private final Map<Integer, Map<Integer, Task>> tasks = new LinkedHashMap<>();
    private final Map<Integer, String> settings = new LinkedHashMap<>();
    private int nextId = 5000;

    private final StandInServer server;

    WorkTaskHandlers(StandInServer server) {
        this.server = server;
        server.register(CMD, this::handle);
    }

    private static int uid(Session s) {
        return s.account == null ? 0 : s.account.uid;
    }

    private synchronized Map<Integer, Task> tasksOf(int workId) {
        return tasks.computeIfAbsent(workId, k -> new LinkedHashMap<>());
    }

    private void handle(Session s, Frame r) throws IOException {
        int sub = r.readByte();
        switch (sub) {
            case CREATE: {
                int workId = r.readInt();
                Task t = new Task();
                t.creator = uid(s);
                t.title = r.readUtf8();
                t.type = r.readByte();
                t.repeatType = r.readByte();
                t.repeatTime = r.readGbk();
                t.content = r.readUtf8();
                t.attachments = r.readUtf8();
                t.order = r.readByte();
                t.members = r.readGbk();
                t.start = r.readInt();
                t.end = r.readInt();
                t.createTime = (int) (System.currentTimeMillis() / 1000);
                synchronized (this) {
                    t.id = nextId++;
                }
                tasksOf(workId).put(t.id, t);
                server.log("work task " + t.id + " \"" + t.title + "\" of " + workId + " by uid " + t.creator
                        + ", from " + t.start + " to " + t.end + ", members " + t.members);
                s.send(CMD, new Frame().writeByte(CREATE).writeByte(0).writeInt(t.id));
                break;
            }
            case DELETE: {
                int workId = r.readInt();
                r.readInt();
                int id = r.readInt();
                boolean found = tasksOf(workId).remove(id) != null;
                s.send(CMD, new Frame().writeByte(DELETE).writeByte(found ? 0 : 1));
                break;
            }
            case LIST: {
                int workId = r.readInt();
                int rangeStart = r.readInt();
                int dayStart = r.readInt();
                int dayEnd = r.readInt();
                server.log("work tasks of " + workId + " from " + dayStart + " to " + dayEnd);
                StringBuilder json = new StringBuilder("[");
                for (Task t : onDays(workId, dayStart, dayEnd)) {
                    if (json.length() > 1) {
                        json.append(',');
                    }
                    json.append(toJson(t));
                }
                json.append(']');
                s.send(CMD, new Frame().writeByte(LIST).writeInt(workId).writeByte(0).writeInt(rangeStart)
                        .writeGbk(json.toString()));
                break;
            }
            case DATE_CACHE: {
                int workId = r.readInt();
                int start = r.readInt();
                int end = r.readInt();
                TreeSet<Integer> days = new TreeSet<>();
                for (int day = start - Math.floorMod(start + GMT8, DAY); day <= end; day += DAY) {
                    if (!onDays(workId, day, day + DAY - 1).isEmpty()) {
                        days.add(day);
                    }
                }
                StringBuilder json = new StringBuilder("[");
                for (int day : days) {
                    json.append(json.length() > 1 ? "," : "").append(day);
                }
                json.append(']');
                s.send(CMD, new Frame().writeByte(DATE_CACHE).writeInt(workId).writeByte(0).writeUtf8(json.toString()));
                break;
            }
            case GET_PARAMETER: {
                String kept;
                synchronized (this) {
                    kept = settings.getOrDefault(uid(s), "{}");
                }
                s.send(CMD, new Frame().writeByte(GET_PARAMETER).writeByte(0).writeGbk(kept));
                break;
            }
            case WANG_PAN_KEY: {
                // the net disk key the attachments of forms are uploaded with (the web disk's)
                int workId = r.readInt();
                s.send(CMD, new Frame().writeByte(WANG_PAN_KEY).writeInt(workId).writeByte(0)
                        .writeUtf8(server.webDisk().affixKey(uid(s))));
                break;
            }
            case WANG_PAN_URL: {
                // one host, then the page on it
                int workId = r.readInt();
                s.send(CMD, new Frame().writeByte(WANG_PAN_URL).writeInt(workId).writeByte(0).writeByte(1)
                        .writeUtf8("http://127.0.0.1:" + server.httpPort()).writeUtf8("/API/function.aspx"));
                break;
            }
            case SET_PARAMETER: {
                String text = r.readUtf8();
                synchronized (this) {
                    settings.put(uid(s), text);
                }
                s.send(CMD, new Frame().writeByte(SET_PARAMETER).writeByte(0));
                break;
            }
            default:
                break;
        }
    }

    /** The tasks of the work id that run on some moment from from to to (times as the client sent them). */
    private synchronized List<Task> onDays(int workId, int from, int to) {
        List<Task> out = new ArrayList<>();
        for (Task t : tasksOf(workId).values()) {
            if (t.start <= to && (t.end == 0 || t.end >= from)) {
                out.add(t);
            }
        }
        return out;
    }

    private static String toJson(Task t) {
        return "{\"id\":" + t.id + ",\"createdigitid\":" + t.creator + ",\"calendartitle\":" + quote(t.title)
                + ",\"calendartype\":" + t.type + ",\"repeattype\":" + t.repeatType + ",\"repeattime\":"
                + quote(t.repeatTime) + ",\"calendarcontent\":" + quote(t.content) + ",\"order\":" + t.order
                + ",\"createtime\":" + t.createTime + ",\"starttime\":" + t.start + ",\"endtime\":" + t.end
                + ",\"members\":" + quote(t.members) + ",\"handleddates\":\"\",\"iscooperate\":0}";
    }

    private static String quote(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                b.append('\\').append(c);
            } else if (c < 0x20) {
                b.append(String.format("\\u%04x", (int) c));
            } else {
                b.append(c);
            }
        }
        return b.append('"').toString();
    }
}
