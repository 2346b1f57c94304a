/*
 * Robolectric tests of TransceiverManager.localTaskApi. Each test starts a fresh SDK through
 * EnqRun, sends JSON commands built by cmd, and reads the JSON answers that the callback puts on a
 * queue. The tests cover one-shot localTask probes, their error codes, and the periodic ping
 * monitor run by localMonitor.
 */
package com.fensavio.transceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.fensavio.transceiver.transceivertool.constant.ErrorCode;
import com.tencent.tdm.TDataMaster;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LocalTaskApiTest {
    private final LinkedBlockingQueue<String> answers = new LinkedBlockingQueue<>();
    /**
     * Every answer string is queued for next or for a direct poll; the callback always returns 0.
     */
    private final VmpCallback callback = info -> {
        answers.add(info);
        return 0;
    };

    private static String cmd(String type, String cmd, String action, String... kv) throws Exception {
        JSONObject param = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) {
            param.put(kv[i], kv[i + 1]);
        }
        // Example: cmd("localTask", "ping", null, "host", "h") gives
        // {"type":"localTask","cmd":"ping","name":"ping-probe","param":{"host":"h"}}, and a
        // non-null action adds "action". kv must have an even length.
        JSONObject json = new JSONObject().put("type", type).put("cmd", cmd).put("name", cmd + "-probe").put("param", param);
        return (action == null ? json : json.put("action", action)).toString();
    }

    private Application started(String switches) throws Exception {
        Application app = EnqRun.fresh(switches);
        EnqRun.init();
        // Waits for the first ENQ_sdk report before any command is sent.
        EnqRun.await("sdk", 1);
        return app;
    }

    private JSONObject next() throws Exception {
        String s = answers.poll(15, TimeUnit.SECONDS);
        assertTrue("no answer", s != null);
        JSONObject o = new JSONObject(s);
        Object api = o.get("localTaskApi");
        // The "localTaskApi" field may hold either an object or a string of JSON; both are
        // returned as an object.
        return api instanceof JSONObject ? (JSONObject) api : new JSONObject((String) api);
    }

    @Test
    public void eachLocalCommandAnswersThroughTheCallback() throws Exception {
        Application app = started(EnqRun.ALL_ON);
        File log = new File(app.getExternalFilesDir(null), "game.log");
        // Written into the external files dir so that the log command's relative "game.log" finds
        // a file.
        Files.write(log.toPath(), "frame 1\nframe 2\n".getBytes());
        TransceiverManager sdk = TransceiverManager.getInstance();
        sdk.localTaskApi(cmd("localTask", "ping", null, "host", "127.0.0.1", "count", "2"), callback);
        sdk.localTaskApi(cmd("localTask", "udp", null, "host", "127.0.0.1", "port", String.valueOf(EnqRun.targets().udpPort()),
                "count", "3", "content", "hello"), callback);
        sdk.localTaskApi(cmd("localTask", "dns", null), callback);
        sdk.localTaskApi(cmd("localTask", "customepipe", null, "cmdId", "c42"), callback);
        sdk.localTaskApi(cmd("localTask", "log", null, "logPath", "game.log", "destName", "game.zip"), callback);

        // Answers may arrive in any order, so they are keyed by their "cmd" value; five polls
        // match the five commands.
        Map<String, JSONObject> got = new HashMap<>();
        for (int i = 0; i < 5; i++) {
            JSONObject a = next();
            got.put(a.getString("cmd"), a);
        }
        assertEquals(0, got.get("ping").getInt("code"));
        // Two pings to the local host must lose nothing, giving "0.0", and all three UDP packets
        // must come back from the probe target.
        assertEquals("0.0", got.get("ping").getJSONObject("data").getString("pkg_loss_rate"));
        assertEquals(0, got.get("udp").getInt("code"));
        assertEquals("3", got.get("udp").getJSONObject("data").getString("rece_pkg"));
        // The probe domain is a placeholder that no resolver answers.
        assertEquals(ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey(), got.get("dns").getInt("code"));
        assertEquals(0, got.get("customepipe").getInt("code"));
        // The customepipe data arrives as a string holding JSON that echoes the cmdId sent.
        assertEquals("c42", new JSONObject(got.get("customepipe").getString("data")).getString("cmdId"));
        assertEquals(0, got.get("log").getInt("code"));
        // The log must be sent as one TDataMaster record named after destName, and the source file
        // must stay in place.
        assertEquals(1, TDataMaster.getInstance().recordsNamed("game.zip").size());
        assertTrue(log.exists());
        // await returns once at least ten ENQ_localTaskApi reports exist; the equality then checks
        // that there were no more than ten.
        assertEquals(10, EnqRun.await("localTaskApi", 10).size());
    }

    @Test
    public void errorsAnswerTheirCodes() throws Exception {
        started(EnqRun.ALL_ON);
        TransceiverManager sdk = TransceiverManager.getInstance();
        // A ping without a host, and a traceroute with no params, both answer
        // ERROR_PARAM_TASK_INVALID.
        sdk.localTaskApi(cmd("localTask", "ping", null, "count", "2"), callback);
        assertEquals(ErrorCode.ERROR_PARAM_TASK_INVALID.getKey(), next().getInt("code"));
        sdk.localTaskApi(cmd("localTask", "traceroute", null), callback);
        assertEquals(ErrorCode.ERROR_PARAM_TASK_INVALID.getKey(), next().getInt("code"));
        // A path in another app's data dir and a path climbing out with ".." both answer
        // ERROR_PRIVATE_FILE; a missing file answers ERROR_SYSTEM_NO_FILE.
        sdk.localTaskApi(cmd("localTask", "log", null, "logPath", "/data/other.app/x.log", "destName", "x.zip"), callback);
        assertEquals(ErrorCode.ERROR_PRIVATE_FILE.getKey(), next().getInt("code"));
        sdk.localTaskApi(cmd("localTask", "log", null, "logPath", "../x.log", "destName", "x.zip"), callback);
        assertEquals(ErrorCode.ERROR_PRIVATE_FILE.getKey(), next().getInt("code"));
        sdk.localTaskApi(cmd("localTask", "log", null, "logPath", "none.log", "destName", "x.zip"), callback);
        assertEquals(ErrorCode.ERROR_SYSTEM_NO_FILE.getKey(), next().getInt("code"));

        // A fresh SDK with only transceiverLocalTask off answers even a valid ping with
        // ERROR_CONFIG_FUNC_CLOSE.
        started(EnqRun.ALL_ON.replace("\"transceiverLocalTask\":true", "\"transceiverLocalTask\":false"));
        sdk.localTaskApi(cmd("localTask", "ping", null, "host", "127.0.0.1"), callback);
        assertEquals(ErrorCode.ERROR_CONFIG_FUNC_CLOSE.getKey(), next().getInt("code"));
    }

    @Test
    public void latencyMonitorReportsEachPeriodUntilStopped() throws Exception {
        started(EnqRun.ALL_ON);
        TransceiverManager sdk = TransceiverManager.getInstance();
        String start = cmd("localMonitor", "ping", "start", "freq", "200", "size", "32",
                "ipList", "127.0.0.1;127.0.0.1:" + EnqRun.targets().udpPort());
        sdk.localTaskApi(start, callback);
        String first = answers.poll(5, TimeUnit.SECONDS);
        String second = answers.poll(5, TimeUnit.SECONDS);
        // The second answer lists one number per target, e.g. "[12, 15]"; the first only needs to
        // be a list.
        assertTrue(second, second.matches("\\[\\d+, \\d+\\]"));
        assertTrue(first, first.startsWith("["));

        sdk.localTaskApi(start, callback);
        // A second start while the monitor is running answers code 1.
        assertEquals(1, next().getInt("code"));

        sdk.localTaskApi(cmd("localMonitor", "ping", "stop"), callback);
        // The first pause lets answers already in flight land before the queue is cleared; the
        // second gives a stopped monitor time to send more, and none may arrive.
        Thread.sleep(500);
        answers.clear();
        Thread.sleep(500);
        assertNull(answers.poll());

        // A start without freq also answers code 1, and the action "pause" is rejected with
        // ERROR_PARAM_TASK_INVALID.
        sdk.localTaskApi(cmd("localMonitor", "ping", "start", "size", "32", "ipList", "127.0.0.1"), callback);
        assertEquals(1, next().getInt("code"));
        sdk.localTaskApi(cmd("localMonitor", "ping", "pause"), callback);
        assertEquals(ErrorCode.ERROR_PARAM_TASK_INVALID.getKey(), next().getInt("code"));
    }

    @Test
    public void latencyMonitorStartsAgainRightAfterAStop() throws Exception {
        started(EnqRun.ALL_ON);
        TransceiverManager sdk = TransceiverManager.getInstance();
        String start = cmd("localMonitor", "ping", "start", "freq", "200", "size", "32", "ipList", "127.0.0.1");
        sdk.localTaskApi(start, callback);
        sdk.localTaskApi(cmd("localMonitor", "ping", "stop"), callback);
        sdk.localTaskApi(start, callback);
        // Start, stop and start are sent back to back; three one-target lists such as "[12]" or
        // "[-1]" must follow, since "-?" allows a negative value.
        for (int i = 0; i < 3; i++) {
            String list = answers.poll(5, TimeUnit.SECONDS);
            assertTrue(list, list != null && list.matches("\\[-?\\d+\\]"));
        }
        // Stops the monitor so it does not keep running into later tests.
        sdk.localTaskApi(cmd("localMonitor", "ping", "stop"), callback);
    }
}
