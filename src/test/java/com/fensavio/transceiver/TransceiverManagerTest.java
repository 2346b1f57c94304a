/*
 * Robolectric tests for TransceiverManager's lifecycle. init and initByXid fetch the control
 * config and the task list from the EnqRun server, run the tasks and report an sdk summary, while
 * start and stop pause and resume the worker. Further tests cover a config that switches tasks
 * off, an unreachable server, and a task list that never parses. Others cover tasks cached in
 * shared preferences across a stop and a later init, and NetworkChangeMonitor recording
 * connectivity broadcasts while being read concurrently. Some tests call stop or start from the
 * registered callback while a signal task holds the worker.
 */
package com.fensavio.transceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fensavio.transceiver.transceivertool.constant.ErrorCode;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.fensavio.transceiver.transceivertool.util.NetworkChangeMonitor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWifiInfo;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TransceiverManagerTest {

    @Test
    public void initFetchesConfigAndTasksAndReportsTheSdkTask() throws Exception {
        // A single signal task, which the sdk report should count in task_num.
        EnqRun.fresh(EnqRun.ALL_ON, EnqRun.task(7, "signal", "signal", "hello"));
        EnqRun.init();

        Map<String, String> sdk = EnqRun.await("sdk", 1).get(0);
        EnqRun.awaitIdle();
        assertEquals("0", sdk.get("event_code"));
        assertEquals("1", sdk.get("task_num"));
        assertEquals("openid-42", sdk.get("open_id"));
        assertEquals("main_ui", sdk.get("executeScene"));
        // The config request names the platform, and the task list request carries the user id.
        assertTrue(EnqRun.server().requestsTo("/cloudctrl/cloud_ctrl").get(0).body.contains("plat_type=Android"));
        assertTrue(EnqRun.server().requestsTo("/enq/probe_server").get(0).body.contains("openid-42"));
        assertEquals("127.0.0.1", TransceiverManager.getInstance().localIp4);
        EnqRun.await("signal", 1);

        // With tasks enabled, stop and start each return 0.
        assertEquals(0, TransceiverManager.getInstance().stop());
        assertEquals(0, TransceiverManager.getInstance().start());
    }

    @Test
    public void startRightAfterStopRunsTheRemainingTasks() throws Exception {
        EnqRun.fresh(EnqRun.ALL_ON, EnqRun.task(1, "signal", "signal", "hold"),
                EnqRun.task(2, "ping", "host", "127.0.0.1", "count", "1", "v4v6", "v4"));
        // The callback runs during task 1. A stop followed at once by start must not lose task 2.
        TransceiverManager.getInstance().registerCallback(info -> {
            // The worker is still in the first task.
            TransceiverManager.getInstance().stop();
            TransceiverManager.getInstance().start();
            return 0;
        });
        EnqRun.init();

        // The ping report must come from task 2, so the remaining task ran after the restart.
        assertEquals("2", EnqRun.await("ping", 1).get(0).get("taskid"));
    }

    @Test
    public void initByXidLoadsTheConfigAndRunsTheTasks() throws Exception {
        Application app = EnqRun.fresh(EnqRun.ALL_ON);
        // initByXid takes an xid in place of an open id. The sdk report carries it under xid, with
        // the scene "start".
        TransceiverManager.getInstance().initByXid("xid-9", EnqRun.server().url(), app);

        Map<String, String> sdk = EnqRun.await("sdk", 1).get(0);
        assertEquals("xid-9", sdk.get("xid"));
        assertEquals("start", sdk.get("executeScene"));
        assertEquals("0", sdk.get("event_code"));
    }

    @Test
    public void switchedOffTasksDoNotStart() throws Exception {
        // Switches transceiverTask off in the config JSON. The task list must then never be
        // requested, and no ENQ_sdk record written.
        EnqRun.fresh(EnqRun.ALL_ON.replace("\"transceiverTask\":true", "\"transceiverTask\":false"),
                EnqRun.task(1, "signal", "signal", "x"));
        EnqRun.init();
        // No report comes while tasks are off, so the test waits for the config request itself.
        waitForConfig();

        // Both calls return -1 while tasks are switched off.
        assertEquals(-1, TransceiverManager.getInstance().start());
        assertEquals(-1, TransceiverManager.getInstance().stop());
        assertTrue(EnqRun.server().requestsTo("/enq/probe_server").isEmpty());
        assertTrue(com.tencent.tdm.TDataMaster.getInstance().recordsNamed("ENQ_sdk").isEmpty());
    }

    @Test
    public void aServerThatIsDownLeavesTheSdkStopped() throws Exception {
        Application app = EnqRun.fresh(EnqRun.ALL_ON);
        // Binding and then closing a socket yields a port with no listener, so every request to it
        // fails.
        java.net.ServerSocket closed = new java.net.ServerSocket(0);
        int port = closed.getLocalPort();
        closed.close();
        TransceiverManager.getInstance().init("openid-1", "https://127.0.0.1:" + port + "/", app);
        // No report marks the failed config fetch, so a fixed sleep gives the background fetch
        // time to fail.
        Thread.sleep(1000);

        // baseUrl is kept as host:port, without the scheme and the trailing slash.
        assertEquals("127.0.0.1:" + port, TransceiverManager.getInstance().baseUrl);
        assertFalse(TransceiverManager.getInstance().getControlConfig().getTaskAvailable());
        assertEquals(-1, TransceiverManager.getInstance().start());
    }

    @Test
    public void aTaskListWithoutAnswerIsRetriedThenDiscarded() throws Exception {
        EnqRun.fresh(EnqRun.ALL_ON);
        // Serves a task list that is not JSON.
        EnqRun.setTaskFile("not json");
        EnqRun.init();

        Map<String, String> sdk = EnqRun.await("sdk", 1).get(0);
        // After three requests the SDK gives up and ends the sdk report with
        // ERROR_TASK_OVER_MAXIMUM.
        assertEquals(String.valueOf(ErrorCode.ERROR_TASK_OVER_MAXIMUM.getKey()), sdk.get("event_code"));
        assertEquals(3, EnqRun.server().requestsTo("/enq/probe_server").size());
    }

    @Test
    public void sensitiveInfoCacheAndNetworkChange() throws Exception {
        // Task 2 asks for dbm, location, stationInfo and wifi in its report.
        Application app = EnqRun.fresh(EnqRun.ALL_ON,
                EnqRun.task(1, "signal", "signal", "hold", "taskType", "1"),
                EnqRun.task(2, "ping", "host", "127.0.0.1", "count", "1", "v4v6", "v4", "taskType", "1",
                        "sensitiveInfo", "dbm,location,stationInfo,wifi"));
        // Grants fine location and gives the GPS provider a recent fix at 22.5, 114.25, so the
        // location field can be filled.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(22.5);
        location.setLongitude(114.25);
        location.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        // A Wi-Fi connection with RSSI -55 becomes the wifi field.
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setBSSID("02:00:00:00:00:01");
        shadowOf(wifi).setRssi(-55);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        // The callback saves the app context, then stops the SDK while task 1 holds the worker, so
        // task 2 stays cached.
        Context[] cached = new Context[1];
        TransceiverManager.getInstance().registerCallback(info -> {
            // The first task holds the worker; the second is still waiting in the cache.
            cached[0] = TransceiverManager.getInstance().getAppContext();
            TransceiverManager.getInstance().stop();
            return 0;
        });
        EnqRun.init();
        EnqRun.await("signal", 1);
        EnqRun.awaitIdle();
        // Task 2 stays in the enqTaskList shared preferences under its id.
        assertTrue(cached[0].getSharedPreferences("enqTaskList", Context.MODE_PRIVATE).contains("2"));

        // Next start: the server has no tasks, the cached ping runs.
        EnqRun.fresh(EnqRun.ALL_ON);
        EnqRun.init();
        Map<String, String> ping = EnqRun.await("ping", 1).get(0);
        assertEquals("2", ping.get("taskid"));
        // Location is formatted as latitude,longitude with six decimals, so 22.5 becomes
        // 22.500000.
        assertEquals("22.500000,114.250000", ping.get("location"));
        assertEquals("-55", ping.get("wifi"));
        assertTrue(ping.containsKey("dbm") && ping.containsKey("stationInfo"));

        // Robolectric delivers the broadcast only when the main looper is idled.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        String changes = "";
        // Polls up to 100 times at 20 ms, about 2 s, because the change may be recorded after the
        // broadcast returns.
        for (int i = 0; i < 100 && changes.isEmpty(); i++) {
            Thread.sleep(20);
            changes = NetworkChangeMonitor.getInstance().getNetworkChangeInfo(0, Long.MAX_VALUE);
        }
        // Expects exactly one entry: digits, then cellular twice, ending in ";".
        assertTrue(changes, changes.matches("\\d+ cellular cellular;"));
    }

    @Test
    public void networkChangesAreAllKeptWhileRead() throws Exception {
        Application app = EnqRun.fresh(EnqRun.ALL_ON);
        EnqRun.init();
        EnqRun.await("sdk", 1);
        NetworkChangeMonitor monitor = NetworkChangeMonitor.getInstance();
        Throwable[] failed = new Throwable[1];
        // Reads in a tight loop while broadcasts are recorded. Any throwable is kept for the final
        // check.
        Thread reader = new Thread(() -> {
            try {
                while (!Thread.interrupted()) {
                    monitor.getNetworkChangeInfo(0, Long.MAX_VALUE);
                }
            } catch (Throwable t) {
                failed[0] = t;
            }
        });
        reader.start();
        for (int i = 0; i < 60; i++) {
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        shadowOf(Looper.getMainLooper()).idle();
        String changes = "";
        // Polls up to 250 times at 20 ms, about 5 s, until 60 ;-separated entries are present.
        for (int i = 0; i < 250 && changes.split(";").length < 60; i++) {
            Thread.sleep(20);
            changes = monitor.getNetworkChangeInfo(0, Long.MAX_VALUE);
        }
        reader.interrupt();
        reader.join();

        assertEquals(null, failed[0]);
        // All 60 changes are kept despite the concurrent reads.
        assertEquals(60, changes.split(";").length);
    }

    /**
     * Waits up to 250 × 20 ms for the first config request, then 200 ms more so the SDK can act on
     * the answer before state is checked.
     */
    private static void waitForConfig() throws Exception {
        for (int i = 0; i < 250 && EnqRun.server().requestsTo("/cloudctrl/cloud_ctrl").isEmpty(); i++) {
            Thread.sleep(20);
        }
        Thread.sleep(200);
    }
}
