package standin.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in server: the image server of the chats (the "upload_servers" check_login names). A
 * client POSTs an image's bytes to /upload_img?name=... (UploadPhotoTask through
 * Downloader.download); it is kept under a new name and the reply is "0,<its url>", the url
 * /chat_img/<name> serving its bytes to any client (and as its thumbnail, /chat_img/thum-<name less
 * its extension>.jpg).
 */
final class ChatImageHandlers {
    private final StandInServer server;
    private final Map<String, byte[]> images = new LinkedHashMap<>();
    private long nextId = 1;

    ChatImageHandlers(StandInServer server) {
        this.server = server;
    }

    void upload(HttpExchange ex) throws IOException {
        String name = "image.jpg";
        String query = ex.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("name=") && pair.length() > 5) {
                name = URLDecoder.decode(pair.substring(5), "UTF-8");
            }
        }
        byte[] data = WebDiskHandlers.readAll(ex.getRequestBody());
        String kept;
        synchronized (this) {
            kept = (nextId++) + "_" + name;
            images.put(kept, data);
        }
        server.log("chat image upload " + name + " (" + data.length + " bytes) kept as " + kept);
        reply(ex, 200, ("0," + server.baseUrl() + "chat_img/" + kept).getBytes(StandardCharsets.UTF_8));
    }

    void download(HttpExchange ex) throws IOException {
        byte[] data;
        String name = ex.getRequestURI().getPath().substring("/chat_img/".length());
        synchronized (this) {
            data = images.get(name);
            // a picture's thumbnail ("thum-" and its name without the extension, ".jpg", as the
            // app's ThumbImageDownloadTask names it): the stand-in serves the picture itself
            for (Map.Entry<String, byte[]> e : images.entrySet()) {
                String kept = e.getKey().contains(".") ? e.getKey().substring(0, e.getKey().lastIndexOf('.')) : e.getKey();
                if (data == null && name.equals("thum-" + kept + ".jpg")) {
                    data = e.getValue();
                }
            }
        }
        if (data == null) {
            server.log("chat image " + name + " not kept");
        }
        reply(ex, data == null ? 404 : 200, data == null ? new byte[0] : data);
    }

    /** The names the uploaded images are kept under, oldest first. */
    synchronized List<String> names() {
        return new ArrayList<>(images.keySet());
    }

    private static void reply(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
