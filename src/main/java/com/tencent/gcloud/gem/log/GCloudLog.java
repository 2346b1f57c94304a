/*
 * Writes log lines to the native logger at one of five levels. The static initializer sets the
 * native level to debug on first use of the class. Each short method writes one message at a fixed
 * level through log.JniWrapper, which turns native failures into a false result. println adds a
 * bracketed tag and dispatches by level; LOG_LEVEL_NONE and any unknown level write nothing.
 */
package com.tencent.gcloud.gem.log;

public class GCloudLog {
    /**
     * Levels run from 0 to 5 in increasing order; GCloudLogNode maps Android priorities onto these
     * values.
     */
    public static final int LOG_LEVEL_DEBUG    = 0;
    public static final int LOG_LEVEL_INFO     = 1;
    public static final int LOG_LEVEL_WARNING  = 2;
    public static final int LOG_LEVEL_EVENT	   = 3;
    public static final int LOG_LEVEL_ERROR    = 4;
    public static final int LOG_LEVEL_NONE     = 5;

    static {
        // Runs once when the class is initialized; a failed native call here only returns false,
        // so class initialization does not fail.
        JniWrapper.setLogLevel(LOG_LEVEL_DEBUG);
    }

    public static void d(String msg) {
        JniWrapper.logWrite2(LOG_LEVEL_DEBUG, msg);
    }

    public static void i(String msg) {
        JniWrapper.logWrite2(LOG_LEVEL_INFO, msg);
    }

	public static void w(String msg) {
        JniWrapper.logWrite2(LOG_LEVEL_WARNING, msg);
    }

    public static void e(String msg) {
        JniWrapper.logWrite2(LOG_LEVEL_EVENT, msg);
    }

    public static void f(String msg) {
        JniWrapper.logWrite2(LOG_LEVEL_ERROR, msg);
    }

    /**
     * 接口名: println
     * 功能: 打印日志
     *
     * @param priority 日志级别
     * @param tag 标签
     * @param msg 日志内容
     */
    public static void println(int priority, String tag, String msg) {
        // Example: println(LOG_LEVEL_INFO, "net", "ok") writes "[net]ok" at level 1, while
        // priority 5 falls to default and is dropped.
        switch (priority) {
            case LOG_LEVEL_DEBUG: {
                d("["+tag+"]"+msg);
                break;
            }
            case LOG_LEVEL_INFO: {
                i("["+tag+"]"+msg);
                break;
            }
            case LOG_LEVEL_WARNING: {
                w("["+tag+"]"+msg);
                break;
            }
            case LOG_LEVEL_EVENT: {
                e("["+tag+"]"+msg);
                break;
            }
            case LOG_LEVEL_ERROR: {
                f("["+tag+"]"+msg);
                break;
            }
            default:
                break;
        }
    }
}
