/*
 * Stand-in for the servers the app talks to, which can't be reached from here: the category
 * sites' get_category_posts API (each fragment's URL) with their thumbnail images, and the push
 * registration server at CommonUtilities.SERVER_URL. The app's URLs stay as they are: the JVM's
 * HTTP proxy setting (http.proxyHost=127.0.0.1, http.proxyPort) sends their requests here.
 *
 * Posts come from stubs/posts.txt, one a line: the category slug, a tab, the post as JSON.
 * Thumbnails come from stubs/images/. Registrations are kept in memory, in arrival order.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class PostsServer {
    public static final int PAGE_SIZE = 10;

    private final Path stubs;
    private final Map<String, List<String>> postsBySlug = new LinkedHashMap<>();
    private final List<Map<String, String>> registrations = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public PostsServer(int port, Path stubs) throws IOException {
        this.stubs = stubs;
        for (String line : Files.readAllLines(stubs.resolve("posts.txt"), StandardCharsets.UTF_8)) {
            String[] slugAndPost = line.split("\t", 2);
            if (slugAndPost.length == 2) {
                postsBySlug.computeIfAbsent(slugAndPost[0], slug -> new ArrayList<>()).add(slugAndPost[1]);
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    /** Starts the server on stub.port (18080 unless set), with the files in ./stubs. */
    public static PostsServer start() throws IOException {
        PostsServer server = new PostsServer(Integer.getInteger("stub.port", 18080), Paths.get("stubs"));
        server.server.start();
        return server;
    }

    public void stop() {
        server.stop(0);
    }

    /** The registrations received so far, each the form fields the app sent. */
    public List<Map<String, String>> registrations() {
        return registrations;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        if (path.endsWith("/get_category_posts/")) {
            respond(exchange, 200, "application/json", page(query.get("slug"), query.get("page")));
        } else if (path.endsWith("/gcm.php") && exchange.getRequestMethod().equals("POST")) {
            Map<String, String> fields = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            registrations.add(fields);
            respond(exchange, 200, "text/plain", ("registered " + fields.get("regId")).getBytes(StandardCharsets.UTF_8));
        } else if (path.endsWith(".png") && Files.isRegularFile(stubs.resolve("images").resolve(Paths.get(path).getFileName()))) {
            respond(exchange, 200, "image/png", Files.readAllBytes(stubs.resolve("images").resolve(Paths.get(path).getFileName())));
        } else {
            respond(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** One page of a category's posts; a slug it doesn't hold or a page past the last has none. */
    private byte[] page(String slug, String page) {
        List<String> posts = postsBySlug.getOrDefault(slug, new ArrayList<>());
        int number = page == null ? 1 : Integer.parseInt(page);
        int from = Math.min(posts.size(), (number - 1) * PAGE_SIZE);
        List<String> shown = posts.subList(from, Math.min(posts.size(), from + PAGE_SIZE));
        int pages = (posts.size() + PAGE_SIZE - 1) / PAGE_SIZE;
        String json = "{\"status\":\"ok\",\"count\":" + shown.size() + ",\"pages\":" + pages
                + ",\"posts\":[" + String.join(",", shown) + "]}";
        return json.getBytes(StandardCharsets.UTF_8);
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> fields = new LinkedHashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                String[] nameAndValue = pair.split("=", 2);
                fields.put(URLDecoder.decode(nameAndValue[0], StandardCharsets.UTF_8),
                        nameAndValue.length > 1 ? URLDecoder.decode(nameAndValue[1], StandardCharsets.UTF_8) : "");
            }
        }
        return fields;
    }

    private static void respond(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
