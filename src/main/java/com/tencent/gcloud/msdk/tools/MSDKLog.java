/*
 * Sends debug and error messages, tagged with the calling class, method and line, either to native
 * logging once the native library is loaded or to logcat otherwise. It logs only when the
 * MSDK_DEBUG entry in the assets file MSDKConfig.ini is "1".
 */
package com.tencent.gcloud.msdk.tools;

import android.app.Activity;
import android.util.Log;

import com.tencent.gcloud.msdk.api.MSDKPlatform;

import java.io.InputStream;
import java.util.Properties;

/**
 * 描述：日志工具类
 */
public class MSDKLog {
    private static native void d(String tag, String clazz, String method, int line, byte[] msg);
    private static native void e(String tag, String clazz, String method, int line, byte[] msg);

    private static final String LOG_TAG = "MSDK";           // logcat默认过滤Tag
    /**
     * Null means not read yet. It stays null if reading fails, for example with no current
     * activity, so the read is retried on every log call and output stays off until one succeeds.
     */
    private static Boolean isDebug = null;
    private static final int DEBUG = 3;
    private static final int INFO = 4;
    private static final int WARN = 5;
    private static final int ERROR = 6;

    /**
     * 日志是否开启：首次调用时读取MSDKConfig.ini中的MSDK_DEBUG配置
     */
    private static boolean isEnable() {
        if (null == isDebug) {
            try {

                Activity activity = MSDKPlatform.getActivity();
                InputStream inputStream = activity.getApplicationContext().getResources().getAssets().open("MSDKConfig.ini");
                Properties properties = new Properties();
                try {
                    properties.load(inputStream);
                } finally {
                    inputStream.close();
                }
                String property = properties.getProperty("MSDK_DEBUG");
                isDebug = property != null && property.equals("1");
            } catch (Exception ex) {
                Log.e(LOG_TAG, "when read config file, " + ex.getMessage());
            }
        }

        // The identity check works because autoboxing a boolean yields the cached Boolean.TRUE;
        // null also reads as off.
        return isDebug == Boolean.TRUE;
    }

    /**
     * 根据栈深度，返回输出日志所需的类名、方法名、行号信息
     */
    private static LogInfo initStackTraceLogInfo(int depth) {
        LogInfo logInfo = new LogInfo();
        StackTraceElement[] stacks;
        try {
            stacks = Thread.currentThread().getStackTrace();
        } catch (Exception e) {
            return logInfo;
        }

        // An out-of-range depth keeps the "Unknown" and -1 defaults.
        if (stacks == null || depth < 0 || depth >= stacks.length) {
            return logInfo;
        }

        String clsName = stacks[depth].getClassName();

        logInfo.logMethodName = stacks[depth].getMethodName();
        logInfo.logLineNumber = stacks[depth].getLineNumber();
        // 根据类的包名，将包名部分去除，就只留下类名
        int classNameIndex = clsName.lastIndexOf('.');
        if (classNameIndex != -1) {
            // Keeps the simple name plus ".java", so "a.b.Foo$1" becomes "Foo$1.java"; a class
            // without a package keeps "Unknown".
            logInfo.logClassName = clsName.substring(classNameIndex + 1) + ".java";
        }

        return logInfo;
    }

    /**
     * 打印到logcat内
     */
    private static void printLog(String msg, int level) {
        if (!isEnable() || IT.isEmpty(msg)) {
            return;
        }

        // The fixed depth 5 counts from the top of getStackTrace's array, so adding or removing a
        // wrapper between the public d/e calls and here shifts which frame is reported.
        LogInfo logInfo = MSDKLog.initStackTraceLogInfo(5);
        if (NDKHelper.mIsLoadedSO) {
            switch (level) {
                // Only ERROR and DEBUG produce output, and other levels fall through silently. The
                // message is encoded in the platform default charset.
                case ERROR: e(LOG_TAG, logInfo.logClassName, logInfo.logMethodName, logInfo.logLineNumber, msg.getBytes()); break;
                case DEBUG: d(LOG_TAG, logInfo.logClassName, logInfo.logMethodName, logInfo.logLineNumber, msg.getBytes()); break;
            }
        } else {
            switch (level) {
                case ERROR: Log.e(LOG_TAG, logInfo.toString() + msg); break;
                case DEBUG: Log.d(LOG_TAG, logInfo.toString() + msg); break;
            }
        }
    }

    /**
     * DEBUG日志
     */
    public static void d(String msg) {
        printLog(msg, DEBUG);
    }

    /**
     * ERROR日志
     */
    public static void e(String msg) {
        printLog(msg, ERROR);
    }

    private static class LogInfo {
        String logClassName = "Unknown";
        String logMethodName = "Unknown";
        int logLineNumber = -1;

        @Override
        public String toString() {
            // Produces a prefix such as "[ (Foo.java:42) bar] : ".
            return "[ " + "(" + this.logClassName + ":" + this.logLineNumber + ") " + this.logMethodName + "] : ";
        }
    }
}
