/*
 * Passes a test log line to native code, silently ignoring any Throwable.
 */
package com.tencent.gcloud.httpdns.test;

public final class JniWrapper {

    public static void OnTestLog(String log) {
        try {
            Jni.OnTestLog(log);
        } catch (Throwable e) {
        }
    }

}
