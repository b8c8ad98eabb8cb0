// Stand-in for the Facebook Graph API (a server that can't be had): HTTPS on port 443 with
// stubs/servers/server.p12, serving the posts and access tokens of stubs/servers/posts.json.
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Serves one HTTPS port from posts.json: feed and permissions require a listed, unrevoked
 * access_token, a DELETE on permissions revokes it, /pictures/ comes from files, and any other
 * path gives success or empty data.
 */
public class GraphServer {
    private static final Path DIR = Paths.get("stubs/servers");
    private static final DateTimeFormatter GRAPH_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxx");
    /** Each request as "METHOD path", for tests to see what reached the server. */
    public static final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private static final Set<String> revoked = Collections.synchronizedSet(new HashSet<>());
    /** How long each answer waits, for tests of a slow network. */
    public static volatile long delayMillis;
    private static HttpsServer server;

    public static synchronized HttpsServer start() throws Exception {
        if (server != null) return server;
        HttpsServer https = Https.create(443);
        https.createContext("/", GraphServer::handle);
        https.start();
        return server = https;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            Thread.sleep(delayMillis);
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath().replaceAll("/+", "/");
            requests.add(method + " " + path);
            Map<String, String> query = parameters(exchange.getRequestURI().getRawQuery());
            if (path.startsWith("/pictures/")) {
                byte[] image = Files.readAllBytes(DIR.resolve("pictures").resolve(Paths.get(path).getFileName()));
                exchange.getResponseHeaders().set("Content-Type", "image/png");
                exchange.sendResponseHeaders(200, image.length);
                exchange.getResponseBody().write(image);
                return;
            }
            JSONObject data = new JSONObject(Files.readString(DIR.resolve("posts.json")));
            String token = query.get("access_token");
            JSONArray tokens = data.getJSONArray("tokens");
            boolean known = false;
            // Revocations live only in this process's memory, so a restart makes a revoked token
            // work again, unlike the real API, where revocation lasts.
            for (int i = 0; i < tokens.length(); i++) known |= tokens.getString(i).equals(token) && !revoked.contains(token);
            JSONObject answer;
            if (path.endsWith("/me/feed") || path.endsWith("/me/permissions")) {
                if (!known) {
                    answer = new JSONObject().put("error", new JSONObject().put("message", "Invalid OAuth access token.")
                            .put("type", "OAuthException").put("code", 190));
                    send(exchange, 400, answer);
                    return;
                }
                if (path.endsWith("/me/permissions") && method.equals("DELETE")) {
                    revoked.add(token);
                    answer = new JSONObject().put("success", true);
                } else {
                    answer = new JSONObject().put("data", feed(data.getJSONArray("posts"), query,
                            "https://" + exchange.getRequestHeaders().getFirst("Host") + "/pictures/"));
                }
            } else if (path.endsWith("/mobile_sdk_gk")) {
                answer = new JSONObject().put("data", new JSONArray());
            } else {
                // Any other path answers success, where the real API would reject an unknown
                // endpoint.
                answer = new JSONObject().put("success", true);
            }
            send(exchange, 200, answer);
        } catch (Exception e) {
            // Any failure, such as a missing picture file or a bad number in the query, gives a
            // bare 500 rather than a Graph error object.
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    /** The posts between since and until (Unix seconds), newest first, at most limit, with the asked fields. */
    private static JSONArray feed(JSONArray posts, Map<String, String> query, String pictureBase) throws JSONException {
        long since = Long.parseLong(query.getOrDefault("since", "0"));
        long until = Long.parseLong(query.getOrDefault("until", String.valueOf(Long.MAX_VALUE)));
        int limit = Integer.parseInt(query.getOrDefault("limit", "25"));
        String[] fields = query.getOrDefault("fields", "id,message,story,created_time").split(",");
        List<JSONObject> found = new ArrayList<>();
        for (int i = 0; i < posts.length(); i++) {
            JSONObject post = posts.getJSONObject(i);
            long time = OffsetDateTime.parse(post.getString("created_time"), GRAPH_TIME).toEpochSecond();
            if (time >= since && time <= until) found.add(post);
        }
        found.sort((a, b) -> b.optString("created_time").compareTo(a.optString("created_time")));
        JSONArray result = new JSONArray();
        for (JSONObject post : found.subList(0, Math.min(limit, found.size()))) {
            JSONObject shown = new JSONObject();
            for (String field : fields) {
                if (!post.has(field)) continue;
                boolean picture = field.equals("picture") || field.equals("full_picture");
                shown.put(field, picture ? pictureBase + post.getString(field) : post.get(field));
            }
            result.put(shown);
        }
        return result;
    }

    private static Map<String, String> parameters(String rawQuery) {
        Map<String, String> result = new HashMap<>();
        if (rawQuery == null) return result;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) result.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return result;
    }

    private static void send(HttpExchange exchange, int status, JSONObject answer) throws IOException {
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
    }
}
