/*
 * Adapts the resolver's Android-style log calls to GCloudLog. Each call maps the Android priority
 * to a GCloudLog level and trims the tag on older systems. It also turns a null message into an
 * empty one and appends any throwable's stack trace, then writes the text whole or in pieces.
 */
package com.tencent.gcloud.httpdns.log;

import android.os.Build;
import android.util.Log;

import com.tencent.msdk.dns.base.log.ILogNode;

/**
 * DNS Android 日志类
 * 日志输出到 native logger，超过 4000 字符的日志会被分段输出
 */
@SuppressWarnings("unused")
public final class GCloudLogNode implements ILogNode {
    @SuppressWarnings("WeakerAccess")
    private static final int MAX_TAG_LENGTH = 23;
    @SuppressWarnings("WeakerAccess")
    private static final int MAX_LOG_LENGTH = 4000;

    public GCloudLogNode() {
    }

    @Override
    public void println(int priority, String tag, String msg, Throwable tr) {
        log(priority, tag, msg, tr);
    }

    private void log(int priority, String tag, String msg, Throwable tr) {
        String finalTag = getTag(tag);
        int finalPrio = getPriority(priority);
        if (msg == null) {
            msg = "";
        }
        if (tr != null) {
            msg += "\n" + Log.getStackTraceString(tr);
        }

        if (MAX_LOG_LENGTH >= msg.length()) {
            GCloudLog.println(finalPrio, finalTag, msg);
            return;
        }

        int length = msg.length();
        // Each outer pass covers one line: it finds the next newline or the end, writes pieces of
        // at most 4000 characters up to it, and ++start then skips the newline itself. E.g. 5000
        // characters with a newline at 4500 give [0,4000), [4000,4500) and [4501,5000); two
        // newlines in a row give one empty piece.
        for (int start = 0; start < length; ++start) {
            // force log line(without newline in msg)
            int newline = msg.indexOf('\n', start);
            newline = newline != -1 ? newline : length;
            do {
                int end = Math.min(newline, start + MAX_LOG_LENGTH);
                final String part = msg.substring(start, end);
                GCloudLog.println(finalPrio, finalTag, part);
                start = end;
            } while (start < newline);
        }
    }

    /**
     * VERBOSE and DEBUG both become debug; ASSERT and any unknown value become LOG_LEVEL_NONE,
     * which GCloudLog.println drops.
     */
    private int getPriority(int priority) {
        int level;
        switch(priority) {
            case android.util.Log.VERBOSE:
            case android.util.Log.DEBUG:
                level = GCloudLog.LOG_LEVEL_DEBUG;
                break;
            case android.util.Log.INFO:
                level = GCloudLog.LOG_LEVEL_INFO;
                break;
            case android.util.Log.WARN:
                level = GCloudLog.LOG_LEVEL_WARNING;
                break;
            case android.util.Log.ERROR:
                level = GCloudLog.LOG_LEVEL_ERROR;
                break;
            default:
                level = GCloudLog.LOG_LEVEL_NONE;
                break;
        }
        return level;
    }

    private String getTag(String tag) {
        tag = tag == null ? "" : tag;

        // Android 7 不再限制 tag 必须小于 23 字节
        return MAX_TAG_LENGTH < tag.length() && Build.VERSION_CODES.N > Build.VERSION.SDK_INT ? tag.substring(0, MAX_TAG_LENGTH): tag;
    }
}
