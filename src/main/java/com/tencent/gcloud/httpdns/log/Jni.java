/*
 * Native hooks that set a log level and write messages at a level.
 */
package com.tencent.gcloud.httpdns.log;

public final class Jni {
    public native static void setLogLevel(int level);
    public native static void logWrite2(int level, String msg);
}
