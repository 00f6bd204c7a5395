/*
 * Stand-in for the game's account and payment server, which is not rebuilt here. It answers the
 * RequestService paths the SDK calls (path = the RequestService method name, POSTed under
 * EnvironmentUrls.baseUrl) on 127.0.0.1 with the ResultContent envelope
 * {"head":{"responseCode","responseMsg"},"body":{...}}. Requests are URL-encoded JSON
 * {"head":{ReqHeader},"body":{Req*Body}} as ApiRequests and RetrofitUtils build them. Everything
 * it answers is worked out from the requests it was sent and the state they left (accounts,
 * tokens, SMS codes, orders); tests read and steer that state through the public members.
 */
package com.talvemex.fqgamesdk.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.talvemex.fqgamesdk.result.ResponseCodeConstant;
import com.talvemex.fqgamesdk.utils.AppUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GameServer {

    /** One request as received: its path and the decoded JSON (head and body). */
    public static final class Call {
        public final String path;
        public final JsonObject json;

        Call(String path, JsonObject json) {
            this.path = path;
            this.json = json;
        }

        public JsonObject body() {
            return obj(json, "body");
        }

        public JsonObject head() {
            return obj(json, "head");
        }
    }

    /** An account the server holds. Tests may read it and set closed / whiteList. */
    public static final class Account {
        public final String uid;
        public final String kind; // visitor, account, phone, facebook, google, line
        public String userName;
        public String pwd;
        public String phone = "";
        public volatile boolean closed;
        public volatile boolean whiteList;
        int pwdVersion;
        final Set<String> devices = new HashSet<>();
        /** provider (facebook, google, line) -> identity bound to this account */
        public final Map<String, String> bindings = new HashMap<>();
        /** role reports (sendServer bodies) for this account, in order */
        public final List<JsonObject> roles = new ArrayList<>();

        Account(String uid, String kind) {
            this.uid = uid;
            this.kind = kind;
        }
    }

    /** A Google Play or PayPal order, keyed by orderId. */
    public static final class Order {
        public final String orderId;
        public final String cpBillNo;
        public final String uid;
        public final String productCode;
        public final String orderAmount;
        public final String channel; // google, paypal, web
        public volatile boolean paid;
        public String payToken; // purchase token or PayPal nonce that paid it

        Order(String orderId, String cpBillNo, String uid, String productCode, String orderAmount, String channel) {
            this.orderId = orderId;
            this.cpBillNo = cpBillNo;
            this.uid = uid;
            this.productCode = productCode;
            this.orderAmount = orderAmount;
            this.channel = channel;
        }
    }

    private static final class SmsCode {
        final String code;
        final String type;
        final long issuedAt;
        boolean expired;

        SmsCode(String code, String type, long issuedAt) {
            this.code = code;
            this.type = type;
            this.issuedAt = issuedAt;
        }
    }

    private static final class Token {
        final String uid;
        final int pwdVersion;

        Token(String uid, int pwdVersion) {
            this.uid = uid;
            this.pwdVersion = pwdVersion;
        }
    }

    private static final String OK = ResponseCodeConstant.SUCCESS;

    /**
     * The init answer (ResultInitBody fields). Tests change entries before the SDK inits; an
     * empty map answers GAME_CONFIGURATION_IS_EMPTY.
     */
    public final Map<String, String> initConfig = new LinkedHashMap<>();
    /** Device ids (header imei or androidid) whose init is refused with PLAYER_IS_BANNED. */
    public final Set<String> bannedDevices = new HashSet<>();
    /**
     * The codes the client sends as loginType / codeType and compares with (value_true). By
     * default each is read from the app's string resource of the same name, as client and server
     * share them; a test may put its own.
     */
    public final Map<String, String> clientCodes = new HashMap<>();
    /** A non-empty address sends googleCreatePay to web payment. */
    public volatile String webPayAddress = "";
    public volatile long smsCodeLifetimeMillis = 5 * 60 * 1000L;
    public volatile long smsResendIntervalMillis = 60 * 1000L;

    private final HttpServer http;
    private final SecureRandom random = new SecureRandom();
    private final List<Call> calls = new ArrayList<>();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Token> tokens = new HashMap<>();
    private final Map<String, SmsCode> smsCodes = new HashMap<>(); // phone -> last code issued
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Set<String> usedPayTokens = new HashSet<>();
    private int nextUid = 100001;
    private int nextOrder = 1;

    private GameServer(int port) throws IOException {
        initConfig.put("closeState", "0");
        initConfig.put("closeUrl", "");
        initConfig.put("updateState", "0");
        initConfig.put("updateUrl", "");
        initConfig.put("serverStatus", "0");
        initConfig.put("h5GameUrl", "");
        initConfig.put("isFloatDisable", "0");
        initConfig.put("linkQq", "");
        initConfig.put("linkTel", "");
        initConfig.put("adPrams", "");
        initConfig.put("thirdPartyPrams", "");
        initConfig.put("gameParams", "");
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::exchange);
    }

    /** Starts a server on 127.0.0.1 at the given port (0: a free one). */
    public static GameServer start(int port) throws IOException {
        GameServer server = new GameServer(port);
        server.http.start();
        return server;
    }

    /** The port the server listens on. */
    public int port() {
        return http.getAddress().getPort();
    }

    /** What EnvironmentUrls.baseUrl must hold to reach this server. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    // ---- test hooks ----

    public synchronized List<Call> calls() {
        return new ArrayList<>(calls);
    }

    /** The bodies received on a path, in order. */
    public synchronized List<JsonObject> bodies(String path) {
        List<JsonObject> list = new ArrayList<>();
        for (Call c : calls) {
            if (c.path.equals(path)) list.add(c.body());
        }
        return list;
    }

    /** The last SMS code issued to a phone, or null. */
    public synchronized String smsCode(String phone) {
        SmsCode c = smsCodes.get(phone);
        return c == null ? null : c.code;
    }

    /** Makes every issued SMS code expired. */
    public synchronized void expireSmsCodes() {
        for (SmsCode c : smsCodes.values()) c.expired = true;
    }

    public synchronized Account account(String uid) {
        return accounts.get(uid);
    }

    public synchronized Account accountByName(String userName) {
        for (Account a : accounts.values()) {
            if (a.userName.equals(userName)) return a;
        }
        return null;
    }

    /** Registers a named account as the register path would (pwd as the client sends it). */
    public synchronized Account addAccount(String userName, String pwd, String phone) {
        Account a = newAccount("account");
        a.userName = userName;
        a.pwd = pwd;
        a.phone = phone == null ? "" : phone;
        return a;
    }

    public synchronized List<Order> orders() {
        return new ArrayList<>(orders.values());
    }

    // ---- HTTP ----

    private void exchange(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        JsonObject answer;
        int status = 200;
        if (!"POST".equals(ex.getRequestMethod())) {
            status = 405;
            answer = null;
        } else {
            String raw = read(ex.getRequestBody());
            JsonObject json;
            try {
                json = JsonParser.parseString(URLDecoder.decode(raw, "UTF-8")).getAsJsonObject();
            } catch (RuntimeException e) {
                json = null;
            }
            synchronized (this) {
                calls.add(new Call(path, json == null ? new JsonObject() : json));
                if (json == null) {
                    answer = envelope(ResponseCodeConstant.Login.REQUEST_PARAMS_ERROR, "bad request", null);
                } else {
                    try {
                        answer = answer(path, obj(json, "head"), obj(json, "body"));
                        if (answer == null) status = 404;
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                        answer = null;
                        status = 500;
                    }
                }
            }
        }
        byte[] out = answer == null ? new byte[0] : answer.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private JsonObject answer(String path, JsonObject head, JsonObject body) {
        switch (path) {
            case "init": return init(head);
            case "register": return register(head, body);
            case "login": return login(head, body);
            case "faceBookLogin": return thirdLogin(head, "facebook", facebookIdentity(body));
            case "googleLogin": return thirdLogin(head, "google", s(body, "idToken"));
            case "lineLogin": return thirdLogin(head, "line", s(body, "idToken"));
            case "faceBookBind": return thirdBind(s(body, "uid"), "facebook", facebookIdentity(body));
            case "googleBind": return thirdBind(s(body, "uid"), "google", s(body, "idToken"));
            case "lineBind": return thirdBind(s(body, "uid"), "line", s(body, "idToken"));
            case "getVerificationCode": return verificationCode(body);
            case "bindPhone": return bindPhone(body);
            case "recoverPwd": return recoverPwd(body);
            case "checkUserPhone": return checkUserPhone(body);
            case "checkToken": return checkToken(body);
            case "sendServer": return sendServer(body);
            case "getNameList": return nameList(head);
            case "sendAdAction": return ok(new JsonObject());
            case "googleCreatePay": return googleCreatePay(body);
            case "googleConsume": return googleConsume(body);
            case "checkPayResult": return checkPayResult(body);
            case "payPalOrder": return payPalOrder(body);
            case "payPalPay": return payPalPay(body);
            default: return null;
        }
    }

    // ---- init ----

    private JsonObject init(JsonObject head) {
        String imei = s(head, "imei");
        String androidId = s(head, "androidid");
        if ((!imei.isEmpty() && bannedDevices.contains(imei)) || (!androidId.isEmpty() && bannedDevices.contains(androidId))) {
            return fail(ResponseCodeConstant.Init.PLAYER_IS_BANNED, "player is banned");
        }
        if (initConfig.isEmpty()) {
            return fail(ResponseCodeConstant.Init.GAME_CONFIGURATION_IS_EMPTY, "game configuration is empty");
        }
        JsonObject b = new JsonObject();
        for (Map.Entry<String, String> e : initConfig.entrySet()) b.addProperty(e.getKey(), e.getValue());
        return ok(b);
    }

    // ---- accounts ----

    private JsonObject register(JsonObject head, JsonObject body) {
        String userName = s(body, "userName");
        String pwd = s(body, "pwd");
        String device = device(head);
        if (userName.isEmpty() && pwd.isEmpty()) {
            // visitor: one per device
            Account a = null;
            for (Account x : accounts.values()) {
                if (x.kind.equals("visitor") && !device.isEmpty() && x.devices.contains(device)) a = x;
            }
            boolean isNew = a == null;
            if (a != null && a.closed) {
                return fail(ResponseCodeConstant.Register.REGISTER_EXCEPTION, "visitor account closed");
            }
            if (isNew) {
                a = newAccount("visitor");
                a.userName = "guest" + a.uid;
                a.pwd = hex(16);
            }
            a.devices.add(device);
            return ok(loginBody(a, isNew));
        }
        if (userName.isEmpty() || pwd.isEmpty()) {
            return fail(ResponseCodeConstant.Register.REQUEST_PARAMS_ERROR, "userName and pwd required");
        }
        if (accountByName(userName) != null) {
            return fail(ResponseCodeConstant.Register.ACCOUNT_EXIST, "account exists");
        }
        Account a = addAccount(userName, pwd, "");
        a.devices.add(device);
        return ok(loginBody(a, true));
    }

    private JsonObject login(JsonObject head, JsonObject body) {
        String userName = s(body, "userName");
        String pwd = s(body, "pwd");
        String loginType = s(body, "loginType");
        if (userName.isEmpty() || pwd.isEmpty()) {
            return fail(ResponseCodeConstant.Login.REQUEST_PARAMS_ERROR, "userName and pwd required");
        }
        Account a;
        boolean isNew = false;
        if (loginType.equals(clientCode("login_type_phone_verification_code"))) {
            JsonObject bad = checkSms(userName, pwd, clientCode("verification_code_phone_login"), ResponseCodeConstant.Login.VERIFICATION_CODE_ERROR, ResponseCodeConstant.Login.VERIFICATION_CODE_EXPIRED);
            if (bad != null) return bad;
            a = accountByPhone(userName);
            if (a == null) {
                // a phone signs up by its first code login
                a = newAccount("phone");
                a.userName = userName;
                a.pwd = "";
                a.phone = userName;
                isNew = true;
            }
            smsCodes.remove(userName);
        } else {
            boolean byPhone = loginType.equals(clientCode("login_type_phone_pwd"));
            a = byPhone ? accountByPhone(userName) : accountByName(userName);
            if (a == null) {
                return byPhone ? fail(ResponseCodeConstant.Login.PHONE_NUM_NO_EXIST, "phone does not exist")
                        : fail(ResponseCodeConstant.Login.ACCOUNT_NOT_EXIST, "account does not exist");
            }
            if (a.pwd.isEmpty()) {
                return fail(ResponseCodeConstant.Login.LOGIN_TYPE_EXCEPTION, "account has no password, use another login");
            }
            if (!a.pwd.equals(pwd)) {
                return fail(ResponseCodeConstant.Login.ACCOUNT_OR_PWD_ERROR, "account or password error");
            }
        }
        if (a.closed) {
            return fail(ResponseCodeConstant.Login.ACCOUNT_CLOSED, "account closed");
        }
        a.devices.add(device(head));
        return ok(loginBody(a, isNew));
    }

    private JsonObject thirdLogin(JsonObject head, String provider, String identity) {
        if (identity.isEmpty()) {
            return fail(ResponseCodeConstant.Login.REQUEST_PARAMS_ERROR, "token required");
        }
        Account a = accountByBinding(provider, identity);
        boolean isNew = a == null;
        if (isNew) {
            a = newAccount(provider);
            a.userName = provider + a.uid;
            a.pwd = hex(16);
            a.bindings.put(provider, identity);
        }
        if (a.closed) {
            return fail(ResponseCodeConstant.Login.ACCOUNT_CLOSED, "account closed");
        }
        a.devices.add(device(head));
        return ok(loginBody(a, isNew));
    }

    private JsonObject thirdBind(String uid, String provider, String identity) {
        Account a = accounts.get(uid);
        if (a == null) {
            return fail(ResponseCodeConstant.Login.ACCOUNT_NOT_EXIST, "account does not exist");
        }
        if (identity.isEmpty()) {
            return fail(ResponseCodeConstant.Login.REQUEST_PARAMS_ERROR, "token required");
        }
        if (accountByBinding(provider, identity) != null || a.bindings.containsKey(provider)) {
            return fail(ResponseCodeConstant.BindThird.BIND_EXIST, "already bound");
        }
        a.bindings.put(provider, identity);
        return ok(new JsonObject());
    }

    private JsonObject checkToken(JsonObject body) {
        Token t = tokens.get(s(body, "token"));
        Account a = t == null ? null : accounts.get(t.uid);
        if (a == null) {
            return fail(ResponseCodeConstant.CheckToken.TOKEN_INVALID, "token invalid");
        }
        if (t.pwdVersion != a.pwdVersion) {
            return fail(ResponseCodeConstant.CheckToken.PWD_MODIFIED, "password modified");
        }
        if (a.closed) {
            return fail(ResponseCodeConstant.CheckToken.ACCOUNT_CLOSED, "account closed");
        }
        JsonObject b = new JsonObject();
        b.addProperty("token", s(body, "token"));
        return ok(b);
    }

    private JsonObject nameList(JsonObject head) {
        String device = device(head);
        JsonArray names = new JsonArray();
        for (Account a : accounts.values()) {
            if (a.kind.equals("account") && !device.isEmpty() && a.devices.contains(device)) names.add(a.userName);
        }
        JsonObject b = new JsonObject();
        b.add("userNames", names);
        return ok(b);
    }

    private JsonObject sendServer(JsonObject body) {
        Account a = accounts.get(s(body, "uid"));
        if (a == null) {
            return fail(ResponseCodeConstant.Login.ACCOUNT_NOT_EXIST, "account does not exist");
        }
        a.roles.add(body);
        return ok(new JsonObject());
    }

    // ---- phone ----

    private JsonObject verificationCode(JsonObject body) {
        String phone = s(body, "phone");
        String type = s(body, "codeType");
        if (!type.equals(clientCode("verification_code_phone_login")) && !type.equals(clientCode("verification_code_bind_phone"))
                && !type.equals(clientCode("verification_code_forget_pwd"))) {
            return fail(ResponseCodeConstant.SendMsg.SMS_TYPE_ERROR, "sms type error");
        }
        if (!phone.matches("\\+?\\d{5,20}")) {
            return fail(ResponseCodeConstant.SendMsg.SMS_SEND_ERROR, "sms send error");
        }
        long now = System.currentTimeMillis();
        SmsCode last = smsCodes.get(phone);
        if (last != null && !last.expired && last.type.equals(type) && now - last.issuedAt < smsResendIntervalMillis) {
            return fail(ResponseCodeConstant.SendMsg.VERIFICATION_CODE_EXIST, "verification code exists");
        }
        smsCodes.put(phone, new SmsCode(String.format("%06d", random.nextInt(1000000)), type, now));
        return ok(new JsonObject());
    }

    private JsonObject checkUserPhone(JsonObject body) {
        String phone = s(body, "phone");
        if (phone.isEmpty()) {
            return fail(ResponseCodeConstant.CheckUserPhone.REQUEST_PARAMS_ERROR, "phone required");
        }
        JsonObject b = new JsonObject();
        b.addProperty("status", accountByPhone(phone) != null ? clientCode("value_true") : "false");
        return ok(b);
    }

    private JsonObject bindPhone(JsonObject body) {
        String phone = s(body, "phone");
        Account a = accounts.get(s(body, "uid"));
        if (a == null) a = accountByName(s(body, "uid"));
        if (a == null) a = accountByName(s(body, "userName"));
        if (a == null || phone.isEmpty()) {
            return fail(ResponseCodeConstant.BindPhone.BIND_PHONE_FAIL, "bind phone failed");
        }
        Account holder = accountByPhone(phone);
        if (holder != null && holder != a) {
            return fail(ResponseCodeConstant.BindPhone.PHONE_EXIST, "phone exists");
        }
        JsonObject bad = checkSms(phone, s(body, "code"), clientCode("verification_code_bind_phone"), ResponseCodeConstant.BindPhone.VERIFICATION_CODE_ERROR, ResponseCodeConstant.BindPhone.VERIFICATION_CODE_EXPIRED);
        if (bad != null) return bad;
        smsCodes.remove(phone);
        a.phone = phone;
        return ok(new JsonObject());
    }

    private JsonObject recoverPwd(JsonObject body) {
        String phone = s(body, "phone");
        Account a = accountByPhone(phone);
        if (a == null) {
            return fail(ResponseCodeConstant.Recover.PHONE_NO_EXIST, "phone does not exist");
        }
        JsonObject bad = checkSms(phone, s(body, "code"), clientCode("verification_code_forget_pwd"), ResponseCodeConstant.Recover.VERIFICATION_CODE_ERROR, ResponseCodeConstant.Recover.VERIFICATION_CODE_EXPIRED);
        if (bad != null) return bad;
        String newPwd = s(body, "newPwd");
        if (newPwd.isEmpty()) {
            return fail(ResponseCodeConstant.Recover.ALTER_PWD_FAIL, "alter password failed");
        }
        smsCodes.remove(phone);
        a.pwd = newPwd;
        a.pwdVersion++;
        return ok(new JsonObject());
    }

    /** null when the code is the live one issued to the phone for that type; else the failure. */
    private JsonObject checkSms(String phone, String code, String type, String errorCode, String expiredCode) {
        SmsCode c = smsCodes.get(phone);
        if (c == null || !c.type.equals(type) || !c.code.equals(code)) {
            return fail(errorCode, "verification code error");
        }
        if (c.expired || System.currentTimeMillis() - c.issuedAt > smsCodeLifetimeMillis) {
            return fail(expiredCode, "verification code expired");
        }
        return null;
    }

    // ---- payments ----

    private JsonObject googleCreatePay(JsonObject body) {
        JsonObject bad = checkOrderRequest(body);
        if (bad != null) return bad;
        Order o = new Order(newOrderId("GP"), s(body, "cpBillNo"), s(body, "uid"), s(body, "productCode"), s(body, "orderAmount"), "google");
        if (o.productCode.isEmpty()) {
            return fail(ResponseCodeConstant.Login.REQUEST_PARAMS_ERROR, "productCode required");
        }
        orders.put(o.orderId, o);
        JsonObject product = new JsonObject();
        product.addProperty("productId", o.productCode);
        JsonObject b = new JsonObject();
        b.addProperty("orderId", o.orderId);
        b.add("product", product);
        b.addProperty("address", webPayAddress == null ? "" : webPayAddress);
        return ok(b);
    }

    private JsonObject googleConsume(JsonObject body) {
        Order o = orders.get(s(body, "orderId"));
        String token = s(body, "token");
        if (o == null || !o.channel.equals("google") || !o.uid.equals(s(body, "uid"))
                || !o.productCode.equals(s(body, "productId")) || token.isEmpty()) {
            return fail(ResponseCodeConstant.Login.REQUEST_PARAMS_ERROR, "no such order");
        }
        if (o.paid) {
            // the same purchase sent again (restored purchase) is answered as done
            return token.equals(o.payToken) ? ok(new JsonObject()) : fail(ResponseCodeConstant.Login.REQUEST_PARAMS_ERROR, "order already paid");
        }
        if (!usedPayTokens.add(token)) {
            return fail(ResponseCodeConstant.Login.REQUEST_PARAMS_ERROR, "purchase token already used");
        }
        o.payToken = token;
        o.paid = true;
        return ok(new JsonObject());
    }

    private JsonObject checkPayResult(JsonObject body) {
        Order o = orderByBillNo(s(body, "cpBillNo"));
        if (o == null) {
            return fail(ResponseCodeConstant.Login.REQUEST_PARAMS_ERROR, "no such order");
        }
        JsonObject b = new JsonObject();
        b.addProperty("status", o.paid ? "1" : "0");
        b.addProperty("orderAmount", o.orderAmount);
        return ok(b);
    }

    private JsonObject payPalOrder(JsonObject body) {
        JsonObject bad = checkOrderRequest(body);
        if (bad != null) return bad;
        Order o = new Order(newOrderId("PP"), s(body, "cpBillNo"), s(body, "uid"), "", s(body, "orderAmount"), "paypal");
        orders.put(o.orderId, o);
        JsonObject b = new JsonObject();
        b.addProperty("braintreeToken", "client_token_" + hex(16));
        b.addProperty("orderId", o.orderId);
        return ok(b);
    }

    private JsonObject payPalPay(JsonObject body) {
        Order o = orders.get(s(body, "orderId"));
        String nonce = s(body, "nonce");
        if (o == null || !o.channel.equals("paypal") || !o.uid.equals(s(body, "uid"))) {
            return fail(ResponseCodeConstant.Login.REQUEST_PARAMS_ERROR, "no such order");
        }
        if (o.paid || nonce.isEmpty() || !usedPayTokens.add(nonce)) {
            return fail(ResponseCodeConstant.Login.REQUEST_PARAMS_ERROR, "payment not accepted");
        }
        o.payToken = nonce;
        o.paid = true;
        return ok(new JsonObject());
    }

    private JsonObject checkOrderRequest(JsonObject body) {
        if (s(body, "cpBillNo").isEmpty() || s(body, "orderAmount").isEmpty()) {
            return fail(ResponseCodeConstant.Login.REQUEST_PARAMS_ERROR, "cpBillNo and orderAmount required");
        }
        Account a = accounts.get(s(body, "uid"));
        if (a == null) {
            return fail(ResponseCodeConstant.Login.ACCOUNT_NOT_EXIST, "account does not exist");
        }
        if (a.closed) {
            return fail(ResponseCodeConstant.Login.ACCOUNT_CLOSED, "account closed");
        }
        return null;
    }

    private Order orderByBillNo(String cpBillNo) {
        Order found = null;
        for (Order o : orders.values()) {
            if (o.cpBillNo.equals(cpBillNo)) found = o;
        }
        return found;
    }

    private String newOrderId(String prefix) {
        return prefix + System.currentTimeMillis() + String.format("%04d", nextOrder++);
    }

    // ---- helpers ----

    private Account newAccount(String kind) {
        Account a = new Account(String.valueOf(nextUid++), kind);
        accounts.put(a.uid, a);
        return a;
    }

    private Account accountByPhone(String phone) {
        if (phone.isEmpty()) return null;
        for (Account a : accounts.values()) {
            if (phone.equals(a.phone)) return a;
        }
        return null;
    }

    private Account accountByBinding(String provider, String identity) {
        for (Account a : accounts.values()) {
            if (identity.equals(a.bindings.get(provider))) return a;
        }
        return null;
    }

    /** The Facebook user id when sent, else its access token. */
    private static String facebookIdentity(JsonObject body) {
        String id = s(body, "playerid");
        return id.isEmpty() ? s(body, "idToken") : id;
    }

    /** ResultLoginBody / ResultRegisterBody with a fresh token. */
    private JsonObject loginBody(Account a, boolean isRegister) {
        String token = hex(16);
        tokens.put(token, new Token(a.uid, a.pwdVersion));
        JsonObject b = new JsonObject();
        b.addProperty("uid", a.uid);
        b.addProperty("token", token);
        b.addProperty("userName", a.userName);
        b.addProperty("pwd", a.pwd);
        b.addProperty("phone", a.phone);
        b.addProperty("isRegister", isRegister);
        b.addProperty("isWhiteList", a.whiteList);
        return b;
    }

    private String clientCode(String name) {
        String v = clientCodes.get(name);
        if (v == null) {
            try {
                v = AppUtils.getString(AppUtils.getResourceId(name, "string"));
                clientCodes.put(name, v);
            } catch (RuntimeException | LinkageError e) {
                v = name; // no app resources (server run on its own)
            }
        }
        return v;
    }

    private static String device(JsonObject head) {
        String imei = s(head, "imei");
        return imei.isEmpty() || imei.equals("null") ? s(head, "androidid") : imei;
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static JsonObject ok(JsonObject body) {
        return envelope(OK, "success", body);
    }

    private static JsonObject fail(String code, String msg) {
        // callers read the body of some failures too, so it is an empty object, never missing
        return envelope(code, msg, new JsonObject());
    }

    private static JsonObject envelope(String code, String msg, JsonObject body) {
        JsonObject head = new JsonObject();
        head.addProperty("responseCode", code);
        head.addProperty("responseMsg", msg);
        JsonObject out = new JsonObject();
        out.add("head", head);
        out.add("body", body == null ? new JsonObject() : body);
        return out;
    }

    static JsonObject obj(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private static String s(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toString("UTF-8");
    }
}
