/*
 * Tests HttpDnsService against a loopback HttpDnsServer that answers from its records map and logs
 * each queried name in queries, so tests can count how many lookups bypassed the cache. Answers
 * take the form "v4;v6", with "0" for a missing family and "0;0" for no address. The shared
 * GCloudCore config supplies the server URL and the "useHttpDns" channel, which chooses between
 * the server and the system resolver. Each lookup also leaves a monitor report and a Unity log
 * message. setUp rebuilds the server and the service and sends a connectivity broadcast, so every
 * test starts with an empty cache.
 */
package com.tencent.gcloud.httpdns;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.tencent.gcloud.core.GCloudCore;
import com.tencent.gcloud.httpdns.networkchange.Jni;
import com.tencent.gcloud.httpdns.report.GCloudCoreReporter;
import com.tencent.httpdns.HttpDnsServer;
import com.tencent.msdk.dns.base.log.DnsLog;
import com.tencent.msdk.dns.core.config.DnsConfig;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class HttpDnsServiceTest {
    /**
     * The server is built with the same id and key that init passes, and
     * initWithDnsIdSetsTheResolverConfig checks that both reached DnsConfig.
     */
    private static final String DNS_ID = "dns-7";
    private static final String KEY = "k3y-0123";

    private final Application app = RuntimeEnvironment.getApplication();
    private HttpDnsServer server;
    private HttpDnsService dns;

    @Before
    public void setUp() throws Exception {
        GCloudCore.config.clear();
        GCloudCore.reports.clear();
        UnityPlayer.sentMessages.clear();
        server = new HttpDnsServer(DNS_ID, KEY);
        server.records.put("game.example.com", "10.1.2.3");
        server.records.put("dual.example.com", "10.1.2.4;2001:db8::4");
        // Points the service at this test's server through the shared config before the service is
        // created and initialized.
        GCloudCore.config.setProperty("httpDnsServerUrl", server.url());
        dns = new HttpDnsService();
        dns.init(app, "appkey", DNS_ID, KEY, true, 1000);
        networkChange();
    }

    @After
    public void tearDown() {
        // serverDownFallsBackOrGivesNoAddress closes the server early, so this second close must
        // not throw.
        server.close();
    }

    /** Sends the connectivity broadcast, which also starts each test from an empty cache. */
    private void networkChange() {
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Robolectric delivers the broadcast on the main looper, so idling it runs the receiver
        // before the test continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static GCloudCore.Report lastReport() {
        return GCloudCore.reports.get(GCloudCore.reports.size() - 1);
    }

    @Test
    public void initWithDnsIdSetsTheResolverConfig() {
        assertEquals("appkey", DnsConfig.getAppId());
        assertEquals(DNS_ID, DnsConfig.getDeviceId());
        assertEquals(KEY, DnsConfig.getEncryptKey());
        assertEquals(1000, DnsConfig.getTimeout());
        // isIdChanged must be true right after an init that sets a new id.
        assertTrue(DnsConfig.isIdChanged());
    }

    @Test
    public void initWithoutDnsIdAsksInPlainText() {
        // The four-argument init leaves out the DNS id and key; the server must still answer, and
        // its first logged query must be the bare name.
        DnsConfig.setDeviceId("1");
        dns.init(app, "appkey4", true, 800);
        assertEquals("appkey4", DnsConfig.getAppId());
        assertEquals(800, DnsConfig.getTimeout());
        assertEquals("10.1.2.3;0", dns.getAddrByName("game.example.com"));
        assertEquals("game.example.com", server.queries.get(0));
    }

    @Test
    public void setOpenIdBecomesTheUserId() {
        // Surrounding spaces are trimmed, and an empty id is refused with false, leaving the
        // previous user id in place.
        assertTrue(dns.setOpenId(" open-9 "));
        assertEquals("open-9", DnsConfig.getUserId());
        assertFalse(dns.setOpenId(""));
        assertEquals("open-9", DnsConfig.getUserId());
    }

    @Test
    public void resolvesV4AndV6NamesThroughTheServer() {
        // A name with only an IPv4 record gets "0" in the IPv6 place, and the two names cost two
        // server queries.
        assertEquals("10.1.2.3;0", dns.getAddrByName("game.example.com"));
        assertEquals("10.1.2.4;2001:db8::4", dns.getAddrByName("dual.example.com"));
        assertEquals(2, server.queries.size());
    }

    @Test
    public void unknownNameFallsBackToTheSystemResolver() {
        assertTrue(dns.getAddrByName("localhost").startsWith("127.0.0.1;"));
        assertEquals("localhost", server.queries.get(0));
    }

    @Test
    public void nullNameGivesNoAddress() {
        // A null name gives "0;0" and a failed monitor report, without any server query.
        assertEquals("0;0", dns.getAddrByName(null));
        assertEquals("0", lastReport().values.get("100100"));
        assertTrue(server.queries.isEmpty());
    }

    @Test
    public void eachResolveSendsAMonitorReportWithItsDuration() {
        dns.getAddrByName("dual.example.com");
        GCloudCore.Report report = lastReport();
        assertEquals("monitor", report.name);
        assertEquals(3, report.env);
        assertEquals("HTTPDNS", report.values.get("110100"));
        assertEquals("1.0.05.88", report.values.get("110101"));
        assertEquals("getAddrByName", report.values.get("110102"));
        assertEquals("dual.example.com", report.values.get("110103"));
        assertEquals("1", report.values.get("100100"));
        assertEquals("10.1.2.4;2001:db8::4", report.values.get("110104"));
        // The duration must parse as a non-negative long.
        assertTrue(Long.parseLong(report.values.get("100105")) >= 0);
    }

    @Test
    public void nonNumberForALongKeyFailsTheReport() {
        int sent = GCloudCore.reports.size();
        // A report whose "duration" is not a number is refused before anything is added to the
        // shared list.
        assertFalse(GCloudCoreReporter.reportEvent(3, "monitor", Collections.singletonMap("duration", "fast")));
        assertEquals(sent, GCloudCore.reports.size());
    }

    @Test
    public void networkChangeClearsTheCacheAndTheNativeCache() {
        // Called before the lookups so that the later broadcast also counts in
        // GCloudCore.dnsCacheClears.
        Jni.initDnsNetworkChangeC2j();
        dns.getAddrByName("game.example.com");
        // The second lookup is served from the cache, so the server sees one query.
        dns.getAddrByName("game.example.com");
        assertEquals(1, server.queries.size());
        int clears = GCloudCore.dnsCacheClears;

        // The broadcast adds exactly one native cache clear and empties the Java cache, so the
        // next lookup queries the server again.
        networkChange();
        assertEquals(clears + 1, GCloudCore.dnsCacheClears);
        dns.getAddrByName("game.example.com");
        assertEquals(2, server.queries.size());
    }

    @Test
    public void testLogLineReachesUnity() {
        dns.getAddrByName("game.example.com");
        String[] sent = UnityPlayer.sentMessages.get(UnityPlayer.sentMessages.size() - 1);
        assertEquals("HTTPDNSCallbackGameObj", sent[0]);
        assertEquals("OnTestLog", sent[1]);
        // Each lookup sends an OnTestLog message that starts with "name: answer, channel 1".
        assertTrue(sent[2], sent[2].startsWith("game.example.com: 10.1.2.3;0, channel 1"));

        int count = UnityPlayer.sentMessages.size();
        // A [Test] line with nothing after the prefix sends no message, while "[Test]100%" sends
        // just "100%", so exactly one message is added.
        DnsLog.d("[Test]");
        DnsLog.d("[Test]100%");
        assertEquals(count + 1, UnityPlayer.sentMessages.size());
        assertArrayEquals(new String[]{"HTTPDNSCallbackGameObj", "OnTestLog", "100%"},
                UnityPlayer.sentMessages.get(count));
    }

    @Test
    public void serverDownFallsBackOrGivesNoAddress() {
        server.records.put("localhost", "10.9.9.9");
        server.close();
        assertTrue(dns.getAddrByName("localhost").startsWith("127.0.0.1;"));
        GCloudCore.config.setProperty("useHttpDns", "2");
        assertEquals("0;0", dns.getAddrByName("game.example.com"));
    }

    @Test
    public void tooSlowServerGivesNoAddress() {
        // The service is re-initialized with a 200 ms timeout while the server waits 1000 ms
        // before answering; on channel "2" the timeout yields "0;0".
        dns.init(app, "appkey", DNS_ID, KEY, true, 200);
        GCloudCore.config.setProperty("useHttpDns", "2");
        server.delayMs = 1000;
        assertEquals("0;0", dns.getAddrByName("game.example.com"));
    }

    @Test
    public void answerIsKeptUntilItsTtlRunsOut() {
        server.ttl = 30;
        dns.getAddrByName("game.example.com");
        // With a 30-second TTL, a lookup 29 seconds later is still served from the cache; 2 more
        // seconds (31 in all) pass the TTL, so the next lookup queries the server again and gets
        // the same answer.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(29));
        dns.getAddrByName("game.example.com");
        assertEquals(1, server.queries.size());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        assertEquals("10.1.2.3;0", dns.getAddrByName("game.example.com"));
        assertEquals(2, server.queries.size());
    }

    @Test
    public void channelZeroChoosesTheSystemResolver() {
        server.records.put("localhost", "10.9.9.9");
        GCloudCore.config.setProperty("useHttpDns", "0");
        assertTrue(dns.getAddrByName("localhost").startsWith("127.0.0.1;"));
        assertTrue(server.queries.isEmpty());
        GCloudCore.config.setProperty("useHttpDns", "7");
        assertEquals("10.9.9.9;0", dns.getAddrByName("localhost"));
    }
}
