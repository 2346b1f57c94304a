package com.tencent.msdk.dns.base.log;

import android.util.Log;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The resolver's logger: each line goes to every added node. Lines below the level (WARN until init
 * turns debug on) are dropped.
 */
public final class DnsLog {
    private static final String TAG = "HTTPDNS";
    private static final List<ILogNode> NODES = new CopyOnWriteArrayList<>();
    private static volatile int sLevel = Log.WARN;

    public static void setLogLevel(int level) {
        sLevel = level;
    }

    /**
     * One node per class: adding a node whose class is already there does nothing.
     */
    public static synchronized void addLogNode(ILogNode node) {
        if (node == null) {
            return;
        }
        for (ILogNode added : NODES) {
            if (added.getClass() == node.getClass()) {
                return;
            }
        }
        NODES.add(node);
    }

    public static void d(String format, Object... args) {
        println(Log.DEBUG, null, format, args);
    }

    public static void w(String format, Object... args) {
        println(Log.WARN, null, format, args);
    }

    public static void w(Throwable tr, String format, Object... args) {
        println(Log.WARN, tr, format, args);
    }

    /**
     * The message is formatted only when there are arguments, so a '%' in a plain message is kept.
     * A node that throws does not stop the others.
     */
    private static void println(int priority, Throwable tr, String format, Object[] args) {
        if (priority < sLevel) {
            return;
        }
        String msg = format;
        if (args != null && args.length > 0) {
            try {
                msg = String.format(Locale.US, format, args);
            } catch (RuntimeException e) {
                msg = format;
            }
        }
        for (ILogNode node : NODES) {
            try {
                node.println(priority, TAG, msg, tr);
            } catch (Throwable ignored) {
            }
        }
    }
}
