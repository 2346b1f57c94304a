/*
 * Sends HTTP requests over HttpURLConnection and reports failures as return values that are logged
 * under the shared tag, never as exceptions. get, post and postForm all go through request, which
 * opens a connection with open, writes an optional UTF-8 body and reads the body only on a 2xx
 * status. putFile uploads a whole file in the same way but returns the status code itself. The two
 * timeout fields are read by open as each connection is made. Every path disconnects in finally.
 */
package com.fensavio.transceiver.transceivertool.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Small HTTP(S) client. get, post and postForm return the response body, or null when the request
 * fails or the server does not answer 2xx.
 */
public class HttpUtil {
    private static final String TAG = "ENQSDK";
    /**
     * Milliseconds, for both fields; open reads them per connection, so a setter changes only
     * connections opened after it.
     */
    private int mConnectTimeout = 3000;
    private int mReadTimeout = 3000;

    public void setmConnectTimeout(int connectTimeout) {
        mConnectTimeout = connectTimeout;
    }

    public void setmReadTimeout(int readTimeout) {
        mReadTimeout = readTimeout;
    }

    public String get(String url) {
        return request("GET", url, null, null);
    }

    public String post(String url, String jsonBody) {
        return request("POST", url, "application/json; charset=utf-8", jsonBody);
    }

    public String postForm(String url, String formBody) {
        return request("POST", url, "application/x-www-form-urlencoded", formBody);
    }

    /**
     * PUTs the file's bytes with sig as the Authorization header. Returns the HTTP status, or 0
     * when no response came.
     */
    public int putFile(String url, String sig, String filePath) {
        HttpURLConnection conn = null;
        try {
            // The file is read fully into memory before any connection is made, so a missing file
            // returns 0 without network traffic.
            byte[] data = FileUtil.file2ByteArray(filePath);
            conn = open(url, "PUT");
            conn.setDoOutput(true);
            conn.setRequestProperty("Authorization", sig);
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            // Fixed-length streaming sends exactly data.length as Content-Length instead of
            // buffering or chunking the body.
            conn.setFixedLengthStreamingMode(data.length);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(data);
            }
            // Any status is returned as it is, 4xx and 5xx included; only an exception gives 0.
            return conn.getResponseCode();
        } catch (Exception e) {
            LogUtil.e(TAG, String.format("putFile %s failed:%s", url, e.toString()));
            return 0;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private HttpURLConnection open(String url, String method) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod(method);
        conn.setConnectTimeout(mConnectTimeout);
        conn.setReadTimeout(mReadTimeout);
        conn.setUseCaches(false);
        conn.setDoInput(true);
        return conn;
    }

    private String request(String method, String url, String contentType, String body) {
        HttpURLConnection conn = null;
        try {
            conn = open(url, method);
            // A null body, as with get, sends nothing and leaves doOutput unset; an empty string
            // still sends a zero-length body with its content type.
            if (body != null) {
                byte[] data = body.getBytes(StandardCharsets.UTF_8);
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", contentType);
                conn.setFixedLengthStreamingMode(data.length);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(data);
                }
            }
            int code = conn.getResponseCode();
            // For example 204 passes and returns "", while 304 or 404 return null.
            if (code < 200 || code >= 300) {
                LogUtil.e(TAG, String.format("%s %s answered %d", method, url, code));
                return null;
            }
            // The input stream is opened only after the status check, because for error statuses
            // getInputStream throws.
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                int n;
                while ((n = in.read(chunk)) != -1) {
                    buf.write(chunk, 0, n);
                }
                // Trimmed, so a body of "ok\n" comes back as "ok".
                return new String(buf.toByteArray(), StandardCharsets.UTF_8).trim();
            }
        } catch (Exception e) {
            LogUtil.e(TAG, String.format("%s %s failed:%s", method, url, e.toString()));
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
