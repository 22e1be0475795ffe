/*
 * Stand-in for the app's servers (the Exchequer and MiniBank bases), the UnionPay pages, the SMS
 * gateway, the update service and the market service, which can't be had here. One small HTTP
 * server on a loopback port; its state lives in memory, seeded from the seed-*.json files beside
 * this file, and every reply is computed from that state and the request.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class StubServer {

    /** One request as the handlers see it. */
    public static class Req {
        public final String path;
        public final String action;
        public final Map<String, String> params;
        public final String sessionId;
        Req(String path, String action, Map<String, String> params, String sessionId) {
            this.path = path; this.action = action; this.params = params; this.sessionId = sessionId;
        }
        public String p(String name) { String v = params.get(name); return v == null ? "" : v; }
    }

    /** A reply: a body and its content type. */
    public static class Reply {
        public final int status; public final String type; public final byte[] body;
        public Reply(int status, String type, byte[] body) { this.status = status; this.type = type; this.body = body; }
    }

    public interface Action { Object handle(Req r) throws Exception; }

    /** A user of the app: the state that every area shares. */
    public static class User {
        public String id, phone, pwd, name = "", cardId = "", idCard = "", bankCard = "", bankName = "";
        /** payPwd: the pay password as the app sends it (Base64 of the typed text), see checkPayPwd;
         *  cardId: the UnionPay account id ("" until opened); idCard: the ID card number;
         *  invitedBy: the inviting user's id. */
        public String payPwd = "", gesture = "", alipay = "", nickname = "", invitedBy = "";
        public int experience = 0;
        public double coins = 0;        // 点金币 balance
        public double frozenCoins = 0;  // 点金币 frozen
        public int mayb = 0;            // MayB points held
        public int maybPaid = 0, maybExchanged = 0; // MayB spent / MayB gained in all
        /** 点金币 records, newest last: {type, money, balance, results, date, status}. */
        public final java.util.List<JSONObject> coinRecords = new java.util.ArrayList<>();
        /** MayB records, newest last: {trade_date, trade_content, trade_nature 获得/兑换, trade_money}. */
        public final java.util.List<JSONObject> maybRecords = new java.util.ArrayList<>();
        public JSONObject toJson() {
            JSONObject o = new JSONObject();
            try {
                o.put("user_id", id); o.put("user_phone", phone); o.put("user_name", name);
                o.put("user_card_id", idCard); o.put("experiencenum", String.valueOf(experience));
                o.put("accessToken", "null"); o.put("accessTokenSecret", "null"); o.put("role", "1");
                o.put("gesturepwd", gesture);
            } catch (Exception e) { throw new RuntimeException(e); }
            return o;
        }
    }

    public static StubServer current;

    public final Map<String, Action> actions = new ConcurrentHashMap<>();
    public final java.util.List<Api> apis = new java.util.ArrayList<>();
    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, String> sessions = new ConcurrentHashMap<>(); // session id -> user id
    public final File dataDir;
    private HttpServer http;
    private int nextUserId = 1000;

    public StubServer(File dataDir) { this.dataDir = dataDir; }

    /** Starts a server on 127.0.0.1:port (0 picks a free port) with its seed data. */
    public static StubServer start(int port) throws Exception {
        StubServer s = new StubServer(new File(System.getProperty("stub.data", "stubs/server")));
        s.seed();
        s.listen(port);
        current = s;
        return s;
    }

    public int port() { return http.getAddress().getPort(); }

    public String base() { return "http://127.0.0.1:" + port(); }

    public void stop() { http.stop(0); }

    public JSONObject seedFile(String name) throws Exception {
        File f = new File(dataDir, name);
        return f.exists() ? new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)) : new JSONObject();
    }

    void seed() throws Exception {
        JSONObject core = seedFile("seed-core.json");
        JSONArray us = core.optJSONArray("users");
        for (int i = 0; us != null && i < us.length(); i++) {
            JSONObject u = us.getJSONObject(i);
            User n = addUser(u.getString("phone"), u.getString("pwd"));
            n.name = u.optString("name"); n.nickname = u.optString("nickname");
            n.idCard = u.optString("idCard"); n.cardId = u.optString("cardId");
            n.bankCard = u.optString("bankCard"); n.bankName = u.optString("bankName");
            n.payPwd = u.optString("payPwd"); n.alipay = u.optString("alipay");
            n.experience = u.optInt("experience");
            if (u.optInt("mayb") > 0) maybMove(n, u.optInt("mayb"), "活动赠送");
        }
        for (int i = 0; us != null && i < us.length(); i++) {
            User inviter = userByPhone(us.getJSONObject(i).optString("invitedBy"));
            if (inviter != null) userByPhone(us.getJSONObject(i).getString("phone")).invitedBy = inviter.id;
        }
        apis.addAll(Api.all());
        for (Api a : apis) a.register(this);
    }

    /** The registered area of the given class, for tests and for other areas. */
    public <T extends Api> T api(Class<T> c) {
        for (Api a : apis) if (c.isInstance(a)) return c.cast(a);
        return null;
    }

    public synchronized User addUser(String phone, String pwdMd5) {
        User u = new User();
        u.id = String.valueOf(nextUserId++); u.phone = phone; u.pwd = pwdMd5;
        users.put(u.id, u);
        return u;
    }

    public synchronized User userByPhone(String phone) {
        for (User u : users.values()) if (u.phone.equals(phone)) return u;
        return null;
    }

    public synchronized User user(String id) { return users.get(id); }

    /** The user whose UnionPay account id is cardId, or null. */
    public synchronized User userByCard(String cardId) {
        for (User u : users.values()) if (!u.cardId.isEmpty() && u.cardId.equals(cardId)) return u;
        return null;
    }

    /** The user that the request's session logged in, or null. */
    public User sessionUser(Req r) {
        String id = r.sessionId == null ? null : sessions.get(r.sessionId);
        return id == null ? null : user(id);
    }

    /** The user named by the request's user-id parameter, else the session's. */
    public User requestUser(Req r) {
        for (String k : new String[] {"userid", "user_id", "uid", "uerid", "userId"}) {
            User u = user(r.p(k));
            if (u != null) return u;
        }
        User u = userByCard(r.p("cardid"));
        return u != null ? u : sessionUser(r);
    }

    /** Moves coins (amount may be negative) and keeps a record of it with its type code. */
    public synchronized void coinMove(User u, String type, double amount, String results) throws Exception {
        u.coins += amount;
        JSONObject r = new JSONObject();
        r.put("type", type); r.put("money", String.format("%.2f", Math.abs(amount)));
        r.put("balance", String.format("%.2f", u.coins)); r.put("results", results);
        r.put("date", now());
        r.put("status", "成功");
        u.coinRecords.add(r);
    }

    /** Adds (points > 0, 获得) or takes (points < 0, 兑换) MayB points and keeps a record. */
    public synchronized void maybMove(User u, int points, String content) throws Exception {
        u.mayb += points;
        if (points >= 0) u.maybExchanged += points; else u.maybPaid -= points;
        JSONObject r = new JSONObject();
        r.put("trade_date", now()); r.put("trade_content", content);
        r.put("trade_nature", points >= 0 ? "获得" : "兑换"); r.put("trade_money", String.valueOf(Math.abs(points)));
        u.maybRecords.add(r);
    }

    /** True when the user has a pay password and sent is it as the app sends it (Base64). */
    public static boolean checkPayPwd(User u, String sent) {
        return u != null && !u.payPwd.isEmpty() && u.payPwd.equals(sent);
    }

    public static String now() {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
    }

    // ------------------------------------------------------------------ replies

    public static JSONObject reply(String code, String msg, Object data) throws Exception {
        JSONObject o = new JSONObject();
        o.put("retCode", code); o.put("retMsg", msg);
        if (data != null) o.put("data", data);
        return o;
    }
    public static JSONObject ok(Object data) throws Exception { return reply("0000", "操作成功", data); }
    public static JSONObject fail(String msg) throws Exception { return reply("9998", msg, ""); }
    public static Reply html(String body) {
        return new Reply(200, "text/html; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    // ------------------------------------------------------------------ transport

    void listen(int port) throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(java.util.concurrent.Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stub-server"); t.setDaemon(true); return t;
        }));
        http.start();
    }

    /** The action name of a path: what follows the base (/Exchequer/ or /MiniBank/), else the path. */
    static String actionOf(String path) {
        for (String b : new String[] {"/Exchequer/", "/MiniBank/"}) {
            if (path.startsWith(b)) return path.substring(b.length());
        }
        return path.startsWith("/") ? path.substring(1) : path;
    }

    static void parseForm(String s, Map<String, String> into) throws Exception {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8");
            String v = i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8");
            into.put(k, v);
        }
    }

    void serve(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getRawPath();
            Map<String, String> params = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            InputStream in = ex.getRequestBody();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
            parseForm(new String(buf.toByteArray(), StandardCharsets.UTF_8), params);
            String sid = null;
            String cookie = ex.getRequestHeaders().getFirst("Cookie");
            if (cookie != null) {
                for (String c : cookie.split(";")) {
                    c = c.trim();
                    if (c.startsWith("JSESSIONID=")) sid = c.substring(11);
                }
            }
            if (sid == null || !sessions.containsKey(sid) && !sessionIds.contains(sid)) {
                sid = UUID.randomUUID().toString().replace("-", "");
                sessionIds.add(sid);
                ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + sid + "; Path=/");
            }
            String action = URLDecoder.decode(actionOf(path), "UTF-8");
            Req r = new Req(path, action, params, sid);
            Action a = actions.get(action);
            Reply reply;
            if (a == null) {
                reply = new Reply(404, "text/plain", ("no such action: " + action).getBytes(StandardCharsets.UTF_8));
            } else {
                Object o;
                synchronized (this) { o = a.handle(r); }
                reply = o instanceof Reply ? (Reply) o
                        : new Reply(200, "application/json; charset=utf-8", String.valueOf(o).getBytes(StandardCharsets.UTF_8));
            }
            ex.getResponseHeaders().add("Content-Type", reply.type);
            ex.sendResponseHeaders(reply.status, reply.body.length);
            OutputStream out = ex.getResponseBody();
            out.write(reply.body);
            out.close();
        } catch (Throwable t) {
            t.printStackTrace();
            try {
                byte[] e = String.valueOf(t).getBytes(StandardCharsets.UTF_8);
                ex.sendResponseHeaders(500, e.length);
                ex.getResponseBody().write(e);
            } catch (Exception ignored) { }
            ex.close();
        }
    }

    private final java.util.Set<String> sessionIds = ConcurrentHashMap.newKeySet();

    public static void main(String[] args) throws Exception {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("stub server on " + s.base());
    }
}
