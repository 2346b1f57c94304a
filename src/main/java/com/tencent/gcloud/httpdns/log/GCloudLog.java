/*
 * Writes log text through this package's JniWrapper at one of five levels. Initialising the class
 * first sets the level to debug. Each one-letter method writes at a fixed level, and println
 * prefixes the tag in brackets and routes by level to those methods.
 */
package com.tencent.gcloud.httpdns.log;

@SuppressWarnings("WeakerAccess")
public class GCloudLog {
    public static final int LOG_LEVEL_DEBUG = 0;
    public static final int LOG_LEVEL_INFO = 1;
    public static final int LOG_LEVEL_WARNING = 2;
    public static final int LOG_LEVEL_EVENT = 3;
    public static final int LOG_LEVEL_ERROR = 4;
    public static final int LOG_LEVEL_NONE = 5;

    static {
        // Runs once at class initialisation; the LOG_LEVEL constants are compile-time constants,
        // so reading them alone does not trigger it.
        JniWrapper.setLogLevel(LOG_LEVEL_DEBUG);
    }

    public static void d(String log) {
        JniWrapper.logWrite2(LOG_LEVEL_DEBUG, log);
    }

    public static void i(String log) {
        JniWrapper.logWrite2(LOG_LEVEL_INFO, log);
    }

    public static void w(String log) {
        JniWrapper.logWrite2(LOG_LEVEL_WARNING, log);
    }

    /**
     * Writes at LOG_LEVEL_EVENT (3); LOG_LEVEL_ERROR (4) is written by f.
     */
    public static void e(String log) {
        JniWrapper.logWrite2(LOG_LEVEL_EVENT, log);
    }

    public static void f(String log) {
        JniWrapper.logWrite2(LOG_LEVEL_ERROR, log);
    }

    /**
     * LOG_LEVEL_NONE and unknown priorities write nothing; e.g. priority 2, tag "dns", message "x"
     * writes "[dns]x" at the warning level.
     */
    public static void println(int priority, String tag, String message) {
        switch (priority) {
            case LOG_LEVEL_DEBUG: {
                d("[" + tag + "]" + message);
                break;
            }
            case LOG_LEVEL_INFO: {
                i("[" + tag + "]" + message);
                break;
            }
            case LOG_LEVEL_WARNING: {
                w("[" + tag + "]" + message);
                break;
            }
            case LOG_LEVEL_EVENT: {
                e("[" + tag + "]" + message);
                break;
            }
            case LOG_LEVEL_ERROR: {
                f("[" + tag + "]" + message);
                break;
            }
            default: {
                break;
            }
        }
    }
}
