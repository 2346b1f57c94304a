/*
 * Measures round-trip time to a list of hosts at a fixed period and pushes the readings to a
 * callback, as a singleton. start() parses the task parameters through init(), then launches a
 * monitor thread that starts one DetectRtt probe thread per entry in mIpList: entries with a port
 * of two or more characters get a UDP send/receive probe, the rest a native ping. Probes write
 * into ReportData objects in reportDataMap, keyed by list entry, and every mFreq ms the monitor
 * thread reads them in list order and sends the array to the callback. stop() only clears
 * isRunning; all these threads exit at their next loop check, which also fails once monitorThread
 * no longer points at the thread that started them.
 */
package com.fensavio.transceiver.transceivertool.local;

import com.fensavio.transceiver.VmpCallback;
import com.fensavio.transceiver.transceivertool.cpp.NativeManager;
import com.fensavio.transceiver.transceivertool.json.LocalTaskParam;
import com.fensavio.transceiver.transceivertool.util.LogUtil;
import com.fensavio.transceiver.transceivertool.util.NetUtil;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

//only support icmp and udp now
public class NetLatencyMonitor {
    /**
     * Payload for both ping and UDP probes: a zero-filled buffer of the "size" parameter, replaced
     * when a "content" parameter is given.
     */
    private byte[] contentBytes;
    private static final String tag = "ENQSDK";
    private volatile Thread monitorThread;
    /**
     * Period in ms for both the monitor's reports and each probe's loop.
     */
    private int mFreq = 1000;
    /**
     * Entries are "host" or "host:port"; the monitor thread indexes it by position, matching the
     * order of the reported array.
     */
    private List<String> mIpList = new ArrayList<>();
    private boolean hasInit = false;
    private volatile boolean isRunning = false;
    /**
     * Timeout in ms for ping and UDP receive; also part of the staleness window in getRtt.
     */
    private int mTimeout = 300;
    private VmpCallback mCallback;
    /**
     * Written by the probe threads and read by the monitor thread.
     */
    private ConcurrentHashMap<String, ReportData> reportDataMap = new ConcurrentHashMap<>();

    private NetLatencyMonitor() {
    }

    /**
     * The instance is created once, when the holder class is first loaded.
     */
    public static NetLatencyMonitor getInstance() {
        return NetLatencyMonitorInstance.INSTANCE;
    }

    /**
     * Returns 1 if already running or a param is bad, -1 for a null callback, and 0 on success.
     * mFreq, contentBytes and mIpList are already changed before the callback check.
     */
    private int init(LocalTaskParam localParam, VmpCallback callback) {
        if (isRunning) {
            LogUtil.e(tag, "please stop monitor");
            return 1;
        }
        //choose freq
        try {
            // Integer.parseInt(null) throws, so a missing "freq" or "size" ends in the catch below
            // and returns 1.
            int freq = Integer.parseInt(localParam.param.get("freq"));
            int size = Integer.parseInt(localParam.param.get("size"));
            // Example: freq 50 becomes 1000, while freq 200 is kept.
            if (freq < 100) {
                freq = 1000;
            }
            mFreq = freq;

            // Example: size 10 becomes 32, while size 1400 is kept.
            if (size < 16 || size > 1400) {
                size = 32;
            }

            contentBytes = new byte[size];

        } catch (Exception e) {
            LogUtil.e(tag, "invalid param");
            return 1;
        }

        //choose ip
        if (!localParam.param.containsKey("ipList")) {
            LogUtil.e(tag, "invalid param");
            return 1;
        } else {
            //choose content
            if (localParam.param.containsKey("content")) {
                // Text that begins with the 7-character marker and goes on past it is converted
                // from the part after the marker; any other text is used as its default-charset
                // bytes.
                if (localParam.param.get("content").startsWith("*#9527#") &&
                        localParam.param.get("content").length() > "*#9527#".length()) {
                    contentBytes = NetUtil.generateBytesFromString(localParam.param.get("content").substring(7));
                } else {
                    contentBytes = localParam.param.get("content").getBytes();
                }
            }
            String[] ipList = localParam.param.get("ipList").split(";");
            mIpList.clear();
            for (String ip : ipList) {
                if (ip.length() > 7) {
                    mIpList.add(ip);
                }
            }

            if (callback != null) {
                this.mCallback = callback;
            } else {
                LogUtil.e(tag, "callback is null ");
                return -1;
            }
            hasInit = true;
            return 0;
        }
    }

