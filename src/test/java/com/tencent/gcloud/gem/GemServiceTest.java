/*
 * Tests GemService against the recording classes it reaches. Each public call must show up in
 * GSDKPlatform.calls as name(params) and leave a "monitor" report in GCloudCore.reports, which
 * monitor and assertMonitor check. GSDK log lines written through Logger are expected in Android's
 * log under the GCloud tag or, for [Rsp] lines, as Unity messages. GCloudCoreReporter is tested
 * directly for key mapping and rejected input. setUp clears the four shared static collections and
 * initializes a fresh service before every test, so each test sees only its own reports and calls
 * plus the init report.
 */
package com.tencent.gcloud.gem;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.util.Log;

import com.tencent.gcloud.core.GCloudCore;
import com.tencent.gcloud.gem.report.GCloudCoreReporter;
import com.tencent.gsdk.api.GSDKPlatform;
import com.tencent.gsdk.utils.Logger;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GemServiceTest {
    /**
     * Robolectric's application, used as the context for init and as the receiver of the battery
     * broadcast.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private GemService gem;

    @Before
    public void setUp() {
        // These collections are static and survive from one test to the next, so they are emptied
        // here; the init below then adds the GSDKInit report that initReachesGsdkWithTheGccChannel
        // reads.
        GCloudCore.config.clear();
        GCloudCore.reports.clear();
        GSDKPlatform.calls.clear();
        UnityPlayer.sentMessages.clear();
        gem = new GemService();
        gem.init(app, "1001", true, 2);
    }

    /** The "monitor" report the observer sent for the last call of that GSDK method. */
    private static GCloudCore.Report monitor(String methodName) {
        // Walks from the newest report back, so a method called twice (as GSDKEnd is) yields its
        // latest report; running out of reports fails the test with the whole list in the message.
        for (int i = GCloudCore.reports.size() - 1; i >= 0; i--) {
            GCloudCore.Report report = GCloudCore.reports.get(i);
            // The method name sits under key "110102"; the fixed fields checked next must hold for
            // every monitor report found this way.
            if (methodName.equals(report.values.get("110102"))) {
                assertEquals("monitor", report.name);
                assertEquals(3, report.env);
                assertEquals("GEM", report.values.get("110100"));
                assertEquals("1.0.05.37", report.values.get("110101"));
                return report;
            }
        }
        throw new AssertionError("no monitor report for " + methodName + " in " + GCloudCore.reports);
    }

    private static void assertMonitor(String methodName, String params, String resultCode, String resultData) {
        GCloudCore.Report report = monitor(methodName);
        assertEquals(params, report.values.get("110103"));
        assertEquals(resultCode, report.values.get("100100"));
        assertEquals(resultData, report.values.get("110104"));
        // The GSDK side must have recorded the same call, with the params joined exactly as in the
        // report.
        assertTrue(GSDKPlatform.calls.contains(methodName + "(" + params + ")"));
    }

    @Test
    public void initReachesGsdkWithTheGccChannel() {
        // setUp's init(app, "1001", true, 2) reaches GSDK with a fourth argument of 4, while the
        // five-argument init in gsdkConfigReadsReachTheGCloudRemoteConfig passes its own last
        // value through.
        assertMonitor("GSDKInit", "1001,true,2,4", "1", "");
        assertEquals("1", monitor("GSDKInit").values.get("100103"));
        gem.initWithBeacon(app, "1001", false, 1);
        assertMonitor("GSDKInitWithBeacon", "1001,false,1", "1", "");
    }

    @Test
    public void setUserNameReachesGsdk() {
        gem.setUserName(1, "open-1");
        assertMonitor("GSDKSetUserName", "1,open-1", "1", "open-1");
        gem.setUserNameWithQuality(2, "open-2", "high");
        assertMonitor("GSDKSetUserNameWithQuality", "2,open-2,high", "1", "open-2");
    }

    @Test
    public void sessionStartAndEndReachGsdk() {
        gem.startWithQuality("z1", "t1", "127.0.0.1", "60", "high", "2");
        assertMonitor("GSDKStartWithQuality", "z1,t1,127.0.0.1,60,high,2", "1", "127.0.0.1");
        // Ending a started session reports zone, type and IP joined by underscores as the result
        // data.
        gem.end();
        assertMonitor("GSDKEnd", "", "1", "z1_t1_127.0.0.1");
        // Ending again, with no session open, reports code "0" and empty data.
        gem.end();
        assertMonitor("GSDKEnd", "", "0", "");
    }

    @Test
    public void eventAndPayEventReachGsdk() {
        gem.setEvent(3, true, "login ok", true, false);
        assertMonitor("GSDKSetEvent", "3,true,login ok,true,false", "1", "3");
        assertEquals("2", monitor("GSDKSetEvent").values.get("100103"));
        gem.setPayEvent(7, 2, false, "cancel");
        // The result data joins the first two arguments, 7 and 2, as "7_2".
        assertMonitor("GSDKSetPayEvent", "7,2,false,cancel", "1", "7_2");
    }

    @Test
    public void reportEventWithParamsReachesGsdk() {
        gem.reportEvent("battle", Collections.singletonMap("map", "desert"));
        assertMonitor("GSDKReportEvent", "battle,{map=desert}", "1", "battle");
        // An empty event name with string params is reported under "reportEvent" rather than
        // "GSDKReportEvent", with code "0", and GSDK must have recorded a call under that same
        // name.
        gem.reportEvent("", "x=1");
        assertMonitor("reportEvent", ",x=1", "0", "");
    }

    @Test
    public void customParamsReachGsdk() {
        gem.addCustomParamsInGame(Collections.singletonMap("room", "5"));
        // The string form "mode=rank" becomes the map {mode=rank}; the result data shows both
        // in-game calls accumulated, while the params show only the last call.
        gem.addCustomParamsInGame("mode=rank");
        assertMonitor("addEventCustomParamsInGame", "{mode=rank}", "1", "{mode=rank, room=5}");
        gem.addCustomParamsInLogin("channel=store");
        assertMonitor("addEventCustomParamsInLogin", "{channel=store}", "1", "{channel=store}");
    }

    @Test
    public void batteryLevelComesFromTheBatteryBroadcast() {
        // A level of 40 on a scale of 50 must come back as 80 percent.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 40).putExtra(BatteryManager.EXTRA_SCALE, 50));
        assertEquals(80, gem.getBatteryLevel(app));
        assertMonitor("getBatteryLevel", "", "1", "80");
    }

    @Test
    public void detectionsMeasureTheStartedRoom() {
        // Before any start there is no room to measure, so detection returns "-1" with code "0".
        assertEquals("-1", gem.detectUdpSpeed());
        assertMonitor("GSDKUDPDetect", "", "0", "-1");
        gem.start("z2", "t2", "127.0.0.1");
        // After start, the timeout detection must succeed, and the UDP detection must return a
        // non-negative number that is also reported as its result data.
        gem.detectInTimeout();
        assertEquals("1", monitor("GSDKTimeOutDetect").values.get("100100"));
        String ms = gem.detectUdpSpeed();
        assertTrue(Long.parseLong(ms) >= 0);
        assertMonitor("GSDKUDPDetect", "", "1", ms);
    }

    @Test
    public void rspLogLineReachesUnity() {
        // Only the [Rsp] line whose text contains underscores becomes a Unity message, carrying
        // the text after the prefix; the second line sends nothing.
        Logger.d("[Rsp]a_b_c");
        Logger.d("[Rsp]no-underscores");
        List<String[]> sent = UnityPlayer.sentMessages;
        assertEquals(1, sent.size());
        assertArrayEquals(new String[]{"GSDKCallBackGameObejct", "GSDKLogCallback", "a_b_c"}, sent.get(0));
    }

    @Test
    public void gsdkLogLinesReachTheGCloudLog() {
        Logger.d("ping 12 ms");
        boolean found = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GCloud")) {
            // Using |= keeps found true once any DEBUG entry carries the message with a [GSDK]
            // prefix.
            found |= item.type == Log.DEBUG && "[GSDK]ping 12 ms".equals(item.msg);
        }
        assertTrue(found);
    }

    @Test
    public void gsdkConfigReadsReachTheGCloudRemoteConfig() {
        // The flag is set after setUp built and initialized the service, so it takes effect at
        // this init call, which must then fail with code "0" and data "disabled".
        GCloudCore.config.setProperty("gsdk_enable", "false");
        gem.init(app, "1001", true, 2, 1);
        assertMonitor("GSDKInit", "1001,true,2,1", "0", "disabled");
    }

    @Test
    public void reportKeysGoByIdOrByName() {
        Map<String, String> info = new HashMap<>();
        info.put("duration", "12");
        info.put("errorMsg", "none");
        info.put("zone", "z9");
        // Known names are stored under numeric keys ("duration" as "100105", "errorMsg" as
        // "110105") and other names are kept as they are, three values in all.
        assertTrue(GCloudCoreReporter.reportEvent(2, "custom", info));
        GCloudCore.Report report = GCloudCore.reports.get(GCloudCore.reports.size() - 1);
        assertEquals("12", report.values.get("100105"));
        assertEquals("none", report.values.get("110105"));
        assertEquals("z9", report.values.get("zone"));
        assertEquals(3, report.values.size());
        // "duration" must parse as a number; "fast" makes reportEvent return false.
        assertFalse(GCloudCoreReporter.reportEvent(2, "custom", Collections.singletonMap("duration", "fast")));
    }

    @Test
    public void badEnvironmentIsReportedAsTest() {
        // Environment 7 is not rejected but stored as 1, while an empty event name is rejected
        // with false.
        assertTrue(GCloudCoreReporter.reportEvent(7, "custom", Collections.singletonMap("k", "v")));
        assertEquals(1, GCloudCore.reports.get(GCloudCore.reports.size() - 1).env);
        assertFalse(GCloudCoreReporter.reportEvent(2, "", Collections.singletonMap("k", "v")));
    }
}
