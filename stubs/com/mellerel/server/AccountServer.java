// Stand-in for the publisher's account server behind the MelleRel platform (GTArcade SDK): init with the player's country, device login, Facebook id lookup; a loopback HTTP server.
package com.mellerel.server;

import android.util.Base64;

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
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AccountServer {
    private static final List<String> EU = Arrays.asList("AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI",
            "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES",
            "SE", "IS", "LI", "NO");

    private final HttpServer server;
    /** device id -> {user_id, platform_token} */
    private final Map<String, String[]> accounts = new HashMap<String, String[]>();
    private final Map<String, String> facebookTokens = new HashMap<String, String>();
    private int nextUserId = 100001;

    private AccountServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
    }

    public static AccountServer start() throws IOException {
        AccountServer s = new AccountServer();
        s.server.start();
        return s;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String reply;
        try {
            Map<String, String> p = form(exchange.getRequestBody());
            switch (exchange.getRequestURI().getPath()) {
                case "/init": reply = init(p); break;
                case "/login": reply = login(p); break;
                case "/fbid": reply = fbid(p); break;
                default: reply = result(-1, "unknown api", null);
            }
        } catch (JSONException e) {
            reply = result(-1, e.toString(), null);
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String init(Map<String, String> p) throws JSONException {
        String country = p.get("country");
        if (country == null || p.get("device_id") == null) {
            return result(-1, "country and device_id required", null);
        }
        JSONObject data = new JSONObject();
        data.put("country", country.toUpperCase());
        data.put("is_eu", EU.contains(country.toUpperCase()) ? 1 : 0);
        data.put("service_time", System.currentTimeMillis() / 1000);
        data.put("eu_countries", new JSONArray(EU));
        return result(1, "success", data);
    }

    private synchronized String login(Map<String, String> p) throws JSONException {
        String device = p.get("device_id");
        if (device == null || device.isEmpty()) {
            return result(-1, "device_id required", null);
        }
        String[] account = accounts.get(device);
        if (account == null) {
            account = new String[]{String.valueOf(nextUserId++), null};
            accounts.put(device, account);
        }
        account[1] = UUID.randomUUID().toString();
        JSONObject ticket = new JSONObject().put("osdk_user_id", "osdk" + account[0]).put("device_id", device);
        JSONObject data = new JSONObject();
        data.put("osdk_ticket", Base64.encodeToString(ticket.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        data.put("platform_token", account[1]);
        data.put("userinfo", new JSONObject().put("user_id", account[0]));
        return result(1, "success", data);
    }

    /** Binds a Facebook account to the user, as the player would have done in an earlier session. */
    public synchronized void bindFacebook(String userId, String accessToken) {
        facebookTokens.put(userId, accessToken);
    }

    private synchronized String fbid(Map<String, String> p) throws JSONException {
        for (String[] account : accounts.values()) {
            if (account[0].equals(p.get("user_id")) && account[1].equals(p.get("platform_token"))) {
                String token = facebookTokens.get(account[0]);
                if (token != null) {
                    return result(1, "success", new JSONObject().put("access_token", token));
                }
                return result(-1, "no facebook account bound to user " + account[0], null);
            }
        }
        return result(-2, "unknown user or token", null);
    }

    private static String result(int code, String msg, JSONObject data) {
        try {
            JSONObject json = new JSONObject().put("code", code).put("msg", msg);
            if (data != null) {
                json.put("data", data);
            }
            return json.toString();
        } catch (JSONException e) {
            return "{}";
        }
    }

    static Map<String, String> form(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        Map<String, String> map = new HashMap<String, String>();
        for (String pair : out.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }
}
