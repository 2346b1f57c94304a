/*
 * Logs through android.util.Log, dropping messages below a static minimum level. It can also
 * append each message, with a timestamp, to a file. checkDebugLogFile turns the file copy on only
 * when the path is an existing file. closeAllLogMode resets the level to INFO and stops the copy.
 * The five level methods all funnel into log.
 */
package com.fensavio.transceiver.transceivertool.util;

import android.util.Log;

import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * SDK logger. Messages below the level are dropped; while a debug log file is set, every message
 * is also appended to it.
 */
public class LogUtil {
    /**
     * Compared with Log's priority constants; with INFO (4), v and d (2 and 3) are dropped.
     */
    private static int level = Log.INFO;
    private static String logFilePath = null;

    public static void setLevel(int l) {
        level = l;
    }

    /**
     * True when the debug switch file exists; the log is then mirrored into it.
     */
    public static boolean checkDebugLogFile(String path) {
        if (path != null && new java.io.File(path).isFile()) {
            logFilePath = path;
            return true;
        }
        return false;
    }

    public static void closeAllLogMode() {
        level = Log.INFO;
        logFilePath = null;
    }

    public static void v(String tag, String msg) {
        log(Log.VERBOSE, tag, msg);
    }

    public static void d(String tag, String msg) {
        log(Log.DEBUG, tag, msg);
    }

    public static void i(String tag, String msg) {
        log(Log.INFO, tag, msg);
    }

    public static void w(String tag, String msg) {
        log(Log.WARN, tag, msg);
    }

    public static void e(String tag, String msg) {
        log(Log.ERROR, tag, msg);
    }

    private static void log(int priority, String tag, String msg) {
        // A null message is dropped even at a passing level.
        if (priority < level || msg == null) {
            return;
        }
        Log.println(priority, tag, msg);
        // Read once into a local so that a concurrent closeAllLogMode cannot null it between the
        // check and the write.
        String path = logFilePath;
        if (path != null) {
            // The class lock keeps lines from different threads from interleaving; the file is
            // reopened in append mode for every message.
            synchronized (LogUtil.class) {
                try (FileWriter writer = new FileWriter(path, true)) {
                    String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
                    writer.write(time + " " + tag + " " + msg + "\n");
                } catch (Exception e) {
                    // Write failures go straight to logcat rather than back through log, which
                    // would try the same file again.
                    Log.e(tag, e.toString());
                }
            }
        }
    }
}
