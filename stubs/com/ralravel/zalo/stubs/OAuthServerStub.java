package com.ralravel.zalo.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * A stand-in for the SDK's OAuth server, in memory on 127.0.0.1, for tests and the example.
 * It answers the paths the SDK posts to by plain rules: each login issues a fresh code; an
 * account is made at its first login (user name, phone, Facebook or Google token, guest) and its
 * password is checked after that. Point the SDK at it with System.setProperty("zalosdk.server",
 * server.origin()).
 */
public class OAuthServerStub {

    static class Account {
        long uid;
        String name;
        String password;
        String zgId = "";
        String email;
        int protect;
        int cert;
    }

    private final HttpServer server;
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Account> codes = new HashMap<>();
    private long nextUid = 1000;

    public OAuthServerStub() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String origin() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Whether the code is a live session. */
    public synchronized boolean knows(String code) {
        return codes.containsKey(code);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        byte[] reply;
        synchronized (this) {
            reply = answer(exchange.getRequestURI().getPath(), params).toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(200, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private JSONObject answer(String path, Map<String, String> p) {
        switch (path) {
            case "/v2/mobile/zing":
                return login("zing:", p.get("u"), p.get("p"));
            case "/v2/mobile/weblogin":
                Account web = accounts.get("phone:" + p.get("phone"));
                if (web != null && web.protect == 1) {
                    // A protected account has to log in through the messenger app.
                    return error(203, "Protected account: log in through the app");
                }
                return login("phone:", p.get("phone"), p.get("passwd"));
            case "/v2/mobile/facebook":
                return login("facebook:", p.get("access_token"), p.get("access_token"));
            case "/v2/mobile/google":
                return login("google:", p.get("access_token"), p.get("access_token"));
            case "/v2/mobile/guest":
                Account guest = accounts.get("guest:" + p.get("zgId"));
                if (guest == null) {
                    String zgId = UUID.randomUUID().toString();
                    guest = account("guest:" + zgId, "Guest", "");
                    guest.zgId = zgId;
                }
                return session(guest);
            case "/v2/mobile/validate_oauth_code":
                Account known = codes.get(p.get("code"));
                if (known == null) {
                    return error(3, "Unknown code");
                }
                return ok("data", new JSONObject(Map.of("uid", known.uid,
                        "zcert", known.cert, "zprotect", known.protect)));
            case "/v2/zalo/oauth_logout":
                codes.remove(p.get("oauthCode"));
                return ok();
            case "/v2/mobile/req-cert-guest":
                Account toCertify = accounts.get("guest:" + p.get("zgId"));
                if (toCertify == null || empty(p.get("email")) || empty(p.get("passwd"))) {
                    return error(1, "Unknown guest or empty email or password");
                }
                toCertify.email = p.get("email");
                toCertify.password = p.get("passwd");
                toCertify.cert = 1;
                return ok();
            case "/v2/mobile/protect-account":
                Account toProtect = codes.get(p.get("code"));
                if (toProtect == null || empty(p.get("govId"))) {
                    return error(1, "Unknown code or empty id");
                }
                toProtect.protect = 1;
                return ok();
            case "/v2/mobile/recover-guest":
                for (Account a : accounts.values()) {
                    if (a.cert == 1 && a.email.equals(p.get("email")) && a.password.equals(p.get("passwd"))) {
                        return session(a);
                    }
                }
                return error(2, "Wrong email or password");
            default:
                return error(404, "Unknown path " + path);
        }
    }

    /** Logs in the account of that key, making it with that password at its first login. */
    private JSONObject login(String kind, String name, String password) {
        if (empty(name) || empty(password)) {
            return error(1, "Empty field");
        }
        Account account = accounts.get(kind + name);
        if (account == null) {
            account = account(kind + name, name, password);
        } else if (!account.password.equals(password)) {
            return error(2, "Wrong password");
        }
        return session(account);
    }

    private Account account(String key, String name, String password) {
        Account account = new Account();
        account.uid = nextUid++;
        account.name = name;
        account.password = password;
        accounts.put(key, account);
        return account;
    }

    private JSONObject session(Account account) {
        String code = UUID.randomUUID().toString();
        codes.put(code, account);
        return ok("zgId", account.zgId, "zcert", account.cert, "data", new JSONObject(Map.of("code", code,
                "uid", account.uid, "display_name", account.name, "zprotect", account.protect)));
    }

    private static boolean empty(String value) {
        return value == null || value.isEmpty();
    }

    private static JSONObject ok(Object... more) {
        return error(0, "", more);
    }

    private static JSONObject error(int error, String message, Object... more) {
        Map<String, Object> reply = new HashMap<>();
        reply.put("error", error);
        reply.put("errorMsg", message);
        for (int i = 0; i < more.length; i += 2) {
            reply.put((String) more[i], more[i + 1]);
        }
        return new JSONObject(reply);
    }
}
