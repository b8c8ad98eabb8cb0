// Stand-in for the app's stat server (a server that can't be had): HTTPS on port 8443 with stubs/servers/server.p12,
// POST /queryStat with {appVersion, packageName} answers {lock, message, messageVersion} from its settings file.
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

public class StatServer {
    /** The settings file (minVersion, message, messageVersion), read on each request; tests may point it elsewhere. */
    public static volatile Path settings = Paths.get("stubs/servers/stat.properties");
    private static HttpsServer server;

    public static synchronized HttpsServer start() throws Exception {
        if (server != null) return server;
        HttpsServer https = Https.create(8443);
        https.createContext("/queryStat", StatServer::queryStat);
        https.start();
        return server = https;
    }

    private static void queryStat(HttpExchange exchange) throws IOException {
        try {
            if (!exchange.getRequestMethod().equals("POST")) {
                exchange.sendResponseHeaders(405, -1);
                return;
            }
            Properties s = new Properties();
            try (Reader in = Files.newBufferedReader(settings)) {
                s.load(in);
            }
            byte[] body;
            try {
                JSONObject posted = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                body = new JSONObject()
                        .put("lock", posted.getInt("appVersion") < Integer.parseInt(s.getProperty("minVersion", "0")))
                        .put("message", s.getProperty("message", ""))
                        .put("messageVersion", Integer.parseInt(s.getProperty("messageVersion", "0")))
                        .toString().getBytes(StandardCharsets.UTF_8);
            } catch (JSONException e) {
                exchange.sendResponseHeaders(400, -1);
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
        } finally {
            exchange.close();
        }
    }
}
