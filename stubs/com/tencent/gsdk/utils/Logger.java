// Stand-in for GSDK's logger (com.tencent.gsdk.utils.Logger): each line goes to the added log nodes
// (one per class) at DEBUG with tag "GSDK", and to the log observer.
package com.tencent.gsdk.utils;

import android.util.Log;

import com.tencent.gsdk.utils.log.ILogNode;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Logger {
    public interface ILogObserver {
        void onLog(String msg);
    }

    private static final List<ILogNode> NODES = new CopyOnWriteArrayList<>();
    private static volatile ILogObserver sObserver;

    public static synchronized void addLogNode(ILogNode node) {
        for (ILogNode added : NODES) {
            if (added.getClass() == node.getClass()) {
                return;
            }
        }
        NODES.add(node);
    }

    public static void setObserver(ILogObserver observer) {
        sObserver = observer;
    }

    public static void d(String msg) {
        d(msg, null);
    }

    public static void d(String msg, Throwable tr) {
        for (ILogNode node : NODES) {
            node.println(Log.DEBUG, "GSDK", msg, tr);
        }
        ILogObserver observer = sObserver;
        if (observer != null) {
            observer.onLog(msg);
        }
    }
}
