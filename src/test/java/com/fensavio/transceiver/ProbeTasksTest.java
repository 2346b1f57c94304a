package com.fensavio.transceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.fensavio.transceiver.transceivertool.constant.ErrorCode;
import com.fensavio.transceiver.transceivertool.util.CosSigUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ProbeTasksTest {
    /**
     * Kept as text because reports carry event_code as a string.
     */
    private static final String INVALID = String.valueOf(ErrorCode.ERROR_PARAM_TASK_INVALID.getKey());

    /**
     * A task whose host resolves to two addresses yields two entries here, as
     * bothFamiliesSplitIntoAV6Task relies on.
     */
    private static Map<String, Map<String, String>> byTask(List<Map<String, String>> reports) {
        Map<String, Map<String, String>> map = new HashMap<>();
        for (Map<String, String> r : reports) {
            map.put(r.get("taskid") + "/" + r.get("server_addr"), r);
        }
        return map;
    }

    /**
     * Binds an ephemeral port and closes the socket on return. The result is a port number with
     * nothing listening, for a connection that fails.
     */
    private static int closedPort() throws Exception {
        try (java.net.ServerSocket s = new java.net.ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    @Test
    public void pingSystemAndNative() throws Exception {
        // Task 1 uses the default method with a duration, task 2 the native method, and task 3 has
        // no host.
        EnqRun.fresh(EnqRun.ALL_ON,
                EnqRun.task(1, "ping", "host", "127.0.0.1", "count", "3", "duration", "5", "v4v6", "v4"),
                EnqRun.task(2, "ping", "host", "127.0.0.1", "count", "3", "method", "native", "v4v6", "v4"),
                EnqRun.task(3, "ping", "count", "3"));
        EnqRun.init();
        Map<String, Map<String, String>> r = byTask(EnqRun.await("ping", 3));

        Map<String, String> system = r.get("1/127.0.0.1");
        assertEquals("0", system.get("event_code"));
        // The default method reports packet counts as floats ("3.0"), while the native one below
        // reports integers ("3"). Each is compared in its own format.
        assertEquals("3.0", system.get("send_pkg"));
        assertEquals("3.0", system.get("rece_pkg"));
        assertEquals("0.0", system.get("pkg_loss_rate"));
        assertEquals("64", system.get("ttl"));
        assertTrue(Float.parseFloat(system.get("avg_rtt")) >= 0f);
        Map<String, String> nat = r.get("2/127.0.0.1");
        assertEquals("0", nat.get("event_code"));
        assertEquals("3", nat.get("send_pkg"));
        assertEquals("3", nat.get("rece_pkg"));
        assertEquals("0.0", nat.get("pkg_loss_rate"));
        assertEquals(INVALID, r.get("3/").get("event_code"));
    }

    @Test
    public void boceOverUdpAndTcp() throws Exception {
        // The ports of the local UDP and TCP targets are read first so they can go into the task
        // parameters.
        String udp = String.valueOf(EnqRun.targets().udpPort());
        String tcp = String.valueOf(EnqRun.targets().tcpPort());
        // Task 3's port 0 is rejected as invalid.
        EnqRun.fresh(EnqRun.ALL_ON,
                EnqRun.task(1, "boce", "method", "UDP", "host", "127.0.0.1", "port", udp, "count", "4"),
                EnqRun.task(2, "boce", "method", "TCP", "host", "127.0.0.1", "port", tcp, "content", "hello"),
                EnqRun.task(3, "boce", "method", "TCP", "host", "127.0.0.1", "port", "0"));
        EnqRun.init();
        Map<String, Map<String, String>> r = byTask(EnqRun.await("boce", 3));

        assertEquals("0", r.get("1/127.0.0.1").get("event_code"));
        assertEquals("4", r.get("1/127.0.0.1").get("send_pkg"));
        assertEquals("4", r.get("1/127.0.0.1").get("rece_pkg"));
        assertEquals("UDP", r.get("1/127.0.0.1").get("protocol"));
        assertEquals("3", r.get("2/127.0.0.1").get("rece_pkg"));
        // A filled connect_time shows the TCP connection was set up.
        assertFalse(r.get("2/127.0.0.1").get("connect_time").isEmpty());
        assertEquals(INVALID, r.get("3/").get("event_code"));
    }

    @Test
    public void httpBoceGetAndPostWithARange() throws Exception {
        // This is the expected MD5 of bytes 10 through 109 of EnqRun.CONTENT. copyOfRange's end
        // index is exclusive, so 110 covers the inclusive rangeEnd 109, which is 100 bytes.
        String md5 = CosSigUtil.md5(Arrays.copyOfRange(EnqRun.CONTENT, 10, 110));
        String url = EnqRun.targets().httpUrl();
        // Tasks 1 and 2 fetch the same range by GET and by POST. Task 3 has rangeEnd 9 below
        // rangeStart 10. Task 4 targets a port with no listener.
        EnqRun.fresh(EnqRun.ALL_ON,
                EnqRun.task(1, "httpboce", "method", "get", "md5", md5, "url", url, "rangeStart", "10", "rangeEnd", "109",
                        "headInfo", "{\"X-Probe\":\"1\"}"),
                EnqRun.task(2, "httpboce", "method", "post", "md5", md5, "url", url, "rangeStart", "10", "rangeEnd", "109",
                        "headInfo", "{}", "extraInfo", "a=b"),
                EnqRun.task(3, "httpboce", "method", "get", "md5", md5, "url", url, "rangeStart", "10", "rangeEnd", "9",
                        "headInfo", "{}"),
                EnqRun.task(4, "httpboce", "method", "post", "md5", md5, "url", "http://127.0.0.1:" + closedPort() + "/",
                        "rangeStart", "10", "rangeEnd", "109", "headInfo", "{}"));
        EnqRun.init();
        Map<String, Map<String, String>> r = byTask(EnqRun.await("httpboce", 4));

        // HTTP 206 Partial Content shows the range was requested and honored. file_range echoes
        // the inclusive bounds as "10-109".
        assertEquals("206", r.get("1/127.0.0.1").get("dst_httpcode"));
        assertEquals(md5, r.get("1/127.0.0.1").get("dst_md5"));
        assertEquals("10-109", r.get("1/127.0.0.1").get("file_range"));
        assertEquals("206", r.get("2/127.0.0.1").get("dst_httpcode"));
        assertEquals(md5, r.get("2/127.0.0.1").get("dst_md5"));
        assertEquals(INVALID, r.get("3/").get("event_code"));
        // A refused connection yields no HTTP response, which is reported as ERROR_HTTP_RESP_NULL
        // rather than as invalid.
        assertEquals(String.valueOf(ErrorCode.ERROR_HTTP_RESP_NULL.getKey()), r.get("4/").get("event_code"));
    }

    @Test
    public void httpBoceRangeUnderALocaleWithOtherDigits() throws Exception {
        String md5 = CosSigUtil.md5(Arrays.copyOfRange(EnqRun.CONTENT, 10, 110));
        EnqRun.fresh(EnqRun.ALL_ON, EnqRun.task(1, "httpboce", "method", "get", "md5", md5,
                "url", EnqRun.targets().httpUrl(), "rangeStart", "10", "rangeEnd", "109", "headInfo", "{}"));
        Locale locale = Locale.getDefault();
        // The Persian (Iran) locale formats numbers with non-ASCII digits. A range built with
        // locale-sensitive formatting would then be malformed, and the 206 and MD5 checks would
        // fail.
        Locale.setDefault(Locale.forLanguageTag("fa-IR"));
        try {
            EnqRun.init();
            Map<String, String> r = EnqRun.await("httpboce", 1).get(0);
            assertEquals("206", r.get("dst_httpcode"));
            assertEquals(md5, r.get("dst_md5"));
        } finally {
            // Restores the locale even on failure, so later tests in the same JVM are unaffected.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void tracertSystemAndNative() throws Exception {
        // Tasks 1 and 2 differ only in method. Task 3 has no host.
        EnqRun.fresh(EnqRun.ALL_ON,
                EnqRun.task(1, "tracert", "host", "127.0.0.1", "method", "1", "count", "2", "v4v6", "v4"),
                EnqRun.task(2, "tracert", "host", "127.0.0.1", "method", "6", "count", "2", "v4v6", "v4"),
                EnqRun.task(3, "tracert", "method", "1"));
        EnqRun.init();
        Map<String, Map<String, String>> r = byTask(EnqRun.await("tracert", 3));

        assertTrue(r.get("1/127.0.0.1").get("trace_info"), r.get("1/127.0.0.1").get("trace_info").matches("1 127\\.0\\.0\\.1 [0-9.]+ [0-9.]+;"));
        assertTrue(r.get("2/127.0.0.1").get("trace_info"), r.get("2/127.0.0.1").get("trace_info").matches("1 127\\.0\\.0\\.1 [0-9.]+ [0-9.]+;"));
        assertEquals(INVALID, r.get("3/").get("event_code"));
    }

    @Test
    public void signalReachesTheRegisteredCallback() throws Exception {
        EnqRun.fresh(EnqRun.ALL_ON, EnqRun.task(1, "signal", "signal", "reload"));
        // A one-element array lets the lambda, which may capture only effectively final locals,
        // hand its input back to the test.
        String[] got = new String[1];
        TransceiverManager.getInstance().registerCallback(info -> {
            got[0] = info;
            // This return value should come back in the report as signal_result.
            return 5;
        });
        EnqRun.init();
        Map<String, String> r = EnqRun.await("signal", 1).get(0);

        // The signal value reaches the game wrapped as JSON under the signalpipe key.
        assertEquals("{\"signalpipe\":\"reload\"}", got[0]);
        assertEquals("5", r.get("signal_result"));
        assertEquals("0", r.get("event_code"));
    }

    @Test
    public void bothFamiliesSplitIntoAV6Task() throws Exception {
        // With no v4v6 given and the host localhost, the task is split into an IPv4 and an IPv6
        // task, so two reports are awaited.
        EnqRun.fresh(EnqRun.ALL_ON, EnqRun.task(1, "ping", "host", "localhost", "count", "1", "duration", "2"));
        EnqRun.init();
        Map<String, Map<String, String>> r = byTask(EnqRun.await("ping", 2));
        EnqRun.awaitIdle();

        assertEquals("4", r.get("1/127.0.0.1").get("client_iptype"));
        Map<String, String> v6 = r.get("1/0:0:0:0:0:0:0:1");
        assertEquals("6", v6.get("client_iptype"));
        // The IPv6 half succeeds only when netprottype contains 6. Otherwise it reports
        // ERROR_NETSTACK_UNSUPPORT, so the expectation follows the runtime environment.
        String expected = TransceiverManager.getInstance().netprottype.contains("6")
                ? "0" : String.valueOf(ErrorCode.ERROR_NETSTACK_UNSUPPORT.getKey());
        assertEquals(expected, v6.get("event_code"));
        // The two halves get separate event_ids.
        assertNotEquals(r.get("1/127.0.0.1").get("event_id"), v6.get("event_id"));
    }
}
