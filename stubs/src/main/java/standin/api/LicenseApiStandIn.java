// Stand-in for the mod's licence and update API: a loopback HTTP server that refuses every licence call.
package standin.api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** /check answers from the settings standin.api.latestVersion and standin.api.releaseUrl; all else is refused. */
public final class LicenseApiStandIn {
    private final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    private final Map<String, Integer> calls = new ConcurrentHashMap<>();

    private LicenseApiStandIn() throws IOException {
        server.createContext("/", this::handle);
        server.start();
    }

    public static LicenseApiStandIn start() throws IOException {
        return new LicenseApiStandIn();
    }

    public String url() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    public int calls(String path) {
        return calls.getOrDefault(path, 0);
    }

    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        calls.merge(path, 1, Integer::sum);
        exchange.getRequestBody().readAllBytes();
        if (path.equals("/check")) {
            String latest = System.getProperty("standin.api.latestVersion", "0.18.0");
            String release = System.getProperty("standin.api.releaseUrl", "http://localhost/dorlalix/releases/" + latest);
            reply(exchange, 200, "{\"latestVersion\":\"" + latest + "\",\"releaseUrl\":\"" + release
                    + "\",\"minVersion\":\"0.17.0\",\"updateRequired\":false}");
        } else {
            reply(exchange, 403, "{\"error\":\"refused\"}");
        }
    }

    private static void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
