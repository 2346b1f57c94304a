/*
 * Drives one GEM session from init through a reported event and a UDP detection to its end. It
 * then resolves two names through HttpDNS and prints what each step returns instead of asserting
 * on it. Both services share GCloudCore's static config and report list. That is how the DNS
 * service finds the server URL, and why the final report count covers both services.
 */
package com.tencent.gcloud;

import android.app.Application;

import com.tencent.gcloud.core.GCloudCore;
import com.tencent.gcloud.gem.GemService;
import com.tencent.gcloud.gem.IGemService;
import com.tencent.gcloud.httpdns.HttpDnsService;
import com.tencent.gcloud.httpdns.IHttpDnsService;
import com.tencent.gcloud.httpdns.networkchange.Jni;
import com.tencent.httpdns.HttpDnsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/**
 * The GCloud plug-in loader's part: creates the GEM and HttpDNS components and calls their
 * interfaces as the native GemPlugin and HttpDnsPlugin do, against the loopback HTTPDNS server.
 */
@RunWith(RobolectricTestRunner.class)
public class GCloudPluginExample {
    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // try-with-resources closes the server when the run ends, even after an exception.
        try (HttpDnsServer server = new HttpDnsServer("dns-1", "key-1234")) {
            // One record holds the IPv4 and IPv6 answers, separated by ';'.
            server.records.put("game.example.com", "10.1.2.3;2001:db8::3");
            // The DNS service takes its server address from this shared config key, so the key
            // must be set before the service is created.
            GCloudCore.config.setProperty("httpDnsServerUrl", server.url());

            IGemService gem = new GemService();
            gem.init(app, "1001", true, 2);
            gem.setUserName(1, "open-1");
            gem.start("zone-1", "battle", "127.0.0.1");
            gem.reportEvent("match", Collections.singletonMap("map", "desert"));
            System.out.println("udp detect: " + gem.detectUdpSpeed());
            gem.end();

            IHttpDnsService dns = new HttpDnsService();
            dns.init(app, "appkey", "dns-1", "key-1234", true, 1000);
            // Called after init and before any lookup, in the same order as the network-change
            // test in HttpDnsServiceTest.
            Jni.initDnsNetworkChangeC2j();
            dns.setOpenId("open-1");
            System.out.println("game.example.com -> " + dns.getAddrByName("game.example.com"));
            // localhost has no record on the server, so its answer does not come from the server's
            // records.
            System.out.println("localhost -> " + dns.getAddrByName("localhost"));
            // Counts every report both services added to the shared list during this run.
            System.out.println("reports sent: " + GCloudCore.reports.size());
        }
    }
}
