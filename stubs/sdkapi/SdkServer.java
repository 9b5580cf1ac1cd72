// Stand-in for the SDK's sign-in and billing server (sdkapi.php): a plain HTTP server on 127.0.0.1
// that tests and the start command run in-process. useAsProxy() points the JVM's http proxy at it,
// so the app's own URLs (any host, path /sdkapi.php, the action in the parameter "ac") reach it.
// Its answers are computed from the requests and the state kept here: accounts, sessions, phone
// codes, real-name data, roles, orders, questions and a log of the requests. Answers that the
// app's handlers pass to Utils.jsonDecoder are XOR-and-Base64 encoded (the protocol of
// Utils.toEncode), the rest are plain JSON, text or HTML pages. Orders stay unpaid unless a
// test calls markPaid(orderId).
package sdkapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class SdkServer {

    /**
     * Encoding XORs each UTF-8 byte with this value and decoding XORs it again, so applying the
     * same value twice gives back the original bytes; encode and decode must share it.
     */
    private static final int KEY = 0x7b;

    /** Server settings sent in the key-parameter answer (getloginkey); tests may change them. */
    public final Map<String, Object> config = new ConcurrentHashMap<>();
    /** Newest app version for the update check; 0 means none is published. */
    public volatile int latestVersion = 0;

    /**
     * The JDK's built-in HttpServer. The constructor binds it but does not start it; start() does
     * that.
     */
    private final HttpServer http;
    private final SecureRandom random = new SecureRandom();
    /**
     * Accounts are searched in a linear scan by name, phone or uid, and are never removed.
     */
    private final List<Account> accounts = new ArrayList<>();
    /**
     * Maps a session id to its account. Every login adds a new id, so one account can hold several
     * live sessions; only logout removes them.
     */
    private final Map<String, Account> sessions = new HashMap<>();
    /**
     * Holds the latest unused code per phone number. A new code for the same number replaces the
     * old one, and useCode removes a code once it matches.
     */
    private final Map<String, String> codes = new HashMap<>();
    /**
     * Insertion order is kept, so lastOrder and the paylog page see orders in the order they were
     * created.
     */
    private final Map<String, Order> orders = new LinkedHashMap<>();
    /**
     * Questions are never removed, so a question's id, which is the list size plus one, also gives
     * its position.
     */
    private final List<Question> questions = new ArrayList<>();
    /**
     * The requests list and the other collections here are plain and unsynchronized. handle
     * reaches them only inside synchronized(this), and the test hooks are synchronized methods on
     * the same monitor. config and latestVersion are left out of that lock, which is why they are
     * a ConcurrentHashMap and a volatile.
     */
    private final List<Map<String, String>> requests = new ArrayList<>();
    /**
     * Uids and order numbers count up from these values, so the first account gets uid 10001 and
     * the first order gets id "SO1".
     */
    private int nextUid = 10001;
    private int nextOrder = 1;

    /**
     * The username may itself be a phone number. jverOnly marks an account made by one-click login
     * whose password the server generated; setPassword clears it.
     */
    public static class Account {
        public int uid;
        public String username, password, phone, realname, idcard;
        public boolean guest, jverOnly;
        public final List<Map<String, String>> roles = new ArrayList<>();
    }

    /**
     * paid is set only by markPaid. reported is set once checkOrderType has listed the order, so
     * each paid order is listed only once.
     */
    public static class Order {
        public String orderid, cporderid, productname, serverId, charId, callbackInfo, paytype;
        public float money;
        public int uid;
        public boolean paid, reported;
    }

    /**
     * reply stays null until a staff answer arrives. read is cleared again on each reply, so the
     * answer counts as unread in getloginkey.
     */
    private static class Question {
        int id, uid;
        String title, content, reply;
        boolean read;
    }

    private SdkServer() throws IOException {
        // The defaults are flat key/value pairs holding Integer or String values. flag() compares
        // their string form with "1", so both 1 and "1" count as on.
        Object[] defaults = {"bbs", 1, "kefu", "400-000-0000", "oneregister", 1, "phoneregister", 1,
                "jverlogin", 1, "manage", 1, "moreapp", 1, "pack", 1, "paylog", 1, "thirdstatus", 0,
                "qqlogin", 0, "weibologin", 0, "weixinlogin", 0, "qq_appid", "", "qq_appsecret", "",
                "sina_appid", "", "sina_appsecret", "", "closelogin", 0, "closepay", 0, "closereg", 0,
                "gonggaostatus", 0, "content", "", "isclosecon", 0, "isapppay", 0, "alipay_Referer", "",
                "wechat_Referer", "", "childts", "", "idcardCheck", 1, "logincheck", 0, "logintime2", 90,
                "isloginout", 1};
        for (int i = 0; i < defaults.length; i += 2) {
            config.put((String) defaults[i], defaults[i + 1]);
        }
        // Port 0 lets the system choose a free port, and port() reads back the one chosen. A
        // backlog of 0 means the system default.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Exchanges run on a cached pool, so several requests can be handled at once; this is why
        // state changes are locked. The threads are daemons, so a server that is never stopped
        // does not keep the JVM alive.
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "sdkapi");
            t.setDaemon(true);
            return t;
        }));
        // One context at "/" receives every path, and handle sorts requests out by path.
        http.createContext("/", this::handle);
    }

    /**
     * A bind failure in the constructor surfaces as an unchecked IllegalStateException that wraps
     * the IOException.
     */
    public static SdkServer start() {
        try {
            SdkServer server = new SdkServer();
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        // A delay of 0 stops the server at once, without waiting for exchanges still in progress.
        http.stop(0);
    }

    /** Sends the JVM's plain http requests, whatever their host, to this server. */
    public SdkServer useAsProxy() {
        // Requests that arrive through a proxy carry an absolute URI. That is why handle can read
        // the host the app asked for straight from the URI.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        System.clearProperty("http.nonProxyHosts");
        return this;
    }

    // ---- hooks for tests ----

    /** The last code sent to this phone number and not used yet, or null. */
    public synchronized String lastCode(String phone) {
        // Gives null again once useCode has consumed the code, or before any code was sent to this
        // number.
        return codes.get(phone);
    }

    /** Marks an order paid, as the payment provider's notice would. */
    public synchronized void markPaid(String orderId) {
        // After this call, the next checkOrderType for the order's uid lists the order, pay_order
        // answers SUCCESS, and chkorder answers 1.
        Order o = orders.get(orderId);
        if (o == null) throw new IllegalArgumentException("no order " + orderId);
        o.paid = true;
    }

    public synchronized Order lastOrder() {
        // Iterating the LinkedHashMap ends on the newest order. The result is null when no order
        // exists.
        Order last = null;
        for (Order o : orders.values()) last = o;
        return last;
    }

    public synchronized Account account(String name) {
        // The name is matched against usernames first and then against bound phone numbers.
        return find(name);
    }

    /** Staff answer to an online question. */
    public synchronized void reply(int questionId, String text) {
        // Every question is scanned, so an unknown id changes nothing. Clearing read makes a
        // second reply count as unread again.
        for (Question q : questions) {
            if (q.id == questionId) {
                q.reply = text;
                q.read = false;
            }
        }
    }

    /** The requests received with this ac, each as its parameters (params decoded). */
    public synchronized List<Map<String, String>> requests(String ac) {
        // A null ac returns every request. Each record holds the form fields plus ac, method and,
        // when present, the decoded params JSON.
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> r : requests) {
            if (ac == null || ac.equals(r.get("ac"))) out.add(r);
        }
        return out;
    }

    // ---- protocol ----

    public static String encode(String json) {
        // For example, "{}" is 2 bytes; after the XOR they become 4 Base64 characters ending in
        // one '='.
        byte[] b = json.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < b.length; i++) b[i] ^= KEY;
        return Base64.getEncoder().encodeToString(b);
    }

    public static String decode(String text) {
        // Spaces are turned back into '+' because URL-decoding a form value turns '+' into a
        // space. The MIME decoder skips line breaks and any other characters outside the Base64
        // alphabet.
        byte[] b = Base64.getMimeDecoder().decode(text.trim().replace(' ', '+'));
        for (int i = 0; i < b.length; i++) b[i] ^= KEY;
        return new String(b, StandardCharsets.UTF_8);
    }

    private void handle(HttpExchange ex) throws IOException {
        String body;
        String type = "text/plain; charset=utf-8";
        int status = 200;
        try {
            String path = ex.getRequestURI().getPath();
            String host = ex.getRequestURI().getHost();
            // An absolute URI (a proxied request) gives the host directly. Otherwise the Host
            // header is used, which can include the port.
            if (host == null) host = ex.getRequestHeaders().getFirst("Host");
            Map<String, String> p = new HashMap<>();
            // The query is read first and the POST body second, so a name that appears in both
            // takes the body's value.
            parseForm(ex.getRequestURI().getRawQuery(), p);
            if ("POST".equals(ex.getRequestMethod())) {
                parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), p);
            }
            // The 10 characters cut off are "/download/", so "/download/game-3.apk" gives the body
            // "package game-3.apk".
            if (path.startsWith("/download/")) { // the files the update check and pages hand out
                body = "package " + path.substring(10) + "\n";
                type = "application/vnd.android.package-archive";
            } else if (!path.endsWith("/sdkapi.php")) {
                body = "not found";
                status = 404;
            } else {
                JSONObject params = params(p.get("params"));
                String ac = p.get("ac");
                // optString gives "" when params has no ac. An empty ac then falls through answer
                // and page to the "unknown ac" JSON answer.
                if (ac == null) ac = params.optString("ac");
                // For example, "pay_order&orderid=SO1&paytype=alipay" adds orderid and paytype to
                // p, overwriting any earlier values, and leaves ac as "pay_order".
                if (ac.contains("&")) { // pay_order&..., chkorder&... carry their fields in ac
                    parseForm(ac.substring(ac.indexOf('&') + 1), p);
                    ac = ac.substring(0, ac.indexOf('&'));
                }
                // The record is a copy of p taken before answer runs, so later changes to p do not
                // alter the log.
                Map<String, String> record = new HashMap<>(p);
                record.put("ac", ac);
                record.put("method", ex.getRequestMethod());
                if (params.length() > 0) record.put("params", params.toString());
                synchronized (this) {
                    requests.add(record);
                    // The links in answers are built from the host the request named, so following
                    // them goes back through the same route. download() depends on this exact
                    // suffix.
                    String base = "http://" + host + "/sdkapi.php?sdkversion=5.68";
                    body = answer(ac, p, params, base);
                }
                // Encoded answers (Base64), JSON and the plain-text answers do not start with '<',
                // so only the pages built by html() are marked as HTML.
                if (body.startsWith("<")) type = "text/html; charset=utf-8";
            }
        } catch (Exception e) {
            body = "error: " + e;
            status = 500;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        // The length is known before sending, so the response is sent with a fixed length.
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String answer(String ac, Map<String, String> p, JSONObject params, String base) throws JSONException {
        // userInfo and sessionid come from params first; sessionid falls back to the form field.
        // me is null when the id is unknown or was removed by logout.
        JSONObject user = params.optJSONObject("userInfo");
        if (user == null) user = new JSONObject();
        String sid = params.optString("sessionid", p.get("sessionid"));
        Account me = sessions.get(sid); // ids are digits, so the app's extra URL encoding keeps them
        JSONObject r = new JSONObject();
        switch (ac) {
            // The key "uid" is read as a string and compared with each account's uid. Unread
            // counts only replies that were not read on that account's questions. isshiming is
            // added only when the uid matches an account.
            case "getloginkey": { // plain: settings (+ unread replies and real-name state of uid)
                r = new JSONObject(config);
                Account a = byUid(p.get("uid"));
                int unread = 0;
                for (Question q : questions) {
                    if (a != null && q.uid == a.uid && q.reply != null && !q.read) unread++;
                }
                r.put("letternum", unread);
                r.put("gonggaourl", base + "&ac=notice");
                if (a != null) r.put("isshiming", a.idcard != null ? 1 : 0);
                return r.toString();
            }
            case "login": case "sinalogin": case "qqlogin": case "wxlogin": { // encoded
                String name = user.optString("username"), pwd = user.optString("password");
                if (flag("closelogin")) return fail(0, "login closed");
                Account a = find(name);
                boolean created = false;
                // For the third-party logins, an unknown non-empty name creates the account with
                // the given password. Only plain "login" ever compares passwords, so a later
                // third-party login never checks them.
                if (!ac.equals("login") && a == null && !name.isEmpty()) { // the third party vouched
                    a = create(name, pwd, null, false);
                    created = true;
                }
                if (a == null) return fail(0, "no such account");
                if (ac.equals("login") && !a.password.equals(pwd)) {
                    // Instead of failing, this answers code 0 with isjgfirst 1, a new session and
                    // the generated password.
                    if (a.jverOnly) { // made by one-click login: offer to set a password
                        r.put("code", 0).put("isjgfirst", 1).put("sessionid", newSession(a)).put("pwd", a.password);
                        return encode(r.toString());
                    }
                    return fail(0, "wrong password");
                }
                return encode(loginAnswer(a, created).toString());
            }
            case "loginTokenVerify": { // encoded: one-click login token "jv-" + phone
                String token = params.optString("token");
                // The length check refuses a bare "jv-". For example, the token "jv-13800000000"
                // gives the phone "13800000000".
                if (flag("closelogin") || !token.startsWith("jv-") || token.length() < 4) {
                    return fail(0, "token refused");
                }
                String phone = token.substring(3);
                Account a = find(phone);
                boolean created = a == null;
                if (created) {
                    // A new account uses the phone as both username and bound phone and gets a
                    // random 8-digit password. The password is returned only in the answer that
                    // created it.
                    a = create(phone, digits(8), phone, false);
                    a.jverOnly = true;
                }
                r = loginAnswer(a, created);
                r.put("password", created ? a.password : "");
                return encode(r.toString());
            }
            case "reg": case "RegGuest": { // encoded
                String name = user.optString("username"), pwd = user.optString("password");
                if (flag("closereg") || name.isEmpty() || pwd.isEmpty()) return fail(0, "register refused");
                // find also matches bound phones, so a name equal to another account's phone is
                // refused with -3 too.
                if (find(name) != null) return fail(-3, "account exists");
                Account a = create(name, pwd, null, ac.equals("RegGuest"));
                r = loginAnswer(a, true);
                r.put("pwd", pwd);
                return encode(r.toString());
            }
            case "reg_phone": { // encoded
                String phone = user.optString("username");
                if (flag("closereg") || phone.isEmpty() || user.optString("password").isEmpty()) {
                    return fail(0, "register refused");
                }
                // The registration check comes before the code check, so a refused number leaves
                // its code unused. A wrong code gives -1111 and also keeps the stored code.
                if (find(phone) != null) return fail(-1, "phone registered");
                if (!useCode(phone, user.optString("code"))) return fail(-1111, "wrong code");
                return encode(loginAnswer(create(phone, user.optString("password"), phone, false), true).toString());
            }
            case "checkcode": { // encoded: sends a code to the number in "email"
                // Each field comes from params when params is not empty, and from the form
                // otherwise.
                String phone = params.length() > 0 ? params.optString("email") : p.get("email");
                String kind = params.length() > 0 ? params.optString("type") : p.get("type");
                String name = params.length() > 0 ? params.optString("username") : p.get("username");
                if (phone == null || phone.isEmpty()) return fail(0, "no number");
                Account owner = byPhone(phone);
                if ("3".equals(kind)) { // register
                    if (find(phone) != null) return fail(-1, "phone registered");
                } else if ("2".equals(kind)) { // bind to the session's account
                    if (me == null) return fail(0, "not logged in");
                    if (owner != null && owner != me) return fail(-1, "phone bound");
                } else if (owner == null || (name != null && !name.isEmpty() && find(name) != owner)) {
                    return fail(0, "phone not bound"); // find or reset password
                }
                // The code is not part of the answer; tests read it with lastCode. Sending again
                // replaces the earlier code.
                codes.put(phone, digits(6));
                return encode(r.put("code", 1).put("msg", "sent").toString());
            }
            case "bindaccount": { // encoded
                String phone = p.get("email");
                if (me == null) return fail(0, "not logged in");
                Account owner = byPhone(phone);
                // The owner check runs before useCode, so a refused bind keeps the code.
                // guest_bind reports the guest state before binding clears it.
                if (owner != null && owner != me) return fail(-2, "phone bound");
                if (!useCode(phone, p.get("code"))) return fail(0, "wrong code");
                r.put("code", 1).put("guest_bind", me.guest ? 1 : 0);
                me.phone = phone;
                me.guest = false;
                return encode(r.toString());
            }
            case "findaccount": { // encoded
                Account a = byPhone(p.get("email"));
                if (a == null) return fail(0, "phone not bound");
                return encode(r.put("code", 1).put("username", a.username).toString());
            }
            case "reset": { // encoded
                String phone = p.get("email"), pwd = p.get("password"), name = p.get("username");
                // The account is looked up by name when a name is given, otherwise by phone.
                // useCode comes last in the chain, so the code is consumed only when every other
                // check has passed.
                Account a = name == null || name.isEmpty() ? byPhone(phone) : find(name);
                if (a == null || !phone.equals(a.phone) || pwd == null || pwd.isEmpty()
                        || !pwd.equals(p.get("password2")) || !useCode(phone, p.get("checkcode"))) {
                    return fail(0, "reset refused");
                }
                setPassword(a, pwd);
                return encode(r.put("code", 1).toString());
            }
            case "changepassword": { // encoded, 1 is success
                String pwd = p.get("password");
                // The codes differ between endpoints: this one answers 1 on success, while
                // updatePwd answers 0 and separates not logged in (-2) from a wrong password (-1).
                if (me == null || !me.password.equals(p.get("oldpassword")) || pwd == null
                        || pwd.isEmpty() || !pwd.equals(p.get("password2"))) {
                    return fail(0, "change refused");
                }
                setPassword(me, pwd);
                return encode(r.put("code", 1).toString());
            }
            case "updatePwd": { // encoded, 0 is success
                // Both values come from userInfo and fall back to the form fields.
                String old = user.optString("oldpwd", p.get("oldpwd")), pwd = user.optString("newpwd", p.get("newpwd"));
                if (me == null) return fail(-2, "not logged in");
                if (!me.password.equals(old) || pwd == null || pwd.isEmpty()) return fail(-1, "wrong password");
                setPassword(me, pwd);
                return encode(r.put("code", 0).toString());
            }
            // The uid and the current session stay the same; only the name, the guest state and
            // the password change.
            case "GuestUp": { // encoded: a guest account takes a name and password
                String name = user.optString("username"), pwd = user.optString("password");
                if (me == null || !me.guest || name.isEmpty() || pwd.isEmpty()) return fail(0, "upgrade refused");
                if (find(name) != null) return fail(-3, "account exists");
                me.username = name;
                me.guest = false;
                setPassword(me, pwd);
                return encode(r.put("code", 1).put("uid", me.uid).put("username", name).put("sessionid", sid).toString());
            }
            case "binduser": { // encoded: the third-party account gets a name and password
                // Here userInfo is a form field, plain or encoded, rather than a member of params.
                JSONObject info = params(p.get("userInfo"));
                String name = info.optString("username"), pwd = info.optString("password");
                if (me == null || name.isEmpty() || pwd.isEmpty()) return fail(0, "bind refused");
                if (find(name) != null) return fail(0, "account exists");
                me.username = name;
                setPassword(me, pwd);
                return encode(r.put("code", 1).put("msg", "bound " + name).toString());
            }
            // Answers are plain: 4 for a blank name, 5 when age() rejects the card, otherwise 1
            // with the age and a pi built from the uid.
            case "shiming": case "binIdCard": { // plain
                String name = params.optString("realname"), card = params.optString("usercardid");
                if (me == null) return r.put("code", 0).put("msg", "not logged in").toString();
                if (name.trim().isEmpty()) return r.put("code", 4).toString();
                int age = age(card);
                if (age < 0) return r.put("code", 5).toString();
                me.realname = name;
                me.idcard = card;
                return r.put("code", 1).put("status", 0).put("age", age).put("pi", "pi" + me.uid).toString();
            }
            case "roleinfo": { // plain
                if (me == null) return r.put("code", 0).toString();
                Map<String, String> role = new HashMap<>();
                // Missing fields are stored as null. Every report is appended, including repeats
                // for the same role.
                for (String k : new String[]{"serverid", "servername", "roleid", "rolename", "rolelevel", "rolectime"}) {
                    role.put(k, p.get(k));
                }
                me.roles.add(role);
                return r.put("code", 1).toString();
            }
            case "logout": {
                // The account comes from the username, not the session, and every session of that
                // account is removed. An unknown name answers 0 and removes nothing.
                Account a = find(p.get("username"));
                sessions.values().removeIf(s -> s == a);
                return r.put("code", a == null ? 0 : 1).toString();
            }
            case "barurl":
                // These links point back at pages served by page().
                return r.put("code", 1).put("bbsUrl", base + "&ac=bbs").put("moreappUrl", base + "&ac=moreapp")
                        .put("paylogUrl", base + "&ac=paylog").toString();
            case "saveMessage": { // plain, 0 is success
                if (me == null) return r.put("code", -1).toString();
                Question q = new Question();
                // Ids count from 1 in creation order because questions are never removed.
                q.id = questions.size() + 1;
                q.uid = me.uid;
                q.title = params.optString("title", p.get("title"));
                q.content = params.optString("content", p.get("content"));
                questions.add(q);
                return r.put("code", 0).put("id", q.id).toString();
            }
            case "replyMessage": { // plain: the user's questions with the answers
                if (me == null) return r.put("code", -1).toString();
                JSONArray data = new JSONArray();
                // The list is walked backwards, so the newest questions come first.
                for (int i = questions.size() - 1; i >= 0; i--) {
                    Question q = questions.get(i);
                    if (q.uid != me.uid) continue;
                    data.put(new JSONObject().put("id", q.id).put("title", q.title).put("content", q.content)
                            .put("reply", q.reply == null ? "" : q.reply).put("isread", q.read ? 1 : 0));
                }
                return r.put("code", 0).put("data", data).toString();
            }
            case "readMessage": {
                for (Question q : questions) {
                    // The id is compared as a string with the question's number. Only the session
                    // owner's questions can be marked read.
                    if (me != null && q.uid == me.uid && String.valueOf(q.id).equals(params.optString("id"))) q.read = true;
                }
                return r.put("code", me == null ? -1 : 0).toString();
            }
            case "checkOrderType": { // plain: paid orders not reported yet
                JSONArray list = new JSONArray();
                for (Order o : orders.values()) {
                    // The user is matched by the form field userId against the uid. For example,
                    // after markPaid("SO1"), the first call lists SO1 and a second call returns an
                    // empty list.
                    if (o.paid && !o.reported && String.valueOf(o.uid).equals(p.get("userId"))) {
                        o.reported = true;
                        list.put(new JSONObject().put("paytitle", o.productname).put("cporderid", o.cporderid)
                                .put("paytype", o.paytype == null ? "" : o.paytype).put("amount", (double) o.money));
                    }
                }
                return r.put("code", 1).put("orderlist", list).toString();
            }
            case "activeCount":
                return r.put("code", 1).toString();
            case "shiMingData": case "saveLog":
                return r.put("code", 0).toString();
            case "versionUpdate": { // plain, read with okhttp
                // A missing or non-numeric version reads as 0. With latestVersion 3 and version 2,
                // isUpdate is true and downUrl ends in /download/game-3.apk; with latestVersion 0,
                // isUpdate is never true.
                int have = parseInt(p.get("version"));
                return r.put("isUpdate", latestVersion > have).put("version", latestVersion)
                        .put("downUrl", download(base)).toString();
            }
            case "payApp": { // plain
                if (me == null || flag("closepay")) return r.put("code", 0).toString();
                Order o = newOrder(me, p);
                o.paytype = p.get("paytype");
                return r.put("code", 1).put("orderid", o.orderid).put("money", (double) o.money).toString();
            }
            case "pay_order": { // answer for the pay ways the pay page links to
                Order o = orders.get(p.get("orderid"));
                // A paid order answers SUCCESS before its paytype is updated. Otherwise the answer
                // format follows the paytype, and any way not named below gets the token_id form.
                if (o == null || flag("closepay")) return "ERROR";
                if (o.paid) return "SUCCESS";
                o.paytype = p.get("paytype");
                if ("alipay".equals(o.paytype)) {
                    // The amount is the float as text, so 6 gives "6.0".
                    return "out_trade_no=" + o.orderid + "&subject=" + o.productname + "&total_fee=" + o.money;
                } else if ("18zfwx".equals(o.paytype)) {
                    return r.put("code", 200).put("url", base + "&ac=order&orderid=" + o.orderid).toString();
                } else if ("shengpay".equals(o.paytype)) {
                    return r.put("merchantOrderNo", o.orderid).put("orderAmount", String.valueOf(o.money))
                            .put("productName", o.productname).put("cporderid", o.cporderid).toString();
                }
                return r.put("token_id", "T" + o.orderid).put("agent_id", String.valueOf(o.uid)).put("billno", o.orderid)
                        .put("paytype", o.paytype).put("cporderid", o.cporderid).toString();
            }
            case "chkorder": { // plain, 1 is paid
                Order found = null;
                // The loop does not stop at the first match, so when several orders share a
                // cporderid, the newest one decides the answer.
                for (Order o : orders.values()) {
                    if (o.cporderid != null && o.cporderid.equals(p.get("cporderid"))) found = o;
                }
                return r.put("code", found != null && found.paid ? 1 : 0)
                        .put("orderid", found == null ? "" : found.orderid).toString();
            }
            default:
                return page(ac, p, me, base);
        }
    }

    // ---- pages ----

    private String page(String ac, Map<String, String> p, Account me, String base) {
        StringBuilder b = new StringBuilder();
        // The close link repeats this page's ac with op=close added.
        String close = "<p><a href=\"" + base + "&ac=" + ac + "&op=close\">close</a></p>";
        switch (ac) {
            case "pay": {
                if (me == null) return html("pay", "<p>Please log in again.</p><a href=\"" + base + "&op=logout\">log in</a>");
                if (flag("closepay")) return html("pay", "<p>Payment is closed.</p>" + close);
                // Each visit to this page creates a new unpaid order.
                Order o = newOrder(me, p);
                b.append("<p>Order ").append(o.orderid).append(": ").append(esc(o.productname)).append(", ")
                        .append(o.money).append("</p><ul>");
                for (String way : new String[]{"alipay", "heepaywx", "heepayzfb", "shengpay", "18zfwx"}) {
                    b.append("<li><a href=\"http://quickpay_").append(way).append(":orderid=").append(o.orderid)
                            .append("&paytype=").append(way).append("\">").append(way).append("</a></li>");
                }
                return html("pay", b.append("</ul>").append(close).toString());
            }
            case "order": {
                Order o = orders.get(p.get("orderid"));
                return html("order", o == null ? "<p>No such order.</p>" : "<p>Order " + o.orderid
                        + (o.paid ? " is paid." : " is not paid.") + "</p>" + close);
            }
            case "paylog": {
                if (me == null) return html("paylog", "<p>Please log in again.</p>");
                b.append("<table>");
                for (Order o : orders.values()) {
                    // Only the session owner's orders are listed, in creation order.
                    if (o.uid != me.uid) continue;
                    b.append("<tr><td>").append(o.orderid).append("</td><td>").append(esc(o.productname))
                            .append("</td><td>").append(o.money).append("</td><td>")
                            .append(o.paid ? "paid" : "unpaid").append("</td></tr>");
                }
                return html("paylog", b.append("</table>").append(close).toString());
            }
            case "manage": {
                if (me == null) return html("manage", "<p>Please log in again.</p>");
                b.append("<p>Account ").append(esc(me.username)).append("</p><p>Phone ")
                        .append(me.phone == null ? "not bound" : me.phone).append("</p><p>Real name ")
                        .append(me.idcard == null ? "not verified" : "verified").append("</p>")
                        .append("<p><a href=\"").append(base).append("&ac=manage&op=logout\">switch account</a></p>");
                return html("manage", b.append(close).toString());
            }
            case "moreapp": {
                // With no version published, there is no download link.
                if (latestVersion > 0) {
                    b.append("<p><a href=\"").append(download(base)).append("\">game-").append(latestVersion)
                            .append(".apk</a></p>");
                } else {
                    b.append("<p>No other games.</p>");
                }
                return html("moreapp", b.append(close).toString());
            }
            case "notice":
                return html("notice", "<p>" + esc(String.valueOf(config.get("content"))) + "</p>" + close);
            case "appkefu":
                return html("service", "<p><a href=\"tel:" + config.get("kefu") + "\">" + config.get("kefu") + "</a></p>" + close);
            // Only bbs lists the user's question titles; pack always shows "Nothing here yet." for
            // a logged-in user.
            case "pack": case "bbs":
                if (me == null) return html(ac, "<p>Please log in again.</p>");
                for (Question q : questions) {
                    if (ac.equals("bbs") && q.uid == me.uid) b.append("<p>").append(esc(q.title)).append("</p>");
                }
                return html(ac, (b.length() == 0 ? "<p>Nothing here yet.</p>" : b.toString()) + close);
            default:
                // An unknown ac gets JSON rather than a page, so handle leaves its type as plain
                // text.
                return new JSONObject(Map.of("code", 0, "msg", "unknown ac " + ac)).toString();
        }
    }

    private String download(String base) {
        return base.replace("/sdkapi.php?sdkversion=5.68", "/download/game-" + latestVersion + ".apk");
    }

    private static String html(String title, String body) {
        return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>" + body + "</body></html>";
    }

    private static String esc(String s) {
        // '&' is replaced first, so the entities added afterwards are not escaped a second time.
        // Quotes are left as they are.
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ---- state ----

    private JSONObject loginAnswer(Account a, boolean created) throws JSONException {
        // Each call opens a new session. isold is fixed at 0, four settings are copied from
        // config, and pi and age are added only once an ID card is stored.
        JSONObject r = new JSONObject();
        r.put("code", 1).put("msg", "ok").put("uid", a.uid).put("username", a.username)
                .put("sessionid", newSession(a)).put("ischeck", a.phone != null ? 1 : 0)
                .put("isshiming", a.idcard != null ? 1 : 0).put("isguest", a.guest ? 1 : 0)
                .put("isreg", created ? 1 : 0).put("isold", 0);
        for (String k : new String[]{"idcardCheck", "logincheck", "logintime2", "isloginout"}) {
            r.put(k, config.get(k));
        }
        if (a.idcard != null) r.put("pi", "pi" + a.uid).put("age", age(a.idcard));
        return r;
    }

    private Account create(String name, String pwd, String phone, boolean guest) {
        Account a = new Account();
        // No uniqueness check is made here; each caller calls find first and creates the account
        // only when it returns null.
        a.uid = nextUid++;
        a.username = name;
        a.password = pwd;
        a.phone = phone;
        a.guest = guest;
        accounts.add(a);
        return a;
    }

    private void setPassword(Account a, String pwd) {
        a.password = pwd;
        // Clearing jverOnly ends the isjgfirst offer in login.
        a.jverOnly = false;
    }

    private String newSession(Account a) {
        // The id is 32 random decimal digits, and leading zeros are kept.
        String sid = digits(32);
        sessions.put(sid, a);
        return sid;
    }

    private Order newOrder(Account me, Map<String, String> p) {
        Order o = new Order();
        o.orderid = "SO" + (nextOrder++);
        o.uid = me.uid;
        try {
            // A missing amount makes parseFloat throw NullPointerException and a non-numeric one
            // NumberFormatException; both give 0. The other fields are stored as sent, or null
            // when absent.
            o.money = Float.parseFloat(p.get("money"));
        } catch (Exception e) {
            o.money = 0; // no amount sent
        }
        o.productname = p.get("productname");
        o.cporderid = p.get("cporderid");
        o.serverId = p.get("serverId");
        o.charId = p.get("charId");
        o.callbackInfo = p.get("callbackInfo");
        orders.put(o.orderid, o);
        return o;
    }

    private Account find(String name) {
        if (name == null || name.isEmpty()) return null;
        for (Account a : accounts) {
            // Usernames are matched before phones, so an account whose name equals a number wins
            // over the account bound to that number.
            if (name.equals(a.username)) return a;
        }
        return byPhone(name);
    }

    private Account byPhone(String phone) {
        for (Account a : accounts) {
            // A null phone matches no account.
            if (phone != null && phone.equals(a.phone)) return a;
        }
        return null;
    }

    private Account byUid(String uid) {
        for (Account a : accounts) {
            // The comparison is on strings, so "010001" does not match uid 10001, and a null uid
            // matches nothing.
            if (String.valueOf(a.uid).equals(uid)) return a;
        }
        return null;
    }

    private boolean useCode(String phone, String code) {
        // A wrong code leaves the stored one in place so the user can try again. A match removes
        // it, which makes every code single-use.
        if (phone == null || code == null || !code.equals(codes.get(phone))) return false;
        codes.remove(phone);
        return true;
    }

    private boolean flag(String key) {
        // A missing key reads as "null", which counts as off.
        return "1".equals(String.valueOf(config.get(key)));
    }

    private String fail(int code, String msg) throws JSONException {
        // Refusals are always encoded, which is why the plain-answer cases build their own refusal
        // JSON instead of calling this.
        return encode(new JSONObject().put("code", code).put("msg", msg).toString());
    }

    private String digits(int n) {
        StringBuilder b = new StringBuilder();
        // SecureRandom draws each digit from 0 to 9.
        for (int i = 0; i < n; i++) b.append(random.nextInt(10));
        return b.toString();
    }

    /** Age from an 18-digit resident ID (birth date at 6..14), or -1 when it is not one. */
    private static int age(String card) {
        // Birth months and days are checked only against the ranges 1–12 and 1–31. Age is the year
        // difference, lowered by one when this year's birthday has not come yet. For example, a
        // birth year 30 years ago gives 29 before the birthday and 30 from it on; a birth date
        // later in the current year gives -1.
        if (card == null || !card.matches("\\d{17}[\\dXx]")) return -1;
        int y = Integer.parseInt(card.substring(6, 10)), m = Integer.parseInt(card.substring(10, 12));
        int d = Integer.parseInt(card.substring(12, 14));
        Calendar now = Calendar.getInstance();
        if (m < 1 || m > 12 || d < 1 || d > 31 || y < 1900 || y > now.get(Calendar.YEAR)) return -1;
        int age = now.get(Calendar.YEAR) - y;
        if (now.get(Calendar.MONTH) + 1 < m || (now.get(Calendar.MONTH) + 1 == m && now.get(Calendar.DAY_OF_MONTH) < d)) age--;
        return age;
    }

    // ---- request parsing ----

    /** The params value: plain JSON, or XOR-and-Base64, possibly URL-encoded once more by the app. */
    private static JSONObject params(String value) {
        // Percent-decoding is done once, and only when a '%' is present. A leading '{' means plain
        // JSON. Any failure gives an empty object, so a malformed value reads the same as no
        // params.
        if (value == null || value.isEmpty()) return new JSONObject();
        try {
            if (value.contains("%")) value = urlDecode(value);
            return new JSONObject(value.trim().startsWith("{") ? value : decode(value));
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            // A pair with no '=' or an empty name is skipped. URL-decoding turns '+' into a space,
            // which decode() undoes.
            if (eq > 0) into.put(urlDecode(pair.substring(0, eq)), urlDecode(pair.substring(eq + 1)));
        }
    }

    private static String urlDecode(String s) {
        try {
            // A malformed escape such as "%zz" makes the decoder throw, and the raw text is
            // returned instead.
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static int parseInt(String s) {
        try {
            // Null or non-numeric input gives 0.
            return Integer.parseInt(s);
        } catch (Exception e) {
            return 0;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // read returns -1 at the end of the stream, which stops the loop.
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
