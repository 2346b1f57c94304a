/*
 * Replaces GSDK's Android logging with the native GCloudLog sink. Each println normalizes the tag,
 * maps the Android priority onto GCloudLog levels and folds any Throwable's stack trace into the
 * message. Messages of up to 4000 characters go out as one line. Longer ones are cut at newlines
 * and then into chunks of at most 4000 characters, with one GCloudLog.println per chunk.
 */
package com.tencent.gcloud.gem.log;

import android.os.Build;

import com.tencent.gsdk.utils.log.ILogNode;

/**
 * 重写GSDK的log能力，取代正常的android log
 */
public final class GCloudLogNode implements ILogNode {
    /** Log行长度 */
    private static final int MAX_LOG_LENGTH = 4 * 1000;

    /** Log标签长度 */
    private static final int MAX_TAG_LENGTH = 23;

    @Override
    public void println(int priority, String tag, String msg, Throwable tr) {
        log(priority, tag, msg, tr);
    }

    private void log(int priority, String tag, String msg, Throwable tr) {
        tag = getTag(tag);
        priority = getPriority(priority);
        if (msg == null) {
            msg = "";
        }

        if (tr != null) {
            // The stack trace is appended before the length check, so it counts toward the
            // 4000-character limit.
            msg += "\n" + android.util.Log.getStackTraceString(tr);
        }

        if (MAX_LOG_LENGTH >= msg.length()) {
            GCloudLog.println(priority, tag, msg);
            return;
        }

        int length = msg.length();
        // 按行拆分，单行过长时再按最大长度拆分；跳过换行符本身
        for (int offset = 0; offset < length; offset++) {
            int newline = msg.indexOf('\n', offset);
            if (-1 == newline) {
                newline = length;
            }
            // Example: 6000 characters with a newline at 5000 give chunks [0,4000) and
            // [4000,5000). The loop's offset++ then skips the newline, and [5001,6000) becomes one
            // more chunk. An empty line between two newlines produces an empty chunk.
            do {
                int end = Math.min(newline, offset + MAX_LOG_LENGTH);
                String part = msg.substring(offset, end);
                GCloudLog.println(priority, tag, part);
                offset = end;
            } while (offset < newline);
        }
    }

    private int getPriority(int priority) {
        int ret;
        switch (priority) {
            case android.util.Log.VERBOSE:
            case android.util.Log.DEBUG:
                ret = GCloudLog.LOG_LEVEL_DEBUG;
                break;
            case android.util.Log.INFO:
                ret = GCloudLog.LOG_LEVEL_INFO;
                break;
            case android.util.Log.WARN:
                ret = GCloudLog.LOG_LEVEL_WARNING;
                break;
            case android.util.Log.ERROR:
                ret = GCloudLog.LOG_LEVEL_ERROR;
                break;
            default:
            // ASSERT and any unlisted priority map to LOG_LEVEL_NONE, which GCloudLog.println
            // ignores, so such messages are dropped.
            case android.util.Log.ASSERT:
                ret = GCloudLog.LOG_LEVEL_NONE;
                break;
        }

        return ret;
    }


    private String getTag(String tag) {
        if (tag == null) {
            tag = "";
        }

        // Tags longer than 23 characters are cut only on API levels below N (24); newer levels
        // keep the full tag.
        if (MAX_TAG_LENGTH < tag.length() && Build.VERSION_CODES.N > Build.VERSION.SDK_INT) {
            tag = tag.substring(0, MAX_TAG_LENGTH);
        }

        return tag;
    }
}
