// Stand-in for the feizhu account server that the SDK cn.mividor.gyyxsdk talks to (its base address is
// the setting R.string.gyyx_server_url). A plain in-process com.sun.net.httpserver server on
// 127.0.0.1:18081 that checks each request's MD5 sign and keeps accounts, visitors, tokens, phones,
// real-name state, SMS and picture codes, online time, recorded statistics and orders in memory.
// Orders stay unpaid: only test code may set Order.paid.
package standin.feizhu;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class FeizhuServer {
    public static final int PORT = 18081;
    /** 未实名帐号每天可玩的秒数 */
    public static final long TRIAL_SECONDS = 3600;
    /** 未成年人每天可玩的秒数 */
    public static final long MINOR_SECONDS = 5400;
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String ID_CHECKS = "10X98765432";
    private static FeizhuServer instance;

    /** appId → appKey */
    private final Map<String, String> appKeys = new HashMap<>();
    /** appId → whether the privacy terms must be shown (default true) */
    public final Map<String, Boolean> termsOpen = new ConcurrentHashMap<>();
    /** appId → floating-bar switch (default true) */
    public final Map<String, Boolean> floatingBarOn = new ConcurrentHashMap<>();
    /** appId → anti-addiction switch: off, neither the login gate nor the online limit applies (default true) */
    public final Map<String, Boolean> antiAddictOn = new ConcurrentHashMap<>();
    /** appId + "/" + requestType → real-name mode for accounts without real name: "1" may skip, "2" must, "0" off (default "1") */
    public final Map<String, String> realNameModes = new ConcurrentHashMap<>();
    /** statistics, enter-game and level logs and tracking callbacks, each with its "path" */
    public final List<Map<String, String>> statistics = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    public final Map<String, Order> orders = new ConcurrentHashMap<>();
    /** the cookie of the last picture code handed out */
    public volatile String lastPictureCookie;
    /** fixed server clock in epoch milliseconds, 0 for the real time */
    public volatile long fixedTime;

    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Account> tokens = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, Long> smsSentAt = new HashMap<>();
    private final List<String> captchaRequired = new ArrayList<>();
    private final Map<String, String> captchas = new HashMap<>();
    private final Random random = new Random();
    private int nextUserId = 10000001;

    public static class Account {
        public String account;
        public String password;
        public String phone;
        public String userMask;
        public String loginType;
        public boolean visitor;
        public String deviceId;
        public String realName;
        public String idCardNumber;
        long onlineSeconds;
        long sessionStart;
    }

    public static class Order {
        public String orderId;
        public String account;
        public String itemName;
        public String amount;
        public volatile boolean paid;
    }

    private static class Fail extends Exception {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private FeizhuServer() {
        appKeys.put("10086", "feizhu_demo_key");
    }

    public static synchronized FeizhuServer ensureStarted() {
        if (instance == null) {
            FeizhuServer server = new FeizhuServer();
            try {
                HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
                http.createContext("/", new HttpHandler() {
                    @Override
                    public void handle(HttpExchange exchange) throws IOException {
                        server.serve(exchange);
                    }
                });
                http.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        Thread t = new Thread(r, "feizhu-server");
                        t.setDaemon(true);
                        return t;
                    }
                }));
                http.start();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            instance = server;
        }
        return instance;
    }

    // ---- read and set up by tests ----

    /** forgets every account, code, record, order and setting */
    public synchronized void reset() {
        termsOpen.clear();
        floatingBarOn.clear();
        antiAddictOn.clear();
        realNameModes.clear();
        statistics.clear();
        orders.clear();
        fixedTime = 0;
        accounts.clear();
        tokens.clear();
        smsCodes.clear();
        smsSentAt.clear();
        captchaRequired.clear();
        captchas.clear();
    }

    public synchronized Account addAccount(String account, String password, String phone) {
        Account acc = newAccount(account, password, "account");
        acc.phone = phone;
        return acc;
    }

    public synchronized Account account(String account) {
        return accounts.get(account);
    }

    /** The user id (mask) of a token this server issued, null if unknown; the platform stand-in asks it. */
    public synchronized String userIdOfToken(String token) {
        Account acc = tokens.get(token);
        return acc == null ? null : acc.userMask;
    }

    public synchronized String lastSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    public synchronized String pictureCode(String cookie) {
        return captchas.get(cookie);
    }

    /** the next SMS to this phone asks for a picture check first */
    public synchronized void requireCaptcha(String phone) {
        captchaRequired.add(phone);
    }

    public synchronized void setOnlineSeconds(String account, long seconds) {
        Account acc = accounts.get(account);
        acc.onlineSeconds = seconds;
        acc.sessionStart = now();
    }

    // ---- http ----

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = "GET".equals(exchange.getRequestMethod())
                ? exchange.getRequestURI().getRawQuery() : read(exchange.getRequestBody());
        Map<String, String> params = parse(query);
        int status = 200;
        String contentType = "application/json; charset=utf-8";
        String body;
        try {
            synchronized (this) {
                checkSign(path, params);
                if ("/accept/terms/route/v3".equals(path)) {
                    contentType = "text/html; charset=utf-8";
                    body = termsPage(params.get("terms"));
                } else {
                    JSONObject ok = new JSONObject();
                    ok.put("success", true);
                    ok.put("message", "ok");
                    ok.put("data", route(path, params));
                    body = ok.toString();
                }
            }
        } catch (Fail fail) {
            status = 400;
            body = error(fail);
        } catch (JSONException e) {
            status = 500;
            body = "{\"success\":false,\"messageType\":\"Server Error\",\"subMsg\":\"服务器错误\"}";
        }
        byte[] bytes = body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static String error(Fail fail) {
        try {
            JSONObject o = new JSONObject();
            o.put("success", false);
            o.put("messageType", "Request Error");
            o.put("code", fail.code);
            o.put("subMsg", fail.getMessage());
            o.put("message", fail.getMessage());
            o.put("data", JSONObject.NULL);
            return o.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static Map<String, String> parse(String query) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (query == null || query.isEmpty()) {
            return params;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return params;
    }

    /** sign = md5(path + "?" + sorted k=v of the params but sign and sign_type + appKey) */
    private void checkSign(String path, Map<String, String> params) throws Fail {
        String key = appKeys.get(params.get("appId"));
        if (key == null) {
            throw fail(1, "应用不存在");
        }
        StringBuilder text = new StringBuilder(path).append('?');
        boolean first = true;
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (e.getKey().equals("sign") || e.getKey().equals("sign_type")) {
                continue;
            }
            text.append(first ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
            first = false;
        }
        if (!md5(text + key).equals(params.get("sign"))) {
            throw fail(2, "签名错误");
        }
    }

    private static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Fail fail(int code, String message) {
        return new Fail(code, message);
    }

    private long now() {
        return fixedTime != 0 ? fixedTime : System.currentTimeMillis();
    }

    private Object route(String path, Map<String, String> p) throws Fail, JSONException {
        String appId = p.get("appId");
        switch (path) {
            case "/api/terms/accept": {
                JSONObject d = new JSONObject();
                d.put("isOpen", isOn(termsOpen, appId) ? "open" : "close");
                d.put("acceptTermsContent", "");
                return d;
            }
            case "/api/config/switch":
                if (!"suspensionBall".equals(p.get("configKey"))) {
                    throw fail(3, "配置不存在");
                }
                return isOn(floatingBarOn, appId);
            case "/api/account/login": {
                Account acc = find(p.get("account"));
                if (acc == null || !acc.password.equals(p.get("password"))) {
                    throw fail(1001, "账号或密码错误");
                }
                return loginObject(acc, newToken(acc), false);
            }
            case "/api/visitor/login":
                return visitorLogin(p.get("deviceId"));
            case "/api/account/register": {
                checkNewAccount(p.get("account"));
                checkPassword(p.get("password"));
                Account acc = newAccount(p.get("account"), p.get("password"), "account");
                return loginObject(acc, newToken(acc), true);
            }
            case "/api/sms/send":
                return sendSms(p);
            case "/api/captcha/image": {
                String cookie = UUID.randomUUID().toString();
                String code = String.format("%04d", random.nextInt(10000));
                captchas.put(cookie, code);
                lastPictureCookie = cookie;
                JSONObject d = new JSONObject();
                d.put("cookie", cookie);
                d.put("image", Base64.getEncoder().encodeToString(CaptchaPng.draw(code)));
                return d;
            }
            case "/api/account/password/reset": {
                Account acc = find(p.get("account"));
                if (acc == null || acc.phone == null) {
                    throw fail(1003, "该账号未绑定手机");
                }
                checkSms(acc.phone, p.get("smsCode"));
                checkPassword(p.get("password"));
                acc.password = p.get("password");
                return true;
            }
            case "/api/phone/bind": {
                Account acc = byToken(p);
                checkFreePhone(p.get("phone"));
                checkSms(p.get("phone"), p.get("smsCode"));
                acc.phone = p.get("phone");
                return loginObject(acc, p.get("token"), false);
            }
            case "/api/realname/switch": {
                Account acc = byToken(p);
                String mode = realNameModes.get(appId + "/" + p.get("requestType"));
                JSONObject d = new JSONObject();
                d.put("checkRealNameType", acc.idCardNumber != null ? "-1" : mode == null ? "1" : mode);
                d.put("loginType", acc.loginType);
                return d;
            }
            case "/api/realname/check":
                return checkIdentity(byToken(p), p.get("realName"), p.get("idCardNumber"), p.get("requestType"));
            case "/api/visitor/upgrade/account": {
                Account acc = visitorByToken(p);
                checkNewAccount(p.get("account"));
                checkPassword(p.get("password"));
                upgrade(acc, p.get("account"), p.get("password"), "account");
                return loginObject(acc, p.get("token"), false);
            }
            case "/api/visitor/upgrade/phone": {
                Account acc = visitorByToken(p);
                checkFreePhone(p.get("phone"));
                checkSms(p.get("phone"), p.get("smsCode"));
                checkPassword(p.get("password"));
                acc.phone = p.get("phone");
                upgrade(acc, p.get("phone"), p.get("password"), "phone");
                return loginObject(acc, p.get("token"), false);
            }
            case "/api/anti/config":
                return antiConfig(byToken(p), isOn(antiAddictOn, appId));
            case "/api/anti/online":
                return antiOnline(byToken(p), isOn(antiAddictOn, appId));
            case "/api/statistics/point":
            case "/api/statistics/enter":
            case "/api/statistics/level":
            case "/api/statistics/tracking": {
                Map<String, String> record = new HashMap<>(p);
                record.put("path", path);
                statistics.add(record);
                return true;
            }
            case "/api/order/create":
                return createOrder(byToken(p), p.get("rechargeInfo"));
            case "/api/order/query": {
                Account acc = byToken(p);
                Order order = orders.get(String.valueOf(p.get("orderId")));
                if (order == null || !order.account.equals(acc.account)) {
                    throw fail(1201, "订单不存在");
                }
                JSONObject d = new JSONObject();
                d.put("orderId", order.orderId);
                d.put("paid", order.paid);
                return d;
            }
            default:
                throw fail(4, "接口不存在");
        }
    }

    private static boolean isOn(Map<String, Boolean> switches, String appId) {
        Boolean on = switches.get(appId);
        return on == null || on;
    }

    // ---- accounts ----

    private Account newAccount(String name, String password, String loginType) {
        Account acc = new Account();
        acc.account = name;
        acc.password = password;
        acc.loginType = loginType;
        acc.userMask = "FZ" + nextUserId++;
        accounts.put(name, acc);
        return acc;
    }

    /** by account name or bound phone */
    private Account find(String accountOrPhone) {
        Account acc = accounts.get(accountOrPhone);
        if (acc != null) {
            return acc;
        }
        for (Account a : accounts.values()) {
            if (a.phone != null && a.phone.equals(accountOrPhone)) {
                return a;
            }
        }
        return null;
    }

    private String newToken(Account acc) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, acc);
        if (acc.sessionStart == 0) {
            acc.sessionStart = now();
        }
        return token;
    }

    private Account byToken(Map<String, String> p) throws Fail {
        Account acc = tokens.get(String.valueOf(p.get("token")));
        if (acc == null) {
            throw fail(1002, "登录已失效，请重新登录");
        }
        return acc;
    }

    private Account visitorByToken(Map<String, String> p) throws Fail {
        Account acc = byToken(p);
        if (!acc.visitor) {
            throw fail(1004, "当前帐号不是游客");
        }
        return acc;
    }

    private void upgrade(Account acc, String name, String password, String loginType) {
        accounts.remove(acc.account);
        acc.account = name;
        accounts.put(name, acc);
        acc.password = password;
        acc.visitor = false;
        acc.loginType = loginType;
    }

    private JSONObject visitorLogin(String deviceId) throws Fail, JSONException {
        if (deviceId == null || deviceId.isEmpty()) {
            throw fail(1005, "无法识别设备");
        }
        Account acc = null;
        for (Account a : accounts.values()) {
            if (a.visitor && deviceId.equals(a.deviceId)) {
                acc = a;
            }
        }
        boolean created = acc == null;
        if (created) {
            String name;
            do {
                name = "yk" + (10000000 + random.nextInt(90000000));
            } while (accounts.containsKey(name));
            acc = newAccount(name, UUID.randomUUID().toString().substring(0, 8), "visitor");
            acc.visitor = true;
            acc.deviceId = deviceId;
        }
        JSONObject d = loginObject(acc, newToken(acc), created);
        d.put("password", acc.password);
        return d;
    }

    private static JSONObject loginObject(Account acc, String token, boolean isRegister) throws JSONException {
        JSONObject d = new JSONObject();
        d.put("loginType", acc.loginType);
        d.put("token", token);
        d.put("userMask", acc.userMask);
        d.put("account", acc.account);
        d.put("accountMask", mask(acc.account, 2, 2));
        d.put("phone", acc.phone == null ? "" : acc.phone);
        d.put("phoneMask", acc.phone == null ? "" : mask(acc.phone, 3, 4));
        d.put("bindPhoneType", "");
        d.put("isRegister", isRegister);
        return d;
    }

    private static String mask(String text, int head, int tail) {
        if (text.length() <= head + tail) {
            return text;
        }
        return text.substring(0, head) + "****" + text.substring(text.length() - tail);
    }

    private void checkNewAccount(String name) throws Fail {
        if (name == null || !name.matches("[A-Za-z][A-Za-z0-9_]{5,19}")) {
            throw fail(1101, "账号须为6-20位字母、数字或下划线，以字母开头");
        }
        if (accounts.containsKey(name)) {
            throw fail(1102, "该账号已被注册");
        }
    }

    private static void checkPassword(String password) throws Fail {
        if (password == null || password.length() < 6 || password.length() > 20) {
            throw fail(1103, "密码须为6-20位");
        }
    }

    // ---- SMS and picture codes ----

    private void checkFreePhone(String phone) throws Fail {
        if (phone == null || !phone.matches("1\\d{10}")) {
            throw fail(1104, "请输入正确的手机号");
        }
        if (find(phone) != null) {
            throw fail(1105, "该手机号已被绑定");
        }
    }

    private JSONObject sendSms(Map<String, String> p) throws Fail, JSONException {
        String smsType = p.get("smsType");
        String phone = p.get("phone");
        if ("find_password".equals(smsType)) {
            Account acc = find(phone);
            if (acc == null || acc.phone == null) {
                throw fail(1003, "该账号未绑定手机");
            }
            phone = acc.phone;
        } else if ("bind_phone".equals(smsType) || "visitor_upgrade".equals(smsType)) {
            checkFreePhone(phone);
        } else {
            throw fail(1106, "短信类型错误");
        }
        JSONObject d = new JSONObject();
        if (p.containsKey("cookie")) {
            String code = captchas.remove(p.get("cookie"));
            if (code == null || !code.equals(p.get("captcha"))) {
                throw fail(1107, "图形验证码错误");
            }
        } else {
            Long last = smsSentAt.get(phone);
            if (captchaRequired.remove(phone) || (last != null && now() - last < 60000)) {
                d.put("needCaptcha", true);
                return d;
            }
        }
        smsCodes.put(phone, String.format("%06d", random.nextInt(1000000)));
        smsSentAt.put(phone, now());
        d.put("needCaptcha", false);
        d.put("phoneMask", mask(phone, 3, 4));
        return d;
    }

    private void checkSms(String phone, String code) throws Fail {
        if (code == null || !code.equals(smsCodes.get(phone))) {
            throw fail(1108, "短信验证码错误");
        }
        smsCodes.remove(phone);
    }

    // ---- real name and anti-addiction ----

    private JSONObject checkIdentity(Account acc, String realName, String idCardNumber, String requestType) throws Fail, JSONException {
        if (realName == null || realName.trim().isEmpty()) {
            throw fail(1301, "请输入真实姓名");
        }
        if (!isIdCardNumber(idCardNumber)) {
            throw fail(1302, "身份证号码不正确");
        }
        // a visitor becomes a formal account here, unless it upgrades itself right after the check
        boolean wasVisitor = acc.visitor && !"upgrade".equals(requestType);
        acc.realName = realName.trim();
        acc.idCardNumber = idCardNumber.toUpperCase();
        if (wasVisitor) {
            acc.visitor = false;
            acc.loginType = "account";
        }
        JSONObject d = new JSONObject();
        d.put("loginType", acc.loginType);
        d.put("trueAccount", wasVisitor ? acc.account : "");
        d.put("password", wasVisitor ? acc.password : "");
        return d;
    }

    /** 18 characters, 17 digits and the right check digit */
    static boolean isIdCardNumber(String id) {
        if (id == null || !id.matches("\\d{17}[0-9Xx]")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        return ID_CHECKS.charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }

    private boolean isMinor(Account acc, long now) {
        Calendar birth = Calendar.getInstance();
        birth.clear();
        String id = acc.idCardNumber;
        birth.set(Integer.parseInt(id.substring(6, 10)) + 18, Integer.parseInt(id.substring(10, 12)) - 1,
                Integer.parseInt(id.substring(12, 14)));
        return birth.getTimeInMillis() > now;
    }

    private long onlineSeconds(Account acc, long now) {
        return acc.onlineSeconds + (acc.sessionStart == 0 ? 0 : (now - acc.sessionStart) / 1000);
    }

    private JSONObject antiConfig(Account acc, boolean on) throws JSONException {
        long now = now();
        boolean realNamed = acc.idCardNumber != null;
        boolean minor = realNamed && isMinor(acc, now);
        long left = Math.max(0, TRIAL_SECONDS - onlineSeconds(acc, now));
        JSONObject d = new JSONObject();
        d.put("serverTime", now);
        d.put("antiAddictLogin", on && (!realNamed || minor));
        d.put("antiAddictPay", on && (!realNamed || minor));
        // minors may not play from 22:00 to 08:00
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(now);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.set(Calendar.HOUR_OF_DAY, 8);
        long end = c.getTimeInMillis() + (now < c.getTimeInMillis() ? 0 : 86400000L);
        d.put("antiAddictForbiddenStartTime", minor ? end - 10 * 3600000L : 0);
        d.put("antiAddictForbiddenEndTime", minor ? end : 0);
        d.put("antiAddictForbiddenTips", "未成年人每日22:00至次日8:00不能进入游戏");
        d.put("antiAddictIntervalSecond", realNamed ? 0 : left);
        d.put("noRealnameLoginTips", realNamed ? "" : left > 0
                ? "您尚未实名认证，今日还可体验" + (left + 59) / 60 + "分钟"
                : "您尚未实名认证，今日体验时间已用完，请先实名认证");
        d.put("under18LoginTips", minor ? "您是未成年人，每日游戏时间不超过1.5小时" : "");
        JSONArray desc = new JSONArray();
        if (minor) {
            desc.put(new JSONObject().put("dateTime", "21:30").put("tips", "距离22:00禁止游戏时段还有30分钟"));
            desc.put(new JSONObject().put("dateTime", "22:00").put("tips", "每日22:00起不能进入游戏"));
        }
        d.put("antiAddictLoginDesc", desc);
        return d;
    }

    private JSONObject antiOnline(Account acc, boolean on) throws JSONException {
        long now = now();
        boolean realNamed = acc.idCardNumber != null;
        long limit = !on ? 0 : !realNamed ? TRIAL_SECONDS : isMinor(acc, now) ? MINOR_SECONDS : 0;
        JSONObject d = new JSONObject();
        d.put("onLineSecond", onlineSeconds(acc, now));
        d.put("maximumOnLineTime", limit);
        d.put("serverTime", now);
        d.put("overtimeTips", realNamed ? "今日游戏时间已达上限，请注意休息" : "未实名用户今日体验时间已用完，请实名认证后继续游戏");
        JSONArray desc = new JSONArray();
        if (limit > 0) {
            desc.put(new JSONObject().put("dateTime", String.valueOf(limit - 600)).put("tips", "距离今日游戏时间上限还有10分钟"));
            desc.put(new JSONObject().put("dateTime", String.valueOf(limit - 60)).put("tips", "距离今日游戏时间上限还有1分钟"));
        }
        d.put("maximumOnLineTimeDesc", desc);
        return d;
    }

    // ---- orders and terms ----

    private JSONObject createOrder(Account acc, String rechargeInfo) throws Fail, JSONException {
        JSONObject info;
        BigDecimal price;
        try {
            info = new JSONObject(rechargeInfo);
            price = new BigDecimal(info.getString("PAY_SINGLE_PRICE"));
        } catch (Exception e) {
            throw fail(1202, "商品价格错误");
        }
        if (price.signum() <= 0) {
            throw fail(1202, "商品价格错误");
        }
        Order order = new Order();
        order.orderId = "FZ" + now() + orders.size();
        order.account = acc.account;
        order.itemName = info.optString("PAY_ITEM_NAME");
        order.amount = price.setScale(2, RoundingMode.HALF_UP).toPlainString();
        orders.put(order.orderId, order);
        JSONObject d = new JSONObject();
        d.put("orderId", order.orderId);
        d.put("amount", order.amount);
        d.put("state", "unpaid");
        return d;
    }

    private static String termsPage(String terms) {
        String title = "privacy".equals(terms) ? "隐私协议" : "服务条款";
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                + title + "</h3><p>本页面为本机替身服务器提供的" + title + "。</p></body></html>";
    }
}
