/*
 * Sends form-encoded parameters over HTTP and parses the reply body as a JSON object, returning
 * null on any failure instead of throwing. The array overload tries its URLs in order and returns
 * the first non-null reply, so later URLs act as fallbacks. For GET the encoded parameters are
 * appended to the query string; for POST they are written as a UTF-8 body. Only status 200 counts
 * as success.
 */
package com.mellerel.framework;

import android.text.TextUtils;

import com.mellerel.framework.util.MelleRelLog;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Synchronous HTTP calls of the platform: the parameters go form-encoded, the reply is read as a
 * JSON object. Null means the call failed.
 */
public class MelleRelHttpApi {
    private static final String TAG = "MelleRelHttpApi";

    public enum MelleRelHttpMethod {
        GET, POST
    }

    /**
     * For urls {a, b}: if a answers 500, that call gives null and b is tried. A null or empty
     * array gives null.
     */
    public JSONObject sendSync(MelleRelHttpMethod method, String[] urls, Map<String, String> params) {
        if (urls == null) {
            return null;
        }
        for (String url : urls) {
            JSONObject json = sendSync(method, url, params);
            if (json != null) {
                return json;
            }
        }
        return null;
    }

    public JSONObject sendSync(MelleRelHttpMethod method, String url, Map<String, String> params) {
        if (TextUtils.isEmpty(url)) {
            MelleRelLog.e(TAG, "no url");
            return null;
        }
        HttpURLConnection conn = null;
        try {
            String body = encode(params);
            if (method == MelleRelHttpMethod.GET && body.length() > 0) {
                url = url + (url.contains("?") ? "&" : "?") + body;
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Each limit is 10 seconds; a timeout throws and is caught below, so it gives null.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod(method.name());
            if (method == MelleRelHttpMethod.POST) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                // The stream is closed before getResponseCode, so the full body is sent before the
                // reply is read.
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.getBytes("UTF-8"));
                }
            }
            // Only exactly 200 passes; 201 or 204 is logged and gives null.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                MelleRelLog.e(TAG, url + " answered " + conn.getResponseCode());
                return null;
            }
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) > 0) {
                    reply.write(buf, 0, n);
                }
            }
            MelleRelLog.d(TAG, url + " -> " + reply.toString("UTF-8"));
            // A reply that is a JSON array or not JSON at all throws here and is caught below, so
            // it gives null.
            return new JSONObject(reply.toString("UTF-8"));
        } catch (Exception e) {
            MelleRelLog.e(TAG, url + " failed: " + e);
            return null;
        } finally {
            // conn is still null if the URL cannot be built or opened, which is why it is checked
            // here.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * For {a: "1 2", b: null}, this gives "a=1+2&b=", with the pairs in the map's iteration order.
     * A null or empty map gives "".
     */
    private static String encode(Map<String, String> params) throws Exception {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            }
        }
        return sb.toString();
    }
}
