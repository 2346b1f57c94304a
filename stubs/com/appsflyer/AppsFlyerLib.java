// Stand-in for the AppsFlyer SDK's entry (com.appsflyer.AppsFlyerLib): keeps the conversion listener (ͺ),
// resolves an opening activity's deep link through p with AppsFlyerLib$1, saves under the SDK's preferences
// (access$4400) and hands the attribution to the listener (access$4800).
package com.appsflyer;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class AppsFlyerLib {
    static final String PREFS = "appsflyer-data";

    static AppsFlyerConversionListener ͺ;

    private static final AppsFlyerLib instance = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        ͺ = listener;
        return this;
    }

    /** Resolves the deep link that opened activity, if any. */
    public void sendDeepLinkData(Activity activity) {
        Uri link = activity.getIntent() != null ? activity.getIntent().getData() : null;
        if (link == null) {
            return;
        }
        Map<String, String> attribution = new HashMap<String, String>();
        attribution.put("link", link.toString());
        new p(link).resolve(new AppsFlyerLib$1(this, attribution, new WeakReference<Context>(activity.getApplicationContext())));
    }

    static void access$4800(Map<String, String> attribution) {
        if (ͺ != null) {
            ͺ.onAppOpenAttribution(attribution);
        }
    }

    static void access$4400(Context context, String key, String value) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
