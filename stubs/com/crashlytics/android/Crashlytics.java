// Stand-in for Crashlytics on Fabric (com.crashlytics.android.Crashlytics): keeps the user id, the
// key values and the log lines for the crash reports; calls before Fabric.with are dropped.
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Crashlytics extends Kit {
    private static final String TAG = "CrashlyticsCore";

    private volatile String userIdentifier;
    private final Map<String, String> values = Collections.synchronizedMap(new LinkedHashMap<String, String>());
    private final List<String> logs = Collections.synchronizedList(new ArrayList<String>());

    public Crashlytics() {
    }

    /** The kit that Fabric started, or null. */
    public static Crashlytics getInstance() {
        return Fabric.getKit(Crashlytics.class);
    }

    private static Crashlytics started(String call) {
        Crashlytics crashlytics = getInstance();
        if (crashlytics == null) {
            Log.e(TAG, "Crashlytics must be initialized by calling Fabric.with(Context) prior to calling Crashlytics." + call);
        }
        return crashlytics;
    }

    @Override
    public String getVersion() {
        return "2.10.1";
    }

    public static void log(String msg) {
        Crashlytics crashlytics = started("log");
        if (crashlytics != null) {
            // The line is only held in this list and never sent, unlike Crashlytics, which writes
            // it to a log file that goes out with the next crash report.
            crashlytics.logs.add(msg);
        }
    }

    public static void log(int priority, String tag, String msg) {
        Crashlytics crashlytics = started("log");
        if (crashlytics != null) {
            Log.println(priority, tag, msg);
            crashlytics.logs.add(priority + "/" + tag + " " + msg);
        }
    }

    public static void setString(String key, String value) {
        Crashlytics crashlytics = started("setString");
        if (crashlytics != null) {
            crashlytics.values.put(key, value == null ? "" : value);
        }
    }

    public static void setUserIdentifier(String identifier) {
        Crashlytics crashlytics = started("setUserIdentifier");
        if (crashlytics != null) {
            crashlytics.userIdentifier = identifier;
        }
    }

    public String getUserIdentifier() {
        return userIdentifier;
    }

    public Map<String, String> getValues() {
        return new LinkedHashMap<String, String>(values);
    }

    public List<String> getLogs() {
        return new ArrayList<String>(logs);
    }
}
