// Stand-in for the native GCloud core (libgcloud) behind the GEM and HttpDNS Jni classes: remote
// config values from a settings file (the properties file named by the system property
// "gcloud.config"; `config` can also be set directly), log lines to logcat, report events kept in
// `reports` and printed, engine callbacks, the game activity's lifecycle events and native DNS cache
// clears counted and printed.
package com.tencent.gcloud.core;

import android.app.Activity;
import android.util.Log;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.Function;

public final class GCloudCore {
    public static final Properties config = load();
    /** Each sent report event, oldest first. */
    public static final List<Report> reports = new ArrayList<>();
    /** Each engine callback as "method message", oldest first. */
    public static final List<String> callbacks = new ArrayList<>();
    /** Each lifecycle event as "event ActivityClass", oldest first. */
    public static final List<String> lifecycle = new ArrayList<>();
    public static int dnsCacheClears;
    private static Activity sActivity;

    private static final Map<Long, Report> OPEN = new HashMap<>();
    private static long sNextToken = 1;
    private static int sLogLevel;

    public static final class Report {
        public final int env;
        public final String name;
        /** Values by key; a key id is written as its number. */
        public final Map<String, String> values = new LinkedHashMap<>();

        Report(int env, String name) {
            this.env = env;
            this.name = name;
        }

        @Override
        public String toString() {
            return "env " + env + " " + name + " " + values;
        }
    }

    private static Properties load() {
        Properties properties = new Properties();
        String file = System.getProperty("gcloud.config");
        if (file != null) {
            try (InputStream in = new FileInputStream(file)) {
                properties.load(in);
            } catch (Exception e) {
                System.out.println("GCloud config " + file + " not read: " + e);
            }
        }
        return properties;
    }

    /** The value of key, or def when it is not set or does not parse. */
    static <T> T get(String key, T def, Function<String, T> parse) {
        String value = key == null ? null : config.getProperty(key);
        try {
            return value == null ? def : parse.apply(value.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    static synchronized long createReportEvent(int env, String name) {
        long token = sNextToken++;
        OPEN.put(token, new Report(env, name));
        return token;
    }

    static synchronized void add(long token, String key, Object value) {
        open(token).values.put(key, String.valueOf(value));
    }

    static synchronized void report(long token) {
        Report report = open(token);
        reports.add(report);
        System.out.println("GCloud report " + report);
    }

    static synchronized void destroyReportEvent(long token) {
        open(token);
        OPEN.remove(token);
    }

    private static Report open(long token) {
        Report report = OPEN.get(token);
        if (report == null) {
            throw new IllegalArgumentException("no report event " + token);
        }
        return report;
    }

    static void setLogLevel(int level) {
        sLogLevel = level;
    }

    /** GCloud levels: 0 debug, 1 info, 2 warning, 3 event, 4 error. */
    static void log(int level, String msg) {
        if (level >= sLogLevel) {
            int[] priorities = {Log.DEBUG, Log.INFO, Log.WARN, Log.INFO, Log.ERROR};
            Log.println(level >= 0 && level < priorities.length ? priorities[level] : Log.ERROR, "GCloud", msg);
        }
    }

    static synchronized void callback(String method, String msg) {
        callbacks.add(method + " " + msg);
        System.out.println("GCloud callback " + method + " " + msg);
    }

    static synchronized void clearDnsCache() {
        dnsCacheClears++;
        System.out.println("GCloud dns cache cleared");
    }

    /** An event of the game activity; onCreate hands the activity, the later events are its own. */
    static synchronized void lifecycle(String event, Activity activity) {
        if (activity != null) {
            sActivity = activity;
        }
        String line = event + " " + (sActivity == null ? null : sActivity.getClass().getSimpleName());
        lifecycle.add(line);
        System.out.println("GCloud lifecycle " + line);
    }
}