    public int start(LocalTaskParam localParam, VmpCallback callback) {
        int initCode = init(localParam, callback);
        if (initCode != 0) {
            return initCode;
        }
        // A monitor thread still finishing after stop() is replaced: it and its probes end at their
        // next check, as they no longer belong to monitorThread.
        if ((monitorThread == null || !monitorThread.isAlive() || !isRunning)) {
            monitorThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    for (int index = 0; index < mIpList.size(); index++) {
                        String port = "";
                        // Port stays empty when the entry has no ":".
                        String ip = mIpList.get(index).split(":")[0];
                        if (mIpList.get(index).split(":").length > 1) {
                            port = mIpList.get(index).split(":")[1];
                        }
                        // A fresh ReportData with dataTime 0 makes getRtt return -1 until the
                        // probe writes its first reading.
                        reportDataMap.put(mIpList.get(index), new ReportData(ip));
                        new Thread(new DetectRtt(ip, port)).start();
                    }
                    // Sized once, so the report always has one slot per list entry as it stood at
                    // thread start.
                    long[] res = new long[mIpList.size()];
                    while (isRunning && monitorThread == Thread.currentThread()) {
                        try {
                            Thread.sleep(mFreq);
                            for (int index = 0; index < mIpList.size(); index++) {
                                // getRtt already turns stale readings into -1.
                                res[index] = reportDataMap.get(mIpList.get(index)).getRtt();
                            }
                            if (mCallback != null) {
                                // Sent as text such as "[12, -1]", one value in ms per list entry.
                                mCallback.notifySystemInfo(Arrays.toString(res));
                            }
                        } catch (Exception e) {
                            LogUtil.e(tag, "Exception:" + e.toString());
                        }
                    }
                }
            });
            // Set before the thread starts, so its loop condition and the probes it starts see the
            // monitor as running from their first check.
            isRunning = true;
            monitorThread.start();
        }
        return 0;
    }

    /**
     * Threads end asynchronously, after at most one sleep, ping or receive timeout.
     */
    public int stop() {
        isRunning = false;
        return 0;
    }


    private class ReportData {
        private String ip;
        private long dataTime;
        private long rtt;

        public ReportData(String ip) {
            this.ip = ip;
        }

        public void refreshRttInfo(long rtt) {
            // The write time lets getRtt decide whether the reading is still fresh.
            this.dataTime = System.currentTimeMillis();
            this.rtt = rtt;
        }

        public long getRtt() {
            // Readings older than one monitor period and probe timeout count as -1.
            if (this.dataTime + mFreq + mTimeout >= System.currentTimeMillis()) {
                return this.rtt;
            } else {
                return -1;
            }

        }
    }

    private class DetectRtt implements Runnable {
        private String host = "";
        private String port = "";
        private String mapIndex = "";
        private String ip = "";
        // the monitor thread that started this probe
        private final Thread monitor = Thread.currentThread();

        public DetectRtt(String host, String port) {
            this.host = host;
            this.port = port;
            // must match the key used in reportDataMap, which has no ":" when there is no port
            this.mapIndex = this.port.length() > 0 ? String.format("%s:%s", this.host, this.port) : this.host;
        }

        @Override
        public void run() {

            try {
                // Resolved once; a name that fails to resolve ends the probe through the outer
                // catch, leaving its entry at -1.
                this.ip = InetAddress.getByName(host).getHostAddress();
                if (port == null || port.length() <= 1) {
                    while (isRunning && monitor == monitorThread) {
                        long start = System.currentTimeMillis();
                        String rttStr =
                                NativeManager.getInstance().ping(ip,
                                        contentBytes, 1, 50, mTimeout);
                        // A null, empty or "-1.000" result counts as a failed ping.
                        if (rttStr == null || rttStr.length() < 1 || rttStr.compareToIgnoreCase("-1.000") == 0) {
                            reportDataMap.get(mapIndex).refreshRttInfo(-1);
                        } else {
                            try {
                                // Example: "12.345;" becomes "12.345", then "12", stored as 12 ms.
                                rttStr = rttStr.replaceAll(";", "");
                                rttStr = rttStr.split("\\.")[0];
                                reportDataMap.get(mapIndex).refreshRttInfo(Long.parseLong(rttStr));
                            } catch (Exception e) {
                                reportDataMap.get(mapIndex).refreshRttInfo(-1);
                            }

                        }
                        // Sleeps out the rest of the period, so each round starts about every
                        // mFreq ms; a ping of 120 ms with mFreq 1000 sleeps 880 ms.
                        long sleepTime = mFreq - (System.currentTimeMillis() - start);
                        if (sleepTime > 1) {
                            Thread.sleep(sleepTime);
                        }
                    }
                } else {
                    // UDP send/receive probe
                    SocketAddress serverAddress;
                    // A non-numeric port throws here and ends the probe through the outer catch.
                    serverAddress = new InetSocketAddress(ip, Integer.parseInt(port));
                    byte[] receiveBytes = new byte[1024];
                    if (contentBytes.length == 0) {
                        LogUtil.e(tag, "contentBytes generate error");
                    }
                    // Both packets are reused every round; replies longer than 1024 bytes are
                    // truncated.
                    DatagramPacket udpSendData = new DatagramPacket(contentBytes, contentBytes.length);
                    DatagramPacket udpReceiveData = new DatagramPacket(receiveBytes, receiveBytes.length);

                    while (isRunning && monitor == monitorThread) {
                        // A new socket each round, closed in finally, so every round uses a fresh
                        // local port.
                        DatagramSocket udpSocket = new DatagramSocket();
                        udpSocket.setSoTimeout(mTimeout);
                        long start = System.currentTimeMillis();
                        long receive;
                        try {
                            if (!udpSocket.isConnected()) {
                                udpSocket.connect(serverAddress);
                            }
                            udpSocket.send(udpSendData);
                            // Blocks up to mTimeout; a timeout throws, so no reading is written
                            // and the old one ages out to -1.
                            udpSocket.receive(udpReceiveData);
                            receive = System.currentTimeMillis();

                            reportDataMap.get(mapIndex).refreshRttInfo(receive - start);
                        } catch (Exception e) {
                            LogUtil.e(tag, "Exception:" + e.toString());
                            // Set on failure too, so the sleep below still keeps the round to one
                            // period.
                            receive = System.currentTimeMillis();
                        } finally {
                            udpSocket.close();
                        }
                        long sleepTime = mFreq - (receive - start);
                        if (sleepTime > 1) {
                            Thread.sleep(sleepTime);
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception outside the UDP round ends this probe thread.
                LogUtil.e(tag, "Exception:" + e.toString());
            }
        }
    }

    private static class NetLatencyMonitorInstance {
        private static final NetLatencyMonitor INSTANCE = new NetLatencyMonitor();
    }
}
