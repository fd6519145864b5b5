// Stand-in for the GarveVio server: SDK init, the web login and bind-email pages and the callback
// URL they end on, token check and refresh, user info, reward, products, the payment page,
// purchases, orders, consume, bind user id and a licence check. API requests must carry the MD5 sign
// made with the key it holds for their app id. In-process on 127.0.0.1, state in memory. Orders stay
// unpaid (only test code may set one paid); the licence check always refuses.
package standin.garvevio;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class GarveVioServer {
    public static final int PORT = 18082;
    private static GarveVioServer instance;

    public static class Account {
        public String userId, appId, email, gameUserId;
    }

    public static class Order {
        public String orderId, userId, productId, uuid, guid, time;
        public String status = "unpaid";
        public boolean consumed;

        JSONObject toJson() throws JSONException {
            return new JSONObject().put("order_id", orderId).put("product_id", productId)
                    .put("uuid", uuid).put("guid", guid).put("status", status)
                    .put("consumed", consumed).put("purchase_time", time);
        }
    }

    /** App id → the key requests of that app are signed with (the manifest's com.garvevio.PUBLIC_KEY). */
    private final Map<String, String> appKeys = new HashMap<>();
    /** Product id → price. */
    private final Map<String, String> products = new LinkedHashMap<>();
    private final Set<String> initialized = ConcurrentHashMap.newKeySet();
    private final Map<String, Account> devices = new ConcurrentHashMap<>();
    public final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private final Map<String, Account> tokens = new ConcurrentHashMap<>();
    private final Map<String, Account> accessTokens = new ConcurrentHashMap<>();
    public final Map<String, Order> orders = new ConcurrentHashMap<>();

    public static synchronized GarveVioServer ensureStarted() {
        if (instance == null) {
            try {
                HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
                final GarveVioServer s = new GarveVioServer();
                server.createContext("/", exchange -> s.handle(exchange));
                server.start();
                instance = s;
            } catch (IOException e) {
                throw new IllegalStateException("GarveVio stand-in server: " + e.getMessage(), e);
            }
        }
        return instance;
    }

    private GarveVioServer() {
        appKeys.put("gv_app_fate_fantasy", "gv_public_key_fate_fantasy");
        products.put("gem_60", "0.99");
        products.put("gem_300", "4.99");
        products.put("month_card", "9.99");
    }

    private static class Reply extends Exception {
        final int code;

        Reply(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String base = "http://" + ex.getRequestHeaders().getFirst("Host");
        int status = 200;
        String type = "application/json; charset=utf-8";
        String body;
        try {
            Map<String, String> p = params(ex);
            Object page = page(path, p, base, ex);
            if (page != null) {
                type = "text/html; charset=utf-8";
                body = "<html><body>" + page + "</body></html>";
                status = ex.getResponseHeaders().containsKey("Location") ? 302 : 200;
            } else {
                checkSign(p);
                body = new JSONObject().put("code", 200).put("message", "success")
                        .put("data", api(path, p, base)).toString();
            }
        } catch (Reply r) {
            body = "{\"code\":" + r.code + ",\"message\":" + JSONObject.quote(r.getMessage()) + "}";
        } catch (JSONException e) {
            body = "{\"code\":500,\"message\":" + JSONObject.quote(e.getMessage()) + "}";
        }
        byte[] bytes = body.getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The HTML pages the web dialogs show; null for API paths. */
    private String page(String path, Map<String, String> p, String base, HttpExchange ex)
            throws Reply, IOException {
        switch (path) {
            case "/auth/login": {
                String device = p.get("app_id") + "/" + p.get("device_id");
                if (!initialized.contains(device)) {
                    return "<p>SDK not initialized</p>";
                }
                Account a = devices.get(device);
                if (a == null) {
                    a = new Account();
                    a.userId = "gv" + (accounts.size() + 10001);
                    a.appId = p.get("app_id");
                    devices.put(device, a);
                    accounts.put(a.userId, a);
                }
                return "<a href=\"" + callback(a, newToken(tokens, a), base) + "\">游客登录</a>";
            }
            case "/user/bind_email":
                loginUser(p);
                return "<form action=\"/user/bind_email/submit\"><input type=\"hidden\" name=\"user_id\" value=\""
                        + p.get("user_id") + "\"><input type=\"hidden\" name=\"token\" value=\""
                        + p.get("token") + "\"><input name=\"email\"><button>绑定邮箱</button></form>";
            case "/user/bind_email/submit": {
                Account a = loginUser(p);
                String email = p.get("email");
                if (email == null || !email.contains("@")) {
                    return "<p>邮箱格式错误</p>";
                }
                a.email = email;
                ex.getResponseHeaders().set("Location", callback(a, p.get("token"), base));
                return "";
            }
            case "/payment": {
                Account a = accessUser(p);
                String productId = p.get("product_id");
                if (!products.containsKey(productId)) {
                    return "<p>unknown product " + productId + "</p>";
                }
                Order o = new Order();
                o.orderId = UUID.randomUUID().toString().replace("-", "");
                o.userId = a.userId;
                o.productId = productId;
                o.uuid = p.get("uuid");
                o.guid = p.get("guid");
                o.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                orders.put(o.orderId, o);
                return "<p>" + productId + " $" + products.get(productId) + "</p>"
                        + "<a href=\"/payment/callback/success?order_id=" + o.orderId + "\">支付</a> "
                        + "<a href=\"/payment/callback/canceled?order_id=" + o.orderId + "\">取消</a>";
            }
            case "/auth/callback":
            case "/payment/callback/success":
            case "/payment/callback/canceled":
                return "<p>ok</p>";
            default:
                return null;
        }
    }

    private Object api(String path, Map<String, String> p, String base)
            throws Reply, JSONException, IOException {
        switch (path) {
            case "/sdk/init":
                if (isEmpty(p.get("app_id")) || isEmpty(p.get("device_id"))) {
                    throw new Reply(400, "app_id and device_id required");
                }
                initialized.add(p.get("app_id") + "/" + p.get("device_id"));
                return new JSONObject().put("app_id", p.get("app_id")).put("channel", p.get("channel"))
                        .put("sign_method", p.get("sign_method"));
            case "/auth/check": {
                Account a = loginUser(p);
                return new JSONObject().put("user_id", a.userId).put("token", p.get("token"))
                        .put("bindedReward", reward(a));
            }
            case "/auth/refresh":
                return new JSONObject().put("access_token", newToken(accessTokens, loginUser(p)));
            case "/user/info": {
                Account a = loginUser(p);
                String url = a.email != null ? "" : base + "/user/bind_email?user_id=" + a.userId
                        + "&token=" + enc(p.get("token"));
                return success(new JSONObject().put("bindEmailUrl", url));
            }
            case "/reward/query":
                return success(new JSONObject().put("bindedReward", reward(loginUser(p))));
            case "/user/bind": {
                Account a = loginUser(p);
                a.gameUserId = p.get("game_user_id");
                return new JSONObject().put("user_id", a.userId).put("game_user_id", a.gameUserId);
            }
            case "/license/check":
                loginUser(p);
                throw new Reply(403, "license not granted");
            case "/product/query": {
                accessUser(p);
                JSONArray list = new JSONArray();
                for (Map.Entry<String, String> e : products.entrySet()) {
                    list.put(new JSONObject().put("product_id", e.getKey()).put("price", e.getValue()));
                }
                return list;
            }
            case "/purchase/query": {
                Account a = accessUser(p);
                JSONArray list = new JSONArray();
                for (Order o : orders.values()) {
                    if (o.userId.equals(a.userId) && "paid".equals(o.status) && !o.consumed
                            && (isEmpty(p.get("product_id")) || o.productId.equals(p.get("product_id")))
                            && (isEmpty(p.get("purchase_date")) || o.time.startsWith(p.get("purchase_date")))) {
                        list.put(o.toJson());
                    }
                }
                return list;
            }
            case "/purchase/consume": {
                Order o = order(loginUser(p), p);
                if (!o.productId.equals(p.get("product_id"))) {
                    throw new Reply(400, "product does not match the order");
                }
                paid(o);
                if (o.consumed) {
                    throw new Reply(409, "order already consumed");
                }
                o.consumed = true;
                return o.toJson();
            }
            case "/order/info":
                return order(loginUser(p), p).toJson();
            case "/order/query":
                return paid(order(accessUser(p), p)).toJson();
            default:
                throw new Reply(404, "no such api: " + path);
        }
    }

    /**
     * The sign is the MD5 of the other parameters as sorted name-value pairs, the timestamp and the
     * app's key, then the login token once the client holds one (a token a fresh login checks is
     * not yet its own, so that request is signed without it).
     */
    private void checkSign(Map<String, String> p) throws Reply {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(p).entrySet()) {
            if (!e.getKey().equals("sign") && !e.getKey().equals("timestamp")) {
                text.append(e.getKey()).append(e.getValue());
            }
        }
        String key = appKeys.get(p.get("app_id")), sign = p.get("sign");
        text.append(p.get("timestamp")).append(key);
        if (key == null || !md5(text.toString()).equals(sign) && !md5(text + p.get("token")).equals(sign)) {
            throw new Reply(403, "invalid sign");
        }
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject success(JSONObject result) throws JSONException {
        return new JSONObject().put("type", "SUCCESS").put("result", result);
    }

    private static int reward(Account a) {
        return a.email != null ? 1 : 0;
    }

    private String callback(Account a, String token, String base) throws IOException {
        String bindUrl = a.email != null ? "" : base + "/user/bind_email?user_id=" + a.userId + "&token=" + enc(token);
        return base + "/auth/callback?user_id=" + a.userId + "&token=" + enc(token)
                + "&bindedReward=" + reward(a) + "&bindEmailUrl=" + enc(bindUrl);
    }

    private static String newToken(Map<String, Account> map, Account a) {
        String token = UUID.randomUUID().toString();
        map.put(token, a);
        return token;
    }

    /** The user of the login token; a user_id given must match it. */
    private Account loginUser(Map<String, String> p) throws Reply {
        Account a = p.get("token") == null ? null : tokens.get(p.get("token"));
        if (a == null || (!isEmpty(p.get("user_id")) && !a.userId.equals(p.get("user_id")))) {
            throw new Reply(401, "invalid token");
        }
        return a;
    }

    /** The user of the access token; 8001 asks the client to authenticate again. */
    private Account accessUser(Map<String, String> p) throws Reply {
        Account a = p.get("access_token") == null ? null : accessTokens.get(p.get("access_token"));
        if (a == null) {
            throw new Reply(8001, "access token invalid, please authenticate again");
        }
        return a;
    }

    private Order order(Account a, Map<String, String> p) throws Reply {
        Order o = p.get("order_id") == null ? null : orders.get(p.get("order_id"));
        if (o == null || !o.userId.equals(a.userId)) {
            throw new Reply(404, "order not found");
        }
        return o;
    }

    private static Order paid(Order o) throws Reply {
        if (!"paid".equals(o.status)) {
            throw new Reply(402, "order not paid");
        }
        return o;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static String enc(String s) throws IOException {
        return URLEncoder.encode(s == null ? "" : s, "UTF-8");
    }

    /** Query and form body parameters. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] chunk = new byte[4096];
            for (int n; (n = in.read(chunk)) > 0; ) {
                buf.write(chunk, 0, n);
            }
        }
        Map<String, String> map = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        for (String part : ((query == null ? "" : query) + "&" + buf.toString("UTF-8")).split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(part.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }
}
