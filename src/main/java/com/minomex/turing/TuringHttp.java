/*
 * Sends a raw POST body with headers chosen by the caller and returns the response as UTF-8 text.
 * Any failure is logged and then rethrown.
 */
package com.minomex.turing;

import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;

public class TuringHttp {
    /**
     * Used for both the connect timeout and the read timeout: 10 seconds each.
     */
    private static final int TIMEOUT_MS = 10000;

    /**
     * POSTs body to url with the headers of headersJson ({"name":"value"}) and returns the response
     * body. A status other than 2xx throws.
     */
    public static String httpPost(String url, byte[] body, String headersJson, String extraJson) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            // A null or empty header string sends no custom headers; malformed JSON throws, and
            // the error is logged and rethrown.
            if (headersJson != null && !headersJson.isEmpty()) {
                JSONObject headers = new JSONObject(headersJson);
                Iterator<String> names = headers.keys();
                while (names.hasNext()) {
                    String name = names.next();
                    conn.setRequestProperty(name, headers.getString(name));
                }
            }
            // Fixed-length mode sends a Content-Length of body.length, so the write below must be
            // exactly that many bytes.
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();

            int code = conn.getResponseCode();
            // Any 2xx status passes: 201 is read normally, while 404 or 500 throws.
            if (code < 200 || code >= 300) {
                throw new Exception("http " + code + " from " + url);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                result.write(buf, 0, n);
            }
            in.close();
            return result.toString("UTF-8");
        } catch (Exception e) {
            Log.w("TuringSDK", "httpPost failed : " + e);
            // Rethrown after logging, so the caller still gets the original exception.
            throw e;
        } finally {
            // Runs on success and on failure alike.
            conn.disconnect();
        }
    }
}
