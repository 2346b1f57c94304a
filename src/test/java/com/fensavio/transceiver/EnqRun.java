/*
 * Test harness for TransceiverManager. A single EnqServer serves the switch config and the task
 * list from two temp files, and ProbeTargets answers probes with CONTENT. fresh uses reflection to
 * return the SDK to an empty state. Tests call fresh, then init, then either await the reports
 * gathered by TDataMaster or awaitIdle for the worker thread.
 */
package com.fensavio.transceiver;

import android.app.Application;

import com.fensavio.transceiver.transceivertool.json.ControlConfig;
import com.tencent.tdm.TDataMaster;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import enqserver.EnqServer;
import enqserver.ProbeTargets;

/** The run around the diagnostics SDK in tests: its server, probe targets and a fresh SDK. */
final class EnqRun {
    /**
     * Every switch is on and the task cache time is 3600; tests derive other configs by replacing
     * one "...":true pair.
     */
    static final String ALL_ON = "{\"ret\":0,\"data\":{\"switch\":{\"transceiver\":true,\"transceiverTask\":true,"
            + "\"transceiverSignalpipe\":true,\"transceiverLocalTask\":true,\"transceiverLocalMonitor\":true,"
            + "\"transceiverNetChange\":true,\"transceiverLocation\":true,\"transceiverStation\":true,"
            + "\"transceiverDbm\":true,\"transceiverWifi\":true,\"transceiverTaskCache\":true},"
            + "\"config\":{\"taskCacheConfig\":{\"taskStorageTime\":3600}}}}";
    /**
     * Filled by the static block with a fixed pattern, so every run sends the same bytes.
     */
    static final byte[] CONTENT = new byte[1000];
    private static File switchFile;
    private static File taskFile;
    private static EnqServer server;
    private static ProbeTargets targets;

    static {
        for (int i = 0; i < CONTENT.length; i++) {
            CONTENT[i] = (byte) (i * 31 + 7);
        }
    }

    private EnqRun() {
    }

    /** Starts the servers once, gives them the switch config and task list, and resets the SDK. */
    static synchronized EnqServer server() throws Exception {
        // Created once per JVM; later calls reuse the same files, so fresh and setTaskFile rewrite
        // their contents in place.
        if (server == null) {
            switchFile = File.createTempFile("enq-switch", ".json");
            taskFile = File.createTempFile("enq-tasks", ".json");
            server = new EnqServer(switchFile, taskFile);
            targets = new ProbeTargets(CONTENT);
        }
        return server;
    }

    static ProbeTargets targets() throws Exception {
        server();
        return targets;
    }

    static Application fresh(String switchJson, JSONObject... tasks) throws Exception {
        server();
        Files.write(switchFile.toPath(), switchJson.getBytes(StandardCharsets.UTF_8));
        setTasks(tasks);
        // reset joins the previous test's worker before the request and record lists are cleared.
        reset();
        // Each list is cleared while its own monitor is held.
        synchronized (server.requests) {
            server.requests.clear();
        }
        synchronized (TDataMaster.getInstance().records) {
            TDataMaster.getInstance().records.clear();
        }
        return RuntimeEnvironment.getApplication();
    }

    static void setTaskFile(String raw) throws Exception {
        // taskFile is only set by server(), so this needs an earlier server() call, such as the
        // one fresh makes.
        Files.write(taskFile.toPath(), raw.getBytes(StandardCharsets.UTF_8));
    }

