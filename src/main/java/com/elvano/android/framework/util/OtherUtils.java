/*
 * Finds a user-agent string by falling back in turn. It tries the WebView default first, where any
 * exception counts as none, then the http.agent system property, then a string built from the
 * Android release and device model. An empty result at one step moves on to the next.
 */
package com.elvano.android.framework.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebSettings;

/**
 * Device helpers of the SDK.
 */
public class OtherUtils {

    /**
     * The web user agent of the device; never null.
     */
    public static String getUserAgent(Context context) {
        String agent = null;
        try {
            agent = WebSettings.getDefaultUserAgent(context);
        } catch (Exception e) {
            agent = null;
        }
        if (TextUtils.isEmpty(agent)) {
            agent = System.getProperty("http.agent");
        }
        if (TextUtils.isEmpty(agent)) {
            agent = "Mozilla/5.0 (Linux; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
        }
        return agent;
    }
}
