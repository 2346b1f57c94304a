// Stand-in for the ticket SDK's ticket service: a loopback HTTP server (127.0.0.1, free port) that answers a
// POST of {"device": id} with {"ticket": t}, one ticket per device, and counts the requests.
package com.tencent.gatherer;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class TicketService {
    public final AtomicInteger requests = new AtomicInteger();
    private final Map<String, String> tickets = new ConcurrentHashMap<String, String>();
    private final HttpServer server;

    public TicketService() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/ticket", exchange -> {
            int status = 200;
            String reply;
            try {
                requests.incrementAndGet();
                JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                String device = request.getString("device");
                String ticket = tickets.computeIfAbsent(device, d -> UUID.randomUUID().toString().replace("-", ""));
                reply = new JSONObject().put("ticket", ticket).toString();
            } catch (Exception e) {
                status = 400;
                reply = "{\"error\":\"bad request\"}";
            }
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/ticket";
    }

    public void stop() {
        server.stop(0);
    }
}
