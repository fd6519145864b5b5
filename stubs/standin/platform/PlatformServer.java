/*
 * Stand-in for the unified platform's server (the backend of cn.mividor.extension / GyyxSDKUnify), which
 * cannot be had here. A plain com.sun.net.httpserver server on 127.0.0.1:18083, where the app's setting
 * gyyx_platform_url points. State in memory, computed from the requests: life fingerprints per device,
 * start logs and game-call logs recorded, uploaded tokens checked with the feizhu stand-in (FeizhuTokens),
 * pay ids (platform orders) made from the game's order.
 */
package standin.platform;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class PlatformServer {
    public static final int PORT = 18083;
    private static PlatformServer instance;

    /** Recorded requests, as form maps. */
    public final List<Map<String, String>> startLogs = new CopyOnWriteArrayList<>();
    public final List<Map<String, String>> gameCallLogs = new CopyOnWriteArrayList<>();
    /** Platform order no → the pay-id request that made it. */
    public final Map<String, Map<String, String>> orders = new ConcurrentHashMap<>();
    /** Device → life fingerprint issued. */
    private final Map<String, String> fingerprints = new ConcurrentHashMap<>();
    /** Users whose feizhu token was accepted. */
    private final Set<String> users = ConcurrentHashMap.newKeySet();
    private final AtomicInteger orderSeq = new AtomicInteger();

    public static synchronized PlatformServer ensureStarted() {
        if (instance == null) {
            try {
                final PlatformServer server = new PlatformServer();
                HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
                http.createContext("/", new HttpHandler() {
                    @Override
                    public void handle(HttpExchange exchange) throws IOException {
                        server.handle(exchange);
                    }
                });
                http.setExecutor(Executors.newCachedThreadPool());
                http.start();
                instance = server;
            } catch (IOException e) {
                throw new IllegalStateException("platform stand-in cannot listen on " + PORT, e);
            }
        }
        return instance;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(exchange);
        JSONObject data = new JSONObject();
        String error = null;
        try {
            switch (exchange.getRequestURI().getPath()) {
                case "/life_fingerprint":
                    String device = form.get("android_id") + "|" + form.get("brand") + "|" + form.get("model");
                    if (!fingerprints.containsKey(device)) {
                        fingerprints.put(device, "glfp" + md5(device).substring(0, 24));
                    }
                    data.put("finger_print", fingerprints.get(device));
                    break;
                case "/start_log":
                    startLogs.add(form);
                    break;
                case "/game_call_log":
                    gameCallLogs.add(form);
                    break;
                case "/token":
                    String userId = FeizhuTokens.userIdOf(form.get("token"));
                    if (userId == null) {
                        error = "登录已失效，请重新登录";
                    } else {
                        users.add(userId);
                        data.put("user_id", userId);
                    }
                    break;
                case "/pay_id":
                    error = payId(form, exchange.getRequestHeaders().getFirst("Host"), data);
                    break;
                default:
                    error = "unknown path";
            }
        } catch (Exception e) {
            error = String.valueOf(e);
        }
        JSONObject answer = new JSONObject();
        try {
            answer.put("success", error == null);
            answer.put("message", error == null ? "ok" : error);
            answer.put("data", error == null ? data : JSONObject.NULL);
        } catch (Exception e) {
            throw new IOException(e);
        }
        byte[] body = answer.toString().getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(error == null ? 200 : 400, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Makes a platform order for the game's order; user_id only for a user who logged in here. */
    private String payId(Map<String, String> form, String host, JSONObject data) throws Exception {
        String order = form.get("game_order");
        double total;
        try {
            total = Double.parseDouble(form.get("total"));
        } catch (RuntimeException e) {
            total = 0;
        }
        if (order == null || order.isEmpty() || !(total > 0)) {
            return "订单参数错误";
        }
        String orderNo = String.format("GY%08d", orderSeq.incrementAndGet());
        orders.put(orderNo, form);
        data.put("order_no", orderNo);
        data.put("gwsUrl", "http://" + host + "/pay_notify");
        // put(key, null) leaves the key out
        data.put("user_id", users.contains(form.get("user_id")) ? form.get("user_id") : null);
        return null;
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : body.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        return String.format("%032x", new BigInteger(1, digest));
    }
}
