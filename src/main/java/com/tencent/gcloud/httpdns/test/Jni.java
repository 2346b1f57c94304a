package com.tencent.gcloud.httpdns.test;

/**
 * Native engine callback for test log lines. Use JniWrapper, which swallows any Throwable.
 */
public final class Jni {
    public native static void OnTestLog(String log);
}
