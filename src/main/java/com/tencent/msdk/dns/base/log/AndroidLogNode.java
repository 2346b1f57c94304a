package com.tencent.msdk.dns.base.log;

import android.util.Log;

/**
 * Writes DnsLog lines to logcat, with the stack trace after the message.
 */
public final class AndroidLogNode implements ILogNode {

    @Override
    public void println(int priority, String tag, String msg, Throwable tr) {
        if (tr != null) {
            msg = msg + "\n" + Log.getStackTraceString(tr);
        }
        Log.println(priority, tag, msg);
    }
}
