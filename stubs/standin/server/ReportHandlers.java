package standin.server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonParseException;

/**
 * Stand-in server: reports of violations (a person, a group) that the clients send, kept in memory.
 * 2197 asks whether the asker may report a target: refused while his earlier report of it is kept;
 * 2196 sends one (the target, the offence type, the content, the pictures). Both requests and
 * replies are one utf8 JSON text: {"uid", "report_id", "report_type", ...} in, {"result", "desc"}
 * out (result 0 accepted).
 */
public final class ReportHandlers {
    static final int REPORT = 2196;
    static final int CHECK = 2197;

    /** A report as the client sent it. */
    public static final class Report {
        public final int uid;
        public final int targetType;
        public final int targetId;
        public final int offenceType;
        /** As the client encoded it (Base64 of the words). */
        public final String content;

        Report(int uid, int targetType, int targetId, int offenceType, String content) {
            this.uid = uid;
            this.targetType = targetType;
            this.targetId = targetId;
            this.offenceType = offenceType;
            this.content = content;
        }
    }

    private final StandInServer server;
    private final List<Report> reports = new ArrayList<>();

    ReportHandlers(StandInServer server) {
        this.server = server;
        server.register(REPORT, this::report);
        server.register(CHECK, this::check);
    }

    /** The reports received, oldest first. */
    public synchronized List<Report> reports() {
        return new ArrayList<>(reports);
    }

    private Report find(int uid, int type, int id) {
        for (Report r : reports) {
            if (r.uid == uid && r.targetType == type && r.targetId == id) {
                return r;
            }
        }
        return null;
    }

    private static String answer(int result, String desc) {
        JsonObject a = new JsonObject();
        a.addProperty("result", result);
        a.addProperty("desc", desc);
        return a.toString();
    }

    private static int number(JsonObject q, String key) {
        return q.has(key) ? q.get(key).getAsInt() : 0;
    }

    private synchronized void check(Session s, Frame r) throws IOException {
        try {
            JsonObject q = JsonParser.parseString(r.readUtf8()).getAsJsonObject();
            boolean again = find(s.account.uid, number(q, "report_type"), number(q, "report_id")) != null;
            s.send(CHECK, new Frame().writeUtf8(again ? answer(1, "You have reported this already") : answer(0, "")));
        } catch (JsonParseException | IllegalStateException e) {
            s.send(CHECK, new Frame().writeUtf8(answer(1, "bad request")));
        }
    }

    private synchronized void report(Session s, Frame r) throws IOException {
        try {
            JsonObject q = JsonParser.parseString(r.readUtf8()).getAsJsonObject();
            int type = number(q, "report_type");
            int id = number(q, "report_id");
            if (find(s.account.uid, type, id) != null) {
                s.send(REPORT, new Frame().writeUtf8(answer(1, "You have reported this already")));
                return;
            }
            reports.add(new Report(s.account.uid, type, id, number(q, "offence_type"), q.has("report_content") ? q.get("report_content").getAsString() : ""));
            server.log("report by uid " + s.account.uid + " of " + type + "_" + id + ", offence " + number(q, "offence_type"));
            s.send(REPORT, new Frame().writeUtf8(answer(0, "Report sent")));
        } catch (JsonParseException | IllegalStateException e) {
            s.send(REPORT, new Frame().writeUtf8(answer(1, "bad request")));
        }
    }
}
