package com.tencent.gcloud.httpdns.networkchange;

import android.app.Activity;
import android.content.Context;

import com.tencent.gcloud.httpdns.platform.Platform;
import com.tencent.msdk.dns.base.log.DnsLog;

/**
 * Finds the application Context without being handed one: the process's application, else the
 * engine's Activity. Returns null when neither is there.
 */
final class ContextHelper {

    static Context getApplicationContext() {
        try {
            Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            if (app != null) {
                return (Context) app;
            }
        } catch (Throwable e) {
            DnsLog.w(e, "Get current application failed");
        }
        try {
            Activity activity = Platform.get().getActivity();
            return activity == null ? null : activity.getApplicationContext();
        } catch (Throwable e) {
            DnsLog.w(e, "Get Activity failed");
        }
        return null;
    }
}
