/*
 * Example runs of how a game uses the SDK; they print results instead of asserting them. run()
 * seeds five server tasks, registers the game callback and calls init. It then waits for the
 * signal report and for the worker to go idle, prints every TDataMaster record, and prints the
 * stop and start return codes. localCommands() instead sends JSON commands through localTaskApi
 * and gathers the answers on a queue through its own callback.
 */
package com.fensavio.transceiver;

import android.app.Application;

import com.tencent.tdm.TDataMaster;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The game's part for the diagnostics SDK: it registers its callback, starts the SDK with its user
 * id and the server address, and the SDK runs the server's tasks and reports each result.
 */
@RunWith(RobolectricTestRunner.class)
public class TransceiverExample {

    @Test
    public void run() throws Exception {
        // Seeds one task of each probe type, aimed at the local targets.
        Application app = EnqRun.fresh(EnqRun.ALL_ON,
                EnqRun.task(1, "ping", "host", "127.0.0.1", "count", "3", "v4v6", "v4"),
                EnqRun.task(2, "boce", "method", "UDP", "host", "127.0.0.1", "port", String.valueOf(EnqRun.targets().udpPort())),
                EnqRun.task(3, "httpboce", "method", "get", "md5", "00000000000000000000000000000000",
                        "url", EnqRun.targets().httpUrl(), "rangeStart", "0", "rangeEnd", "99", "headInfo", "{}"),
                EnqRun.task(4, "tracert", "host", "127.0.0.1", "method", "6", "v4v6", "v4"),
                EnqRun.task(5, "signal", "signal", "show_fps"));

        TransceiverManager sdk = TransceiverManager.getInstance();
        // The callback is registered before init so it is in place when the signal task runs.
        sdk.registerCallback(info -> {
            System.out.println("game got " + info);
            return 0;
        });
        sdk.init("player-openid", EnqRun.server().url(), app);

        // Waits for the signal report, then for the worker to go idle, before reading the records.
        EnqRun.await("signal", 1);
        EnqRun.awaitIdle();
        for (TDataMaster.Record r : TDataMaster.getInstance().records) {
            System.out.println(r.name + " event_code=" + r.fields.get("event_code") + " " + summary(r));
        }
        // In TransceiverManagerTest both calls return 0 while tasks are enabled and -1 when they
        // are switched off.
        System.out.println("stop=" + sdk.stop() + " start=" + sdk.start());
    }

    /** The game asks the SDK directly: a local probe, its log upload, and the latency monitor. */
    @Test
    public void localCommands() throws Exception {
        Application app = EnqRun.fresh(EnqRun.ALL_ON);
        TransceiverManager sdk = TransceiverManager.getInstance();
        sdk.init("player-openid", EnqRun.server().url(), app);
        // The sdk report shows init has finished before local commands are sent.
        EnqRun.await("sdk", 1);
        java.nio.file.Files.write(new java.io.File(app.getExternalFilesDir(null), "game.log").toPath(), "frame 1\n".getBytes());
        // Answers arrive on other threads, so a blocking queue hands them to the test. poll
        // returns null if nothing comes within the timeout.
        java.util.concurrent.LinkedBlockingQueue<String> answers = new java.util.concurrent.LinkedBlockingQueue<>();
        VmpCallback game = info -> {
            answers.add(info);
            return 0;
        };

        // A localTask runs one named command with its params. Both the ping and the log answer
        // come back through game.
        sdk.localTaskApi("{\"type\":\"localTask\",\"cmd\":\"ping\",\"name\":\"p\",\"param\":{\"host\":\"127.0.0.1\",\"count\":\"3\"}}", game);
        sdk.localTaskApi("{\"type\":\"localTask\",\"cmd\":\"log\",\"name\":\"l\",\"param\":{\"logPath\":\"game.log\",\"destName\":\"game.zip\"}}", game);
        System.out.println("game got " + answers.poll(10, java.util.concurrent.TimeUnit.SECONDS));
        System.out.println("game got " + answers.poll(10, java.util.concurrent.TimeUnit.SECONDS));
        // A localMonitor with action start keeps pinging the ;-separated ipList at the given freq
        // and answering through game. The second entry also names a port. A later stop with the
        // same name ends it.
        sdk.localTaskApi("{\"type\":\"localMonitor\",\"cmd\":\"ping\",\"name\":\"m\",\"action\":\"start\",\"param\":"
                + "{\"freq\":\"500\",\"size\":\"32\",\"ipList\":\"127.0.0.1;127.0.0.1:" + EnqRun.targets().udpPort() + "\"}}", game);
        for (int i = 0; i < 3; i++) {
            System.out.println("monitor " + answers.poll(5, java.util.concurrent.TimeUnit.SECONDS));
        }
        sdk.localTaskApi("{\"type\":\"localMonitor\",\"cmd\":\"ping\",\"name\":\"m\",\"action\":\"stop\",\"param\":{}}", game);
    }

    /**
     * Appends only the listed keys the record has, in the order listed, each followed by a space.
     */
    private static String summary(TDataMaster.Record r) {
        String[] keys = {"task_num", "avg_rtt", "pkg_loss_rate", "rece_pkg", "dst_httpcode", "trace_info", "signal_result"};
        StringBuilder sb = new StringBuilder();
        for (String k : keys) {
            if (r.fields.containsKey(k)) {
                sb.append(k).append('=').append(r.fields.get(k)).append(' ');
            }
        }
        return sb.toString();
    }
}
