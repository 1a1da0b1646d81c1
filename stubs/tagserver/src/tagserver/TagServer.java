/*
 * Tag server stand-in: the maker's tag server can't be had here, so this small HTTP server answers
 * the app's lookup, GET /url?service=...&id=<uid>, from the tags in stubs/tagserver/tags.properties:
 * 200 {"url": ...} for a known tag, 403 {"message": ...} for a refused one, 404 for any other.
 * Start it from the project root: java stubs/tagserver/src/tagserver/TagServer.java <port>
 */
package tagserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

public final class TagServer {

    private static final String REFUSED = "refused:";

    public static HttpServer start(int port) throws IOException {
        final Properties tags = new Properties();
        try (Reader in = Files.newBufferedReader(Paths.get("stubs/tagserver/tags.properties"))) {
            tags.load(in);
        }
        final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/url", exchange -> {
            final String tag = tags.getProperty(parameter(exchange, "id"));
            if (tag == null) {
                answer(exchange, 404, "message", "unknown tag");
            } else if (tag.startsWith(REFUSED)) {
                answer(exchange, 403, "message", tag.substring(REFUSED.length()));
            } else {
                answer(exchange, 200, "url", tag);
            }
        });
        server.start();
        return server;
    }

    private static String parameter(HttpExchange exchange, String name) {
        final String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            final String[] parts = pair.split("=", 2);
            if (parts.length == 2 && parts[0].equals(name)) {
                return URLDecoder.decode(parts[1], StandardCharsets.UTF_8);
            }
        }
        return "";
    }

    private static void answer(HttpExchange exchange, int status, String key, String value) throws IOException {
        final String json = "{\"" + key + "\": \"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}";
        final byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
        System.out.println("tag server stand-in listening on port " + args[0]);
    }
}
