/*
 * Resolves one name with a single HTTP GET to the server given at construction, encrypting the
 * name and decrypting the reply through DnsConfig. A missing input, a non-200 status or any
 * exception gives a FAILED result; a readable body is split by parse into v4 and v6 lists plus a
 * TTL.
 */
package com.tencent.msdk.dns.core.resolver;

import android.text.TextUtils;

import com.tencent.msdk.dns.base.log.DnsLog;
import com.tencent.msdk.dns.core.config.DnsConfig;
import com.tencent.msdk.dns.core.resolver.result.DnsResult;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Asks the HTTPDNS server: GET {server}/d?dn={encrypted name}&id={dns id}&ttl=1, within the
 * configured timeout. The decrypted answer is "ip;ip;...,ttl", v4 and v6 mixed; an empty answer
 * means the server does not know the name.
 */
public final class HttpDnsResolver implements DnsResolver<DnsResult> {
    private final String server;

    public HttpDnsResolver(String server) {
        this.server = server;
    }

    @Override
    public DnsResult resolve(String hostname) {
        String dn = DnsConfig.encrypt(hostname);
        // A missing server URL or an empty encrypted name stops here, before any request.
        if (TextUtils.isEmpty(server) || TextUtils.isEmpty(dn)) {
            DnsLog.w("No HTTPDNS server or request for %s", hostname);
            return new DnsResult(DnsResult.FAILED);
        }
        HttpURLConnection connection = null;
        try {
            URL url = new URL(server + "/d?dn=" + URLEncoder.encode(dn, "UTF-8")
                    + "&id=" + URLEncoder.encode(DnsConfig.getDeviceId(), "UTF-8") + "&ttl=1");
            // NO_PROXY connects directly, ignoring any system proxy.
            connection = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
            // Both timeouts are in milliseconds and use the same configured value.
            connection.setConnectTimeout(DnsConfig.getTimeout());
            connection.setReadTimeout(DnsConfig.getTimeout());
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                DnsLog.w("HTTPDNS of %s answered %d", hostname, connection.getResponseCode());
                return new DnsResult(DnsResult.FAILED);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[1024];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
            }
            // Trimmed first, so surrounding whitespace such as a trailing newline is not part of
            // the text to decrypt.
            return parse(DnsConfig.decrypt(body.toString("UTF-8").trim()));
        } catch (Exception e) {
            DnsLog.w("HTTPDNS of %s failed: %s", hostname, e);
            return new DnsResult(DnsResult.FAILED);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static DnsResult parse(String answer) {
        int comma = answer.lastIndexOf(',');
        int ttl = 0;
        if (comma >= 0) {
            try {
                ttl = Integer.parseInt(answer.substring(comma + 1).trim());
            } catch (NumberFormatException ignored) {
            }
            answer = answer.substring(0, comma);
        }
        List<String> v4 = new ArrayList<>();
        List<String> v6 = new ArrayList<>();
        for (String ip : answer.split(";")) {
            ip = ip.trim();
            // Empty parts and "0" placeholders are skipped; a part with ':' is v6, the rest v4. An
            // answer with no addresses yields NO_ANSWER.
            if (!ip.isEmpty() && !"0".equals(ip)) {
                (ip.indexOf(':') >= 0 ? v6 : v4).add(ip);
            }
        }
        return new DnsResult(v4.toArray(new String[0]), v6.toArray(new String[0]), ttl);
    }
}
