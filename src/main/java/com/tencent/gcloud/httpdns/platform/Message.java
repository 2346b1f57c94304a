/*
 * Immutable message carrying a callback method name, its text content and a flag asking for
 * delivery on an engine-specific thread; the two-argument constructor sets the flag to false.
 */
package com.tencent.gcloud.httpdns.platform;

import android.text.TextUtils;

public final class Message {
    public final String methodName;
    public final String content;
    public final boolean runOnPlatformSpecificThread;

    public Message(String methodName, String content) {
        this(methodName, content, false);
    }

    public Message(String methodName, String content, boolean runOnPlatformSpecificThread) {
        // TextUtils.isEmpty rejects both null and "", so both fields are always non-empty after
        // construction.
        if (TextUtils.isEmpty(methodName)) {
            throw new IllegalArgumentException("methodName can not be empty");
        }
        if (TextUtils.isEmpty(content)) {
            throw new IllegalArgumentException("content can not be empty");
        }

        this.methodName = methodName;
        this.content = content;
        this.runOnPlatformSpecificThread = runOnPlatformSpecificThread;
    }
}
