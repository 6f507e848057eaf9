package standin.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in server: the web pages under the web base (ServerUrls.getWebBaseUrl, this server's root),
 * which the app opens in its browser (help center...). They are the files under web/ beside this
 * file; a page that isn't there answers 404. Each path asked for is kept, in order. The browser's own
 * pages (account management, statistics...) are asked for by type (1837): web/mobile/&lt;type&gt;/.
 */
final class WebPageHandlers {
    static final String WEB = "stubs/standin/server/web";

    private final StandInServer server;
    private final List<String> requested = new CopyOnWriteArrayList<>();

    WebPageHandlers(StandInServer server) {
        this.server = server;
        server.register(MOBILE_URL, this::mobileUrl);
    }

    static final int MOBILE_URL = 1837;

    /**
     * Request: u8 1, u8 type (20: i32 value, utf8 text). Reply: u8 1, u8 result (0: there), then utf8 url,
     * u8 type: the page web/mobile/&lt;type&gt;/index.html when it is there.
     */
    private void mobileUrl(Session s, Frame r) throws IOException {
        if (r.readByte() != 1) {
            return;
        }
        int type = r.readByte();
        String page = "mobile/" + type + "/index.html";
        boolean there = Files.isRegularFile(Paths.get(WEB, page));
        Frame f = new Frame().writeByte(1).writeByte(there ? 0 : 1);
        if (there) {
            f.writeUtf8(server.baseUrl() + page).writeByte(type);
        }
        s.send(MOBILE_URL, f);
    }

    void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        requested.add(path);
        Path root = Paths.get(WEB).toAbsolutePath().normalize();
        Path file = root.resolve(path.substring(1)).normalize();
        if (Files.isDirectory(file)) {
            file = file.resolve("index.html");
        }
        try (OutputStream out = ex.getResponseBody()) {
            if (!ex.getRequestMethod().equals("GET") || !file.startsWith(root) || !Files.isRegularFile(file)) {
                server.log("web page " + path + ": not found");
                ex.sendResponseHeaders(404, -1);
                return;
            }
            byte[] body = Files.readAllBytes(file);
            String type = URLConnection.guessContentTypeFromName(file.getFileName().toString());
            ex.getResponseHeaders().set("Content-Type", (type == null ? "application/octet-stream" : type)
                    + (type != null && type.startsWith("text/") ? "; charset=utf-8" : ""));
            ex.sendResponseHeaders(200, body.length);
            out.write(body);
        }
    }

    /** The paths asked for, oldest first. */
    List<String> requested() {
        return requested;
    }
}
