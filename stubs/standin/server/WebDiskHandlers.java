package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in server: the web disk ("pan") of the messenger, kept per account from what the clients
 * sent. Over the node server it answers 0x72f (the short code the web disk login takes) and
 * 0x573 sub-command 12 (the web disk addresses: this server's /API). Over HTTP it serves
 * /API/mailverication.aspx (login with the session key and short code, giving the key the other
 * requests carry) and /API/function.aspx?o=...: folder listing (selDir, SelectDirAll, readUser
 * with a search key), CreateDir, UploadFile2 (chunks posted in turn, the file appears when the
 * last arrives), DownLoad (the bytes, with Range), getFileInfo, rename, move, delFile and delDir,
 * ImUploadFile and ImDownLoadFile (the files sent in chats, for any logged-in client);
 * the lists of shared, favourite and company files answer empty, as no client makes any here.
 */
final class WebDiskHandlers {
    static final int SHORT_CODE = 0x72f;
    static final int WEB_URL = 0x573;
    /** Files sent in chats (ImUploadFile): any logged-in client may fetch them (ImDownLoadFile). */
    static final int IM_FILES = -1;
    /** Attachments of forms (EAffixUploadFile): any logged-in client may fetch them (EaffixDownLoadFile). */
    static final int AFFIX_FILES = -2;

    /** One file or folder; its own dir id is its id (a file's lists no entry). */
    static final class Entry {
        long id;
        int pDirId;
        int type;
        String name;
        int createTime;
        byte[] data = new byte[0];
    }

    /** A file arriving in chunks. */
    static final class Upload {
        int pDirId;
        String name;
        long size;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    }

    private final StandInServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<Integer, Integer> shortCodes = new HashMap<>();
    private final Map<String, Integer> sessionKeys = new HashMap<>();
    private final Map<String, Integer> diskKeys = new HashMap<>();
    private final Map<Integer, Map<Long, Entry>> entries = new HashMap<>();
    private final Map<Long, Upload> uploads = new HashMap<>();
    private long nextId = 1000;

    WebDiskHandlers(StandInServer server) {
        this.server = server;
        server.register(SHORT_CODE, this::shortCode);
        server.register(WEB_URL, this::webUrl);
    }

    /** The session key a login hands the client; the web disk login names the user by it. */
    synchronized String sessionKey(int uid) {
        for (Map.Entry<String, Integer> e : sessionKeys.entrySet()) {
            if (e.getValue() == uid) {
                return e.getKey();
            }
        }
        String key = "sk" + uid + "-" + Long.toHexString(random.nextLong());
        sessionKeys.put(key, uid);
        return key;
    }

    /** The key the attachment upload and download of the uid carry (the work task's net disk parameter). */
    synchronized String affixKey(int uid) {
        String key = "wd" + uid + "-" + Long.toHexString(random.nextLong());
        diskKeys.put(key, uid);
        return key;
    }

    /** A file in the uid's top folder (dir 0). */
    synchronized void put(int uid, String name, byte[] data) {
        newEntry(entries.computeIfAbsent(uid, k -> new LinkedHashMap<>()), 0, 0, name).data = data;
    }

    /** A file in the IM file store (the files sent in chats); its id. */
    synchronized long putImFile(String name, byte[] data) {
        Entry e = newEntry(entries.computeIfAbsent(IM_FILES, k -> new LinkedHashMap<>()), 0, 0, name);
        e.data = data;
        return e.id;
    }

    /** The bytes of the file of that name in the IM file store (sent in a chat), null when none. */
    synchronized byte[] imFile(String name) {
        for (Entry e : entries.getOrDefault(IM_FILES, new HashMap<>()).values()) {
            if (e.name.equals(name)) {
                return e.data;
            }
        }
        return null;
    }

    /** The names of the entries in the uid's folder of that name ("": the top folder, dir 0). */
    synchronized List<String> namesIn(int uid, String folder) {
        Map<Long, Entry> mine = entries.getOrDefault(uid, new HashMap<>());
        long dirId = 0;
        for (Entry e : mine.values()) {
            if (e.name.equals(folder)) {
                dirId = e.id;
            }
        }
        List<String> names = new ArrayList<>();
        for (Entry e : mine.values()) {
            if (e.pDirId == dirId) {
                names.add(e.name);
            }
        }
        return names;
    }

    /** Request: u8 2. Reply: i32 code, i32 seconds it is valid, u8. */
    private void shortCode(Session s, Frame r) throws IOException {
        int code = 100000 + random.nextInt(900000);
        synchronized (this) {
            shortCodes.put(code, s.account == null ? 0 : s.account.uid);
        }
        s.send(SHORT_CODE, new Frame().writeInt(code).writeInt(600).writeByte(0));
    }

    /** Sub-command 12 (i32 time, u8): the web disk addresses, u8 12, u8 count, utf8 each. */
    private void webUrl(Session s, Frame r) throws IOException {
        int sub = r.readByte();
        if (sub == 7) {
            new WebAppHandlers(server).urls(s, r);
            return;
        }
        if (sub != 12) {
            server.log("0x573 sub-command " + sub + " not answered");
            return;
        }
        s.send(WEB_URL, new Frame().writeByte(12).writeByte(1).writeUtf8("http://127.0.0.1:" + server.httpPort() + "/API"));
    }

    void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        if (path.endsWith("/mailverication.aspx")) {
            reply(ex, login(q));
            return;
        }
        Integer uid;
        synchronized (this) {
            uid = diskKeys.get(q.get("key"));
        }
        String op = q.get("o");
        if (uid == null || op == null) {
            reply(ex, result(66006, false));
            return;
        }
        if ("DownLoad".equals(op) || "ImDownLoadFile".equals(op)) {
            download(ex, "ImDownLoadFile".equals(op) ? IM_FILES : uid, q);
            return;
        }
        if ("EaffixDownLoadFile".equals(op)) {
            download(ex, AFFIX_FILES, q);
            return;
        }
        byte[] body = readAll(ex.getRequestBody());
        JsonObject json;
        synchronized (this) {
            json = operate(uid, op, q, body);
        }
        reply(ex, json);
    }

    /**
     * /preview/imgpcview.aspx?key=...&fileId=...: the page that shows one of the user's files (or, with
     * hDirId 10000, an attachment), titled with its name, its text below (404 for an unknown key or file).
     */
    void preview(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        Entry e = null;
        synchronized (this) {
            Integer uid = diskKeys.get(q.get("key"));
            if (uid != null) {
                // hDirId 10000: the attachments of forms
                e = entries.getOrDefault(intOf(q, "hDirId") == 10000 ? AFFIX_FILES : uid, new HashMap<>()).get(longOf(q, "fileId"));
            }
        }
        if (e == null || e.type != 0) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        String text = new String(e.data, StandardCharsets.UTF_8).replace("&", "&amp;").replace("<", "&lt;");
        byte[] page = ("<html><head><title>" + e.name.replace("<", "&lt;") + "</title></head><body><pre>" + text
                + "</pre></body></html>").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        ex.sendResponseHeaders(200, page.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(page);
        }
    }

    /** acct is the session key of a logged-in client, pass the short code it got. */
    private synchronized JsonObject login(Map<String, String> q) {
        Integer byKey = sessionKeys.get(q.get("acct"));
        Integer byCode = null;
        try {
            byCode = shortCodes.remove(Integer.parseInt(q.getOrDefault("pass", "")));
        } catch (NumberFormatException ignored) {
            // no code: refused below
        }
        if (byKey == null || !byKey.equals(byCode)) {
            server.log("web disk login refused for " + q.get("acct"));
            return result(66021, false);
        }
        String key = "wd" + byKey + "-" + Long.toHexString(random.nextLong());
        diskKeys.put(key, byKey);
        JsonObject json = result(0, true);
        json.addProperty("userV", key);
        json.addProperty("key", key);
        json.addProperty("PDLRootDirId", 0);
        json.addProperty("configuration", "{}");
        server.log("web disk login uid " + byKey);
        return json;
    }

    private JsonObject operate(int uid, String op, Map<String, String> q, byte[] body) {
        Map<Long, Entry> mine = entries.computeIfAbsent(uid, k -> new LinkedHashMap<>());
        switch (op) {
            case "selDir":
                return list(mine, children(mine, intOf(q, "pDirId"), q.get("searchKey")), q);
            case "SelectDirAll":
                return list(mine, descendants(mine, intOf(q, "pDirId")), null);
            case "readUser":
                return list(mine, matching(mine, q.get("searchKey")), q);
            case "CreateDir":
                return createDir(uid, mine, intOf(q, "pDirId"), q.getOrDefault("dirName", ""));
            case "UploadFile2":
                return upload(uid, mine, q, body);
            case "ImUploadFile": {
                JsonObject json = upload(uid, entries.computeIfAbsent(IM_FILES, k -> new LinkedHashMap<>()), q, body);
                if (json.has("RowItemMobileData")) {
                    json.addProperty("imFileId", json.getAsJsonArray("RowItemMobileData").get(0).getAsJsonObject().get("id").getAsLong());
                }
                return json;
            }
            case "EAffixUploadFile": {
                JsonObject json = upload(uid, entries.computeIfAbsent(AFFIX_FILES, k -> new LinkedHashMap<>()), q, body);
                if (json.has("RowItemMobileData")) {
                    json.addProperty("affixId", json.getAsJsonArray("RowItemMobileData").get(0).getAsJsonObject().get("id").getAsLong());
                }
                return json;
            }
            case "getFileInfo": {
                Entry e = mine.get(longOf(q, "fileId"));
                return e == null ? result(99003, false) : withItems(result(0, true), uid, single(e));
            }
            case "rename":
                return rename(mine, q);
            case "move":
                return move(mine, q);
            case "delFile":
            case "delDir":
                remove(mine, longOf(q, "fileId"));
                return result(0, true);
            case "getShareInfo":
                JsonObject share = result(0, true);
                share.add("ReturnShareInfo", new JsonArray());
                return share;
            default:
                // favourites, company (PDL) lists, type groups and albums: none here
                return withItems(result(0, true), uid, new ArrayList<>());
        }
    }

    private List<Entry> children(Map<Long, Entry> mine, int dirId, String searchKey) {
        List<Entry> list = new ArrayList<>();
        for (Entry e : mine.values()) {
            if (e.pDirId == dirId && (searchKey == null || e.name.contains(searchKey))) {
                list.add(e);
            }
        }
        return list;
    }

    private List<Entry> descendants(Map<Long, Entry> mine, int dirId) {
        List<Entry> list = new ArrayList<>();
        for (Entry e : children(mine, dirId, null)) {
            list.add(e);
            if (e.type == 1) {
                list.addAll(descendants(mine, (int) e.id));
            }
        }
        return list;
    }

    private List<Entry> matching(Map<Long, Entry> mine, String searchKey) {
        List<Entry> list = new ArrayList<>();
        for (Entry e : mine.values()) {
            if (searchKey != null && e.name.contains(searchKey)) {
                list.add(e);
            }
        }
        return list;
    }

    /**
     * In the client's order (folders first, newer first, then by id); a page starts after the
     * entry fid and holds at most freqNum.
     */
    private JsonObject list(Map<Long, Entry> mine, List<Entry> list, Map<String, String> q) {
        list.sort(Comparator.comparingInt((Entry e) -> e.type == 1 ? 0 : 1)
                .thenComparing(Comparator.comparingInt((Entry e) -> e.createTime).reversed())
                .thenComparingLong(e -> e.id));
        if (q != null) {
            long after = longOf(q, "fid");
            int max = q.containsKey("freqNum") ? intOf(q, "freqNum") : Integer.MAX_VALUE;
            int start = 0;
            for (int i = 0; after != 0 && i < list.size(); i++) {
                if (list.get(i).id == after) {
                    start = i + 1;
                }
            }
            list = new ArrayList<>(list.subList(Math.min(start, list.size()), Math.min(list.size(), start + Math.max(max, 0))));
        }
        return withItems(result(0, true), 0, list);
    }

    private JsonObject createDir(int uid, Map<Long, Entry> mine, int pDirId, String name) {
        for (Entry e : children(mine, pDirId, null)) {
            if (e.type == 1 && e.name.equals(name)) {
                return withItems(result(99001, true), uid, single(e));
            }
        }
        Entry e = newEntry(mine, pDirId, 1, name);
        return withItems(result(0, true), uid, single(e));
    }

    /**
     * pDirId, fileName, fileSize, llStartPos (where this chunk starts) and createTime (the upload's
     * id, 0 at first). The reply's message is "0,next start,upload id"; the last chunk's reply
     * carries the new file.
     */
    private JsonObject upload(int uid, Map<Long, Entry> mine, Map<String, String> q, byte[] body) {
        long uploadId = longOf(q, "createTime");
        Upload up = uploads.get(uploadId);
        if (up == null) {
            up = new Upload();
            up.pDirId = intOf(q, "pDirId");
            up.name = q.getOrDefault("fileName", "");
            up.size = longOf(q, "fileSize");
            uploadId = nextId++;
            uploads.put(uploadId, up);
        }
        if (longOf(q, "llStartPos") != up.bytes.size()) {
            return result(99004, false);
        }
        up.bytes.write(body, 0, body.length);
        JsonObject json = result(0, true);
        json.addProperty("message", "0," + up.bytes.size() + "," + uploadId);
        if (up.bytes.size() < up.size) {
            return json;
        }
        uploads.remove(uploadId);
        Entry e = newEntry(mine, up.pDirId, 0, up.name);
        e.data = up.bytes.toByteArray();
        server.log("web disk upload " + e.name + " (" + e.data.length + " bytes) into dir " + e.pDirId);
        return withItems(json, uid, single(e));
    }

    private JsonObject rename(Map<Long, Entry> mine, Map<String, String> q) {
        Entry e = mine.get(longOf(q, "fileId"));
        String name = q.getOrDefault("dstName", "");
        if (e == null || name.isEmpty()) {
            return result(99003, false);
        }
        for (Entry other : children(mine, e.pDirId, null)) {
            if (other != e && other.name.equals(name)) {
                return result(99001, false);
            }
        }
        e.name = name;
        return result(0, true);
    }

    private JsonObject move(Map<Long, Entry> mine, Map<String, String> q) {
        Entry e = mine.get(longOf(q, "fileId"));
        int dst = intOf(q, "dstDirId");
        if (e == null || (dst != 0 && !mine.containsKey((long) dst))) {
            return result(99003, false);
        }
        e.pDirId = dst;
        return result(0, true);
    }

    private void remove(Map<Long, Entry> mine, long id) {
        Entry e = mine.remove(id);
        if (e != null && e.type == 1) {
            for (Entry child : children(mine, (int) id, null)) {
                remove(mine, child.id);
            }
        }
    }

    /** The file's bytes from the Range start on (206), or whole (200). */
    private void download(HttpExchange ex, int uid, Map<String, String> q) throws IOException {
        Entry e;
        synchronized (this) {
            e = entries.getOrDefault(uid, new HashMap<>()).get(longOf(q, "fileId"));
        }
        if (e == null || e.type != 0) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        int from = 0;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            String start = range.substring(6, range.indexOf('-'));
            from = start.isEmpty() ? 0 : Math.min(Integer.parseInt(start), e.data.length);
        }
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        int length = e.data.length - from;
        ex.sendResponseHeaders(from > 0 ? 206 : 200, length == 0 ? -1 : length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(e.data, from, length);
        }
    }

    private Entry newEntry(Map<Long, Entry> mine, int pDirId, int type, String name) {
        Entry e = new Entry();
        e.id = nextId++;
        e.pDirId = pDirId;
        e.type = type;
        e.name = name;
        e.createTime = (int) (System.currentTimeMillis() / 1000);
        mine.put(e.id, e);
        return e;
    }

    private static List<Entry> single(Entry e) {
        List<Entry> list = new ArrayList<>();
        list.add(e);
        return list;
    }

    /** RowItemMobileData in FileListParser's fields. */
    private static JsonObject withItems(JsonObject json, int uid, List<Entry> list) {
        JsonArray rows = new JsonArray();
        for (Entry e : list) {
            JsonObject row = new JsonObject();
            row.addProperty("pDirId", e.pDirId);
            row.addProperty("dirId", e.id);
            row.addProperty("type", e.type);
            row.addProperty("fileName", e.name);
            row.addProperty("fileId", String.valueOf(e.id));
            row.addProperty("id", e.id);
            row.addProperty("fileSize", String.valueOf(e.data.length));
            row.addProperty("upFinished", 1);
            row.addProperty("createTime", e.createTime);
            row.addProperty("bTrashFlag", 0);
            row.addProperty("trashTime", 0);
            row.addProperty("uid", uid);
            rows.add(row);
        }
        json.add("RowItemMobileData", rows);
        return json;
    }

    private static JsonObject result(int code, boolean success) {
        JsonObject json = new JsonObject();
        json.addProperty("code", code);
        json.addProperty("success", success);
        return json;
    }

    private static int intOf(Map<String, String> q, String name) {
        return (int) longOf(q, name);
    }

    private static long longOf(Map<String, String> q, String name) {
        try {
            return Long.parseLong(q.getOrDefault(name, "0").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return q;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange ex, JsonObject json) throws IOException {
        byte[] body = json.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