    static void setTasks(JSONObject... tasks) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject t : tasks) {
            list.put(t);
        }
        // The list is wrapped as {"code":0,"message":"","task":[...]}; with no tasks the array is
        // empty.
        setTaskFile(new JSONObject().put("code", 0).put("message", "").put("task", list).toString());
    }

    /** A server task: id, name, then msg key/value pairs (the "type" key is added). */
    static JSONObject task(long id, String name, String... kv) throws Exception {
        JSONObject msg = new JSONObject().put("type", "1");
        // kv must have an even length, or kv[i + 1] throws, and a "type" key in kv replaces the
        // "1". Example: task(7, "p", "count", "2") gives
        // {"taskID":7,"name":"p","msg":{"type":"1","count":"2"}}.
        for (int i = 0; i < kv.length; i += 2) {
            msg.put(kv[i], kv[i + 1]);
        }
        return new JSONObject().put("taskID", id).put("name", name).put("msg", msg);
    }

    static void init() throws Exception {
        server();
        // Points the SDK at the local server under a fixed openid.
        TransceiverManager.getInstance().init("openid-42", server.url(), RuntimeEnvironment.getApplication());
    }

    /** Waits until n reports named ENQ_event have arrived, and returns their fields. */
    static List<Map<String, String>> await(String event, int n) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            // Records are looked up under the "ENQ_" prefix, and every one found is returned,
            // which may be more than n.
            List<TDataMaster.Record> found = TDataMaster.getInstance().recordsNamed("ENQ_" + event);
            if (found.size() >= n) {
                List<Map<String, String>> fields = new ArrayList<>();
                for (TDataMaster.Record r : found) {
                    fields.add(r.fields);
                }
                return fields;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no " + n + " reports ENQ_" + event + ", got " + found.size());
            }
            // Runs the work posted to the Robolectric main looper, then waits 20 ms before looking
            // again, for up to 30 s in all.
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    /** Waits until the worker thread has ended. */
    static void awaitIdle() throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            Thread worker = (Thread) field(TransceiverManager.class, "mThread").get(TransceiverManager.getInstance());
            // Returns once the thread is found, after joining for at most the time left, even if
            // the thread is still alive then.
            if (worker != null) {
                worker.join(end - System.currentTimeMillis());
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("worker never started");
    }

    static Field field(Class<?> c, String name) throws Exception {
        // getDeclaredField sees only fields declared on c itself, not inherited ones.
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static void reset() throws Exception {
        TransceiverManager tm = TransceiverManager.getInstance();
        Thread worker = (Thread) field(TransceiverManager.class, "mThread").get(tm);
        // runningFlag is cleared before the join, and the join waits at most 30 s.
        field(TransceiverManager.class, "runningFlag").set(tm, false);
        if (worker != null) {
            worker.join(30000);
        }
        tm.openid = "";
        tm.xid = "";
        tm.baseUrl = "";
        tm.localDns4 = null;
        tm.localDns6 = null;
        tm.localIp4 = null;
        tm.localIp6 = null;
        tm.randomUrl = null;
        tm.lastQueryTaskCloudTime = 0;
        tm.signalPipeCallback = null;
        field(TransceiverManager.class, "mContext").set(tm, null);
        field(TransceiverManager.class, "mThread").set(tm, null);
        // A new ArrayList and a new ControlConfig replace the task list and the config.
        field(TransceiverManager.class, "taskList").set(tm, new ArrayList<>());
        field(TransceiverManager.class, "controlConfig").set(tm, new ControlConfig());
        // The three helper singletons are reached by class name and getInstance, and their cache
        // state, editor and listeners are cleared.
        Class<?> cache = Class.forName("com.fensavio.transceiver.transceivertool.util.TaskCacheManager");
        Object cacheInstance = cache.getMethod("getInstance").invoke(null);
        field(cache, "cacheAvailable").set(cacheInstance, false);
        field(cache, "mContextSp").set(cacheInstance, null);
        field(cache, "mSpEditor").set(cacheInstance, null);
        Class<?> station = Class.forName("com.fensavio.transceiver.transceivertool.util.BaseStationManager");
        field(station, "listener").set(station.getMethod("getInstance").invoke(null), null);
        Class<?> net = Class.forName("com.fensavio.transceiver.transceivertool.util.NetworkChangeMonitor");
        field(net, "listener").set(net.getMethod("getInstance").invoke(null), null);
    }
}
