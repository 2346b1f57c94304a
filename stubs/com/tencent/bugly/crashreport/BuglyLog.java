// Stand-in for the Bugly crash SDK's log (com.tencent.bugly.crashreport.BuglyLog): the lines go to
// logcat and are kept for the crash reports.
package com.tencent.bugly.crashreport;

import android.util.Log;

public class BuglyLog {
    public static void e(String tag, String msg) {
        keep(Log.ERROR, "E", tag, msg);
    }

    public static void w(String tag, String msg) {
        keep(Log.WARN, "W", tag, msg);
    }

    public static void i(String tag, String msg) {
        keep(Log.INFO, "I", tag, msg);
    }

    public static void d(String tag, String msg) {
        keep(Log.DEBUG, "D", tag, msg);
    }

    public static void v(String tag, String msg) {
        keep(Log.VERBOSE, "V", tag, msg);
    }

    private static void keep(int priority, String level, String tag, String msg) {
        Log.println(priority, tag == null ? "BuglyLog" : tag, msg == null ? "null" : msg);
        CrashReport.logs.add(level + "/" + tag + " " + msg);
    }
}
