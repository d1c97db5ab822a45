// Stand-in for the TinyURL service, which can't be reached here: an HTTP server on 127.0.0.1 that
// answers GET /api-create.php?url=U with a short link of its own and GET /<code> with a redirect to U.
package tinyurl;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class TinyUrlServer {

    private final HttpServer server;
    private final List<String> links = new ArrayList<>();

    /** Starts the server on a free port. */
    public TinyUrlServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The create API address, to which the URL-encoded link is appended. */
    public String api() {
        return base() + "api-create.php?url=";
    }

    public void stop() {
        server.stop(0);
    }

    private String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        if (path.equals("/api-create.php") && query != null && query.startsWith("url=")) {
            links.add(URLDecoder.decode(query.substring(4), StandardCharsets.UTF_8));
            byte[] body = (base() + Integer.toString(links.size() - 1, 36)).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
            return;
        }
        int index = -1;
        try {
            index = Integer.parseInt(path.substring(1), 36);
        } catch (NumberFormatException ignored) {
        }
        if (index >= 0 && index < links.size()) {
            exchange.getResponseHeaders().set("Location", links.get(index));
            exchange.sendResponseHeaders(301, -1);
        } else {
            exchange.sendResponseHeaders(path.equals("/api-create.php") ? 400 : 404, -1);
        }
        exchange.close();
    }
}
