package sdkserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the SDK's back end, which can't be had here. On the port that the app's settings
 * name, it serves the config stored for an appId and the dynamic config (configs.properties beside
 * this file), and records what the app sends: each tracking record, and the network report
 * (/clientnetwork, appid and Base64 data) decoded. Each record is printed and kept in RECEIVED.
 * The test and start runs name it as their HTTP proxy, so the report that the app sends to its
 * stats host arrives here too.
 */
public class SdkServer {
    public static final int PORT = 18631;
    public static final String DATA_FILE = "stubs/sdkserver/configs.properties";

    /** What the server was sent, decoded, in the order it came. */
    public static final List<String> RECEIVED = new CopyOnWriteArrayList<String>();

    private static HttpServer server;

    public static void main(String[] args) throws IOException {
        start();
    }

    /** Starts the server once; a second call does nothing. */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        final Properties data = new Properties();
        try (InputStreamReader reader = new InputStreamReader(new FileInputStream(DATA_FILE), StandardCharsets.UTF_8)) {
            data.load(reader);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/config", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String config = data.getProperty("config." + query(exchange).get("appId"));
                answer(exchange, config == null ? 404 : 200, config == null ? "unknown appId" : config);
            }
        });
        server.createContext("/dynamicConfig", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange, 200, data.getProperty("dynamicConfig"));
            }
        });
        server.createContext("/track", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                record("track " + query(exchange).get("data"));
                answer(exchange, 200, "ok");
            }
        });
        server.createContext("/clientnetwork", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> query = query(exchange);
                String report = new String(Base64.getDecoder().decode(query.get("data")), StandardCharsets.UTF_8);
                record("clientnetwork appid=" + query.get("appid") + " data=" + report);
                answer(exchange, 200, "ok");
            }
        });
        server.start();
        System.out.println("[sdkserver] listening on 127.0.0.1:" + PORT);
    }

    private static void record(String text) {
        RECEIVED.add(text);
        System.out.println("[sdkserver] " + text);
    }

    private static Map<String, String> query(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
