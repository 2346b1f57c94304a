// Stand-in for the publisher's order server that PayHandler posts Google Play purchases to: checks each order's purchase data and signature; a loopback HTTP server.
package com.mellerel.server;

import android.util.Base64;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.PublicKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class OrderServer {
    private final HttpServer server;
    private final PublicKey storeKey;
    /** Every order posted, accepted or not, oldest first. */
    public final List<Map<String, String>> posts = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    private OrderServer(PublicKey storeKey) throws IOException {
        this.storeKey = storeKey;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/order", this::handle);
    }

    /** Starts the server; storeKey is the store's public key that purchase signatures must verify with. */
    public static OrderServer start(PublicKey storeKey) throws IOException {
        OrderServer s = new OrderServer(storeKey);
        s.server.start();
        return s;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/order";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> order = AccountServer.form(exchange.getRequestBody());
        posts.add(order);
        String reply;
        try {
            String error = check(order);
            reply = new JSONObject().put("status", error == null ? 1 : 0).put("msg", error == null ? "success" : error)
                    .put("order_id", order.get("order_id")).toString();
        } catch (JSONException e) {
            reply = "{\"status\":0,\"msg\":\"server error\"}";
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String check(Map<String, String> order) {
        String data = order.get("purchase_data");
        String signature = order.get("data_signature");
        if (data == null || data.isEmpty() || signature == null || signature.isEmpty()) {
            return "purchase_data and data_signature required";
        }
        try {
            Signature verifier = Signature.getInstance("SHA256withRSA");
            verifier.initVerify(storeKey);
            verifier.update(data.getBytes(StandardCharsets.UTF_8));
            if (!verifier.verify(Base64.decode(signature, Base64.DEFAULT))) {
                return "signature does not match purchase_data";
            }
            JSONObject purchase = new JSONObject(data);
            if (purchase.optInt("purchaseState") != 1) {
                return "purchase not completed";
            }
            if (!purchase.optString("productId").equals(order.get("product_id"))
                    || !purchase.optString("orderId").equals(order.get("transaction_id"))) {
                return "order does not match purchase_data";
            }
            return null;
        } catch (Exception e) {
            return "bad purchase: " + e;
        }
    }
}
