// Stand-in for the HTTPDNS server: a loopback HTTP server on 127.0.0.1 and a free port that answers
// GET /d?dn=..&id=..&ttl=1. For its own dns id it decrypts dn and encrypts the answer (DES/ECB/PKCS5,
// hex) with its key; for the default id "1" both are plain text. The answer is "ip;ip,ttl" for a
// name in `records`, empty for any other. `delayMs` holds each answer back; `queries` keeps the names asked.
package com.tencent.httpdns;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Answers HTTPDNS-style lookups from the records map on a loopback port and does not resolve names
 * as the public HTTPDNS service does. delayMs only slows each answer, and queries only keeps the
 * asked names for later checks.
 */
public final class HttpDnsServer implements AutoCloseable {
    /** Name to "ip;ip" (v4 and v6 mixed). */
    public final Map<String, String> records = new ConcurrentHashMap<>();
    public final List<String> queries = new CopyOnWriteArrayList<>();
    public volatile int ttl = 60;
    public volatile long delayMs;

    private final String dnsId;
    private final String key;
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public HttpDnsServer(String dnsId, String key) throws IOException {
        this.dnsId = dnsId;
        this.key = key;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/d", this::answer);
        server.setExecutor(executor);
        server.start();
    }

    /** The base URL, e.g. "http://127.0.0.1:<port>". */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void answer(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String id = query.getOrDefault("id", "1");
        boolean plain = "1".equals(id);
        int status = 200;
        String body = "";
        try {
            if (!plain && !dnsId.equals(id)) {
                status = 403;
            } else {
                String name = plain ? query.get("dn") : crypt(Cipher.DECRYPT_MODE, query.get("dn"));
                queries.add(name);
                String ips = records.get(name);
                String answer = ips == null ? "" : "1".equals(query.get("ttl")) ? ips + "," + ttl : ips;
                body = plain || answer.isEmpty() ? answer : crypt(Cipher.ENCRYPT_MODE, answer);
            }
            if (delayMs > 0) {
                Thread.sleep(delayMs);
            }
        } catch (Exception e) {
            status = 400;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String crypt(int mode, String text) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(mode, SecretKeyFactory.getInstance("DES")
                .generateSecret(new DESKeySpec(key.getBytes(StandardCharsets.UTF_8))));
        if (mode == Cipher.ENCRYPT_MODE) {
            StringBuilder hex = new StringBuilder();
            for (byte b : cipher.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        }
        byte[] in = new byte[text.length() / 2];
        for (int i = 0; i < in.length; i++) {
            in[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        return new String(cipher.doFinal(in), StandardCharsets.UTF_8);
    }

    @Override
    public void close() {
        server.stop(0);
        executor.shutdownNow();
    }
}
