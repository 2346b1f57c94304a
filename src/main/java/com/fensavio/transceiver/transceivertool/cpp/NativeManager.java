/*
 * Wraps a native library that runs ping, multi-socket ping, loss ping, traceroute and continuous
 * ping. A static initializer loads the library once, when the class is first used, and records in
 * transceiverLibAvailable whether either library loaded. Every public method checks that flag
 * first and returns an empty string, false or nothing when it is off. Each probe method picks IPV4
 * or IPV6 from the address text, calls the matching private native method and returns its string
 * unchanged. addPing starts a continuous ping that reports through a NativeCallback, and
 * removePing stops it by ip string.
 */
package com.fensavio.transceiver.transceivertool.cpp;

import com.fensavio.transceiver.transceivertool.util.LogUtil;

public class NativeManager {
    // JAVA与C++互调的动态库开关，true：可用；false：不可用
    private static boolean transceiverLibAvailable = false;
    private static NativeManager instance = null;

    //加载JAVA底层C++动态库，优先transceiver，失败时尝试gcloudcore
    static {
        // The second library is tried only if the first throws UnsatisfiedLinkError. If both fail,
        // the flag stays false and the public methods never reach the native methods.
        try {
            System.loadLibrary("transceiver");
            transceiverLibAvailable = true;
            LogUtil.i("ENQSDK", "load transceiver so success");
        } catch (UnsatisfiedLinkError ule) {
            LogUtil.d("ENQSDK", "load transceiver so failed, try to load gcloudcore");
            try {
                System.loadLibrary("gcloudcore");
                transceiverLibAvailable = true;
                LogUtil.i("ENQSDK", "load gcloudcore so success");
            } catch (UnsatisfiedLinkError ule1) {
                LogUtil.e("ENQSDK", String.format("load gcloudcore so failed:%s", ule1.toString()));
                transceiverLibAvailable = false;
            }
        }
    }

    /**
     * Creates the single instance on the first call. The instance holds no state of its own, since
     * the library flag is static.
     */
    public static NativeManager getInstance() {
        if (instance == null) {
            instance = new NativeManager();
        }
        return instance;
    }

    private NativeManager() {
    }

    //IP协议版本常量
    public static final int IPV4 = 0;
    public static final int IPV6 = 1;

    public String ping(String ip, byte[] data, int sendCount, int sendInterval, int recvTimeout) {
        // Delegates to the full overload with fd set to -1.
        return ping(ip, data, sendCount, sendInterval, recvTimeout, -1);
    }

    // 执行ping操作
    public String ping(String ip, byte[] data, int sendCount, int sendInterval, int recvTimeout, int fd) {
        String ret = "";
        if (!transceiverLibAvailable) {
            LogUtil.i("ENQSDK", "transceiverLib not available");
            return ret;
        }

        // Any Throwable is logged and "" is returned. This includes a null ip or a missing
        // native symbol.
        try {
            int iType = IPV4;
            if (!ip.contains(".")) {
                iType = IPV6;
            }

            ret = runPing(iType, ip, data, sendCount, sendInterval, recvTimeout, fd);
        } catch (Throwable e) {
            LogUtil.e("ENQSDK", String.format("ping exception:%s", e.toString()));
        }

        return ret;
    }

    // 多socket执行ping操作
    public String multiSocketPing(String ip, byte[] data, int socketCount, int sendCount, int recvTimeout) {
        // Follows the same flow as ping: it returns an empty string when the library is off or
        // when anything is thrown.
        String ret = "";
        if (!transceiverLibAvailable) {
            LogUtil.i("ENQSDK", "transceiverLib not available");
            return ret;
        }

        try {
            int iType = IPV4;
            if (!ip.contains(".")) {
                iType = IPV6;
            }

            ret = runMultiSocketPing(iType, ip, data, socketCount, sendCount, recvTimeout);
        } catch (Throwable e) {
            LogUtil.e("ENQSDK", String.format("multiSocketPing exception:%s", e.toString()));
        }

        return ret;
    }

    // 丢包测试ping操作
    public String lossPing(String ip, byte[] data, int sendInterval, int sendCount, int recvTimeout) {
        String ret = "";
        if (!transceiverLibAvailable) {
            LogUtil.i("ENQSDK", "transceiverLib not available");
            return ret;
        }

        try {
            int iType = IPV4;
            if (!ip.contains(".")) {
                iType = IPV6;
            }

            ret = runLossPing(iType, ip, data, sendInterval, sendCount, recvTimeout);
        } catch (Throwable e) {
            LogUtil.e("ENQSDK", String.format("lossPing exception:%s", e.toString()));
        }

        return ret;
    }

    // 执行traceroute操作
    public String tracert(String ip, byte[] data, int sendCount, int sendInterval, int recvTimeout, int maxTTL) {
        String ret = "";
        if (!transceiverLibAvailable) {
            LogUtil.i("ENQSDK", "transceiverLib not available");
            return ret;
        }

        try {
            int iType = IPV4;
            if (!ip.contains(".")) {
                iType = IPV6;
            }

            ret = runTracert(iType, ip, data, sendCount, sendInterval, recvTimeout, maxTTL);
        } catch (Throwable e) {
            LogUtil.e("ENQSDK", String.format("tracert exception:%s", e.toString()));
        }

        return ret;
    }

    // 发起连续ping
    public boolean addPing(String ip, byte[] data, int sendInterval, int recvTimeout, NativeCallback callback) {
        // Returns false when the library is off or when the native call throws an Exception.
        boolean ret = false;
        if (!transceiverLibAvailable) {
            LogUtil.i("ENQSDK", "transceiverLib not available");
            return ret;
        }

        // Only Exception is caught here, and without logging. An Error from the native call, such
        // as UnsatisfiedLinkError, reaches the caller, whereas the other probe methods catch
        // Throwable.
        try {
            int iType = IPV4;
            if (!ip.contains(".")) {
                iType = IPV6;
            }
            ret = runContinuePing(iType, ip, data, sendInterval, recvTimeout, callback);
        } catch (Exception e) {
        }
        return ret;
    }

    // 停止连续ping
    public void removePing(String ip) {
        if (!transceiverLibAvailable) {
            LogUtil.i("ENQSDK", "transceiverLib not available");
            return;
        }

        // There is no try block here, so anything the native call throws goes to the caller. The
        // ip is passed as given, with no IPV4/IPV6 detection.
        stopContinuePing(ip);
    }

    private native int createICMPSock(int type);
    private native boolean closeICMPSock(int fd);

    // native接口
    private native String runMultiSocketPing(int iType, String ip, byte[] data, int socketCount, int sendCount, int recvTimeout);
    private native String runPing(int iType, String ip, byte[] data, int sendCount, int sendInterval, int recvTimeout, int fd);
    private native boolean runContinuePing(int iType, String ip, byte[] data, int sendInterval, int recvTimeout, NativeCallback callback);
    private native void stopContinuePing(String ip);
    private native String runLossPing(int iType, String ip, byte[] data, int sendInterval, int sendCount, int recvTimeout);
    private native String runTracert(int iType, String ip, byte[] data, int sendCount, int sendInterval, int recvTimeout, int maxTTL);
}
