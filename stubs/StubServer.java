// Stand-in for the market-data server and the push-notification service's REST API, which can't be
// had here. Run: java stubs/StubServer.java [port] [data folder]   (defaults 8080 and stubs/data)
// It serves what its data folder holds at request time:
//   GET /fng  -> fng.json      GET /fng2 -> fng2.json
//   GET /api/v1/notifications?app_id=..&limit=..&offset=..
//       -> {"total_count":N,"offset":o,"limit":l,"notifications":[...]}, paged from
//          notifications.jsonl (one notification object a line, newest first)
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers each request by reading its data folder afresh, so edited files show without a restart;
 * notification pages skip blank lines, clamp a negative limit or offset to zero, and come back
 * empty once offset passes the line count. A missing file or unknown path gives 404, a non-numeric
 * limit or offset gives 400, and any method but GET gives 405, each with a small JSON errors body.
 */
public class StubServer {
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path data = Path.of(args.length > 1 ? args[1] : "stubs/data");
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> handle(exchange, data));
        server.start();
        System.out.println("StubServer on http://localhost:" + port + "/ serving " + data.toAbsolutePath());
    }

    private static void handle(HttpExchange exchange, Path data) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        String body;
        try {
            if (!exchange.getRequestMethod().equals("GET")) {
                status = 405;
                body = "{\"errors\":[\"method not allowed\"]}";
            } else if (path.equals("/fng")) {
                body = Files.readString(data.resolve("fng.json"));
            } else if (path.equals("/fng2")) {
                body = Files.readString(data.resolve("fng2.json"));
            } else if (path.equals("/api/v1/notifications")) {
                body = notifications(data, query(exchange.getRequestURI().getRawQuery()));
            } else {
                status = 404;
                body = "{\"errors\":[\"not found\"]}";
            }
        } catch (NoSuchFileException | NumberFormatException e) {
            status = e instanceof NoSuchFileException ? 404 : 400;
            body = "{\"errors\":[\"" + e.getClass().getSimpleName() + "\"]}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String notifications(Path data, Map<String, String> query) throws IOException {
        List<String> lines = Files.readAllLines(data.resolve("notifications.jsonl")).stream()
                .filter(line -> !line.isBlank()).toList();
        int limit = Math.max(0, Integer.parseInt(query.getOrDefault("limit", "50")));
        int offset = Math.max(0, Integer.parseInt(query.getOrDefault("offset", "0")));
        List<String> page = lines.subList(Math.min(offset, lines.size()), Math.min(offset + limit, lines.size()));
        return "{\"total_count\":" + lines.size() + ",\"offset\":" + offset + ",\"limit\":" + limit
                + ",\"notifications\":[" + String.join(",", page) + "]}";
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) query.put(pair.substring(0, eq), java.net.URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }
}
