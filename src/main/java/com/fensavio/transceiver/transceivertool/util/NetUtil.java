/*
 * Network helpers for the probes. They report the active network type and IP families, resolve
 * host names, and time UDP and TCP round trips against a server that echoes what it gets. The
 * probes share ms, which turns nanosecond spans into milliseconds with three decimals. They return
 * string lists that keep whatever was measured before an error ended the run. is5GConnected takes
 * its context from TransceiverManager; the other methods work only from their arguments.
 * generateBytesFromString turns hex text into bytes.
 */
package com.fensavio.transceiver.transceivertool.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.fensavio.transceiver.TransceiverManager;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class NetUtil {
    private static final String TAG = "ENQSDK";
    /**
     * Milliseconds; used by the two older probes as both the TCP connect timeout and the per-read
     * timeout.
     */
    private static final int PROBE_TIMEOUT = 2000;

    /**
     * "wifi", "cellular" or "none".
     */
    public static String getNetworkState(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A missing ConnectivityManager leaves info null, which is reported as "none".
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return "none";
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return "wifi";
            }
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                return "cellular";
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e.toString());
        }
        // Also reached for connected networks of other types, such as Ethernet, and after an
        // exception.
        return "none";
    }

    /**
     * "ipv4", "ipv6" or "ipv4ipv6", from the addresses of the interfaces that are up. Loopback
     * counts only when no other interface has an address.
     */
    public static String getNetworkProtocol() {
        // Loopback flags are kept apart so that they only fill in when no real address is found.
        boolean has4 = false, has6 = false, lo4 = false, lo6 = false;
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!nif.isUp()) {
                    continue;
                }
                for (InetAddress addr : Collections.list(nif.getInetAddresses())) {
                    boolean v6 = addr instanceof Inet6Address;
                    if (addr.isLoopbackAddress()) {
                        lo4 |= !v6;
                        lo6 |= v6;
                    } else if (!addr.isLinkLocalAddress()) {
                        has4 |= !v6;
                        has6 |= v6;
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e.toString());
        }
        if (!has4 && !has6) {
            has4 = lo4;
            has6 = lo6;
        }
        if (has6) {
            return has4 ? "ipv4ipv6" : "ipv6";
        }
        // Also the answer when nothing was found at all, including after an exception.
        return "ipv4";
    }

    /**
     * The host's addresses from the system resolver; empty when it does not resolve.
     */
    public static ArrayList<String> getIPByLocalDns(String host) {
        ArrayList<String> ips = new ArrayList<>();
        try {
            for (InetAddress addr : InetAddress.getAllByName(host)) {
                ips.add(addr.getHostAddress());
            }
        } catch (Exception e) {
            // getAllByName fails before the loop adds anything, so a failed lookup returns an
            // empty list.
            LogUtil.e(TAG, String.format("resolve %s failed:%s", host, e.toString()));
        }
        return ips;
    }

    /**
     * UDP probe: [0] the connect time in ms, then one "sendMs;recvMs" per packet, recvMs being the
     * time until the echo came back or -1 when it did not. Empty when no socket could be made.
     */
    public static ArrayList<String> sendUDPClient(String ip, int port, int count, String content) {
        ArrayList<String> res = new ArrayList<>();
        byte[] data = content.getBytes(StandardCharsets.UTF_8);
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setSoTimeout(PROBE_TIMEOUT);
            long start = System.nanoTime();
            // Connecting a UDP socket sends no packet; it only fixes the peer. This time therefore
            // covers the name lookup and local setup, not a network round trip.
            socket.connect(new InetSocketAddress(InetAddress.getByName(ip), port));
            res.add(ms(System.nanoTime() - start));
            // Payload plus 64 bytes so a somewhat longer echo still fits; Math.max keeps the
            // buffer non-empty when content is "".
            DatagramPacket reply = new DatagramPacket(new byte[Math.max(data.length, 1) + 64], Math.max(data.length, 1) + 64);
            for (int i = 0; i < count; i++) {
                long sendStart = System.nanoTime();
                socket.send(new DatagramPacket(data, data.length));
                long sent = System.nanoTime();
                String recv;
                try {
                    // A timeout after PROBE_TIMEOUT, or any other receive error, is recorded as
                    // "-1" and the loop goes on.
                    socket.receive(reply);
                    recv = ms(System.nanoTime() - sent);
                } catch (Exception e) {
                    recv = "-1";
                }
                // For example, 0.05 ms to send and the echo after 12.3 ms gives "0.050;12.300".
                res.add(ms(sent - sendStart) + ";" + recv);
            }
        } catch (Exception e) {
            // An error before the loop leaves the list empty; a send error mid-loop keeps the
            // entries so far, so the list can hold fewer than count+1 entries.
            LogUtil.e(TAG, "udp probe failed:" + e.toString());
        }
        return res;
    }

    /**
     * TCP probe in the shape of the UDP one; the server is expected to echo what it gets. Empty
     * when the connection fails.
     */
    public static ArrayList<String> sendTCPClient(String ip, int port, int count, String content) {
        ArrayList<String> res = new ArrayList<>();
        byte[] data = content.getBytes(StandardCharsets.UTF_8);
        try (Socket socket = new Socket()) {
            long start = System.nanoTime();
            // A refused connect, or one that takes longer than two seconds, ends the probe with an
            // empty list.
            socket.connect(new InetSocketAddress(InetAddress.getByName(ip), port), PROBE_TIMEOUT);
            res.add(ms(System.nanoTime() - start));
            socket.setSoTimeout(PROBE_TIMEOUT);
            OutputStream out = socket.getOutputStream();
            InputStream in = socket.getInputStream();
            // Exactly the payload's length is read back each round; the bytes are not compared
            // with what was sent.
            byte[] buf = new byte[data.length];
            for (int i = 0; i < count; i++) {
                long sendStart = System.nanoTime();
                out.write(data);
                out.flush();
                long sent = System.nanoTime();
                String recv = "-1";
                try {
                    int got = 0;
                    // TCP can split the echo, so reads repeat until the full length arrives. With
                    // empty content the loop is skipped and got equals 0, so a time is recorded
                    // without reading.
                    while (got < data.length) {
                        int n = in.read(buf, got, data.length - got);
                        // The server closed the stream: recv stays "-1".
                        if (n < 0) {
                            break;
                        }
                        got += n;
                    }
                    if (got == data.length) {
                        recv = ms(System.nanoTime() - sent);
                    }
                } catch (Exception e) {
                    // A read timeout keeps "-1" for this round and the loop goes on.
                    LogUtil.e(TAG, "tcp probe read failed:" + e.toString());
                }
                res.add(ms(sent - sendStart) + ";" + recv);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "tcp probe failed:" + e.toString());
        }
        return res;
    }

    /**
     * UDP round trips: one entry per packet, the time in ms until the echo came back, or "-1" when
     * it did not come within timeoutMs.
     */
    public static ArrayList<String> sendUDPClient(String ip, int port, int count, String content, int timeoutMs) {
        ArrayList<String> res = new ArrayList<>();
        byte[] data = content.getBytes(StandardCharsets.UTF_8);
        try (DatagramSocket socket = new DatagramSocket()) {
            // timeoutMs bounds each receive; a negative value throws here and ends the call with
            // an empty list.
            socket.setSoTimeout(timeoutMs);
            socket.connect(new InetSocketAddress(InetAddress.getByName(ip), port));
            // No Math.max guard: with empty content the reply buffer is 64 bytes.
            DatagramPacket reply = new DatagramPacket(new byte[data.length + 64], data.length + 64);
            for (int i = 0; i < count; i++) {
                long start = System.nanoTime();
                // Each entry times send and receive together, and a send failure also counts as
                // "-1" instead of ending the run as in the older probe.
                try {
                    socket.send(new DatagramPacket(data, data.length));
                    socket.receive(reply);
                    res.add(ms(System.nanoTime() - start));
                } catch (Exception e) {
                    res.add("-1");
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "udp detect failed:" + e.toString());
        }
        return res;
    }

    /**
     * True when the data network is 5G (NR).
     */
    public static boolean is5GConnected() {
        try {
            Context context = TransceiverManager.getInstance().getAppContext();
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getDataNetworkType needs the phone-state permission; without it the
            // SecurityException is caught and the answer is false, as it is for a null context.
            return tm != null && tm.getDataNetworkType() == TelephonyManager.NETWORK_TYPE_NR;
        } catch (Exception e) {
            LogUtil.e(TAG, e.toString());
            return false;
        }
    }

    /**
     * Decodes a hex string ("0a1b..."); text that is not hex is taken as its own bytes.
     */
    public static byte[] generateBytesFromString(String hex) {
        String s = hex.trim();
        // Odd length or any non-hex character falls back to the UTF-8 bytes of the trimmed text:
        // "0a1" gives three bytes. "" matches and gives an empty array.
        if (s.length() % 2 != 0 || !s.matches("[0-9a-fA-F]*")) {
            return s.getBytes(StandardCharsets.UTF_8);
        }
        byte[] out = new byte[s.length() / 2];
        for (int i = 0; i < out.length; i++) {
            // Pairs above 7f wrap in the cast: "0aff" gives {10, -1}.
            out[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }

    private static String ms(long nanos) {
        // For example, 1234567 ns gives "1.235".
        return String.format(Locale.US, "%.3f", nanos / 1e6);
    }
}
