package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Base of the stand-in servers (see README): a small HTTP server on a free loopback port; each
 * subclass answers its own paths in handle().
 */
public abstract class HttpStandIn {
    private final HttpServer server;

    protected HttpStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = readAll(exchange.getRequestBody());
                Reply reply;
                try {
                    reply = HttpStandIn.this.handle(exchange.getRequestURI().getPath(),
                            parseQuery(exchange.getRequestURI().getRawQuery()),
                            exchange.getRequestHeaders().getFirst("Content-Type"), body);
                } catch (Exception e) {
                    reply = new Reply(500, e.toString());
                }
                byte[] out = reply.body.getBytes("UTF-8");
                exchange.sendResponseHeaders(reply.status, out.length);
                OutputStream os = exchange.getResponseBody();
                os.write(out);
                os.close();
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /** http://127.0.0.1:port */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    protected abstract Reply handle(String path, Map<String, String> query, String contentType, byte[] body) throws Exception;

    protected static class Reply {
        final int status;
        final String body;

        protected Reply(int status, String body) {
            this.status = status;
            this.body = body;
        }
    }

    /** Fields of a query string or a form body. */
    protected static Map<String, String> parseQuery(String query) throws UnsupportedEncodingException {
        Map<String, String> fields = new HashMap<>();
        if (query == null) {
            return fields;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return fields;
    }

    protected static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
