// Stand-in for the diagnostics SDK's native ping engine (libtransceiver) behind NativeManager: a
// Robolectric shadow that times ICMP echoes with InetAddress.isReachable and traces with TTL-limited
// echoes, answering in the engine's string formats.
package com.fensavio.transceiver.transceivertool.cpp;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.net.InetAddress;
import java.util.Locale;

@Implements(value = NativeManager.class, isInAndroidSdk = false)
public class ShadowNativeManager {

    /** One "rtt;" field per echo, in ms with three decimals, "-1.000;" when none came back. */
    @Implementation
    protected String runPing(int iType, String ip, byte[] data, int sendCount, int sendInterval, int recvTimeout, int fd)
            throws Exception {
        InetAddress target = InetAddress.getByName(ip);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < sendCount; i++) {
            if (i > 0) {
                Thread.sleep(sendInterval);
            }
            sb.append(echo(target, 0, recvTimeout)).append(';');
        }
        return sb.toString();
    }

    /** Per hop "ttl ip delays;" or "ttl *** *;" for a silent hop; stops at the target. */
    @Implementation
    protected String runTracert(int iType, String ip, byte[] data, int sendCount, int sendInterval, int recvTimeout, int maxTTL)
            throws Exception {
        InetAddress target = InetAddress.getByName(ip);
        StringBuilder sb = new StringBuilder();
        for (int ttl = 1; ttl <= maxTTL; ttl++) {
            if (target.isReachable(null, ttl, recvTimeout)) {
                StringBuilder delays = new StringBuilder();
                for (int i = 0; i < sendCount; i++) {
                    delays.append(i > 0 ? " " : "").append(echo(target, ttl, recvTimeout));
                }
                sb.append(String.format(Locale.US, "%d %s %s;", ttl, target.getHostAddress(), delays));
                break;
            }
            sb.append(String.format(Locale.US, "%d *** *;", ttl));
        }
        return sb.toString();
    }

    private static String echo(InetAddress target, int ttl, int timeout) throws Exception {
        long start = System.nanoTime();
        boolean reached = target.isReachable(null, ttl, timeout);
        return reached ? String.format(Locale.US, "%.3f", (System.nanoTime() - start) / 1e6) : "-1.000";
    }
}
