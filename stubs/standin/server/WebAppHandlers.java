package standin.server;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Stand-in server: the pages of an enterprise web app, which its browser asks for (0x573 sub-command 7):
 * the app's index page under web/app/&lt;app id&gt;/ on this server's web base when that page is there
 * (result 0), else none (result 1).
 */
final class WebAppHandlers {
    private final StandInServer server;

    WebAppHandlers(StandInServer server) {
        this.server = server;
    }

    /**
     * Request (after u8 7): i32 enterprise, i32 app, i32 seq, gbk. Reply: u8 7, u8 result, i32 enterprise,
     * i32 app, u8 count, utf8 each url, i32 seq, utf8 return param.
     */
    void urls(Session s, Frame r) throws IOException {
        int enterprise = r.readInt();
        int app = r.readInt();
        int seq = r.readInt();
        String page = "app/" + app + "/index.html";
        boolean there = Files.isRegularFile(Paths.get(WebPageHandlers.WEB, page));
        Frame f = new Frame().writeByte(7).writeByte(there ? 0 : 1).writeInt(enterprise).writeInt(app).writeByte(there ? 1 : 0);
        if (there) {
            f.writeUtf8(server.baseUrl() + page);
        }
        s.send(WebDiskHandlers.WEB_URL, f.writeInt(seq).writeUtf8(""));
    }
}
