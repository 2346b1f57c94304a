/*
 * Robolectric tests that drive log and syslog upload tasks from start to finish. Each test seeds a
 * task list with EnqRun.fresh and writes source files under the app's external files dir. It then
 * starts the SDK with EnqRun.init and waits with EnqRun.await for a fixed count of reports of one
 * task type. Log reports are keyed by taskid plus server_path, so a task that fans out over a
 * pattern gives one entry per uploaded object. The CosServer bucket stub is created on first use
 * and then reused through the synchronized cos() accessor.
 */
package com.fensavio.transceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.fensavio.transceiver.transceivertool.constant.ErrorCode;
import com.tencent.tdm.TDataMaster;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import enqserver.CosServer;

@RunWith(RobolectricTestRunner.class)
public class LogUploadTest {
    private static final String COS_HOST = "transceivertool-YOUR_COS_APPID.cos.ap-local.myqcloud.com";
    private static CosServer cos;

    /**
     * Starts the main EnqRun server before the bucket stub. The stub's wildcard host pattern
     * covers COS_HOST. Synchronization keeps concurrent first calls from creating two stubs.
     */
    private static synchronized CosServer cos() throws Exception {
        EnqRun.server();
        if (cos == null) {
            cos = new CosServer("*.cos.ap-local.myqcloud.com");
        }
        return cos;
    }

    /**
     * Resolves the path against the app's external files dir and creates missing parent dirs, so
     * nested paths like game/part1.log work. Files.write with default options replaces an existing
     * file.
     */
    private static File write(String relative, byte[] data) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), relative);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), data);
        return f;
    }

    /**
     * A later report with the same key replaces an earlier one. Failed tasks are looked up as
     * "3/", so their reports carry an empty server_path.
     */
    private static Map<String, Map<String, String>> byDest(List<Map<String, String>> reports) {
        Map<String, Map<String, String>> map = new HashMap<>();
        for (Map<String, String> r : reports) {
            map.put(r.get("taskid") + "/" + r.get("server_path"), r);
        }
        return map;
    }

    /**
     * Reports hold event codes as text, so the enum key is compared in its decimal string form.
     */
    private static String code(ErrorCode c) {
        return String.valueOf(c.getKey());
    }

    @Test
    public void logTasksUploadOneFileOrFanOutOverAPattern() throws Exception {
        // The signature has to exist before the task list is built, because task 2 carries it in
        // authCodes.
        String sig = cos().issueSignature();
        // Puts a file in a fresh temp dir outside the app's external dir. Task 4 names it by
        // absolute path, and the upload must be refused as private.
        File outside = new File(Files.createTempDirectory("enq-other").toFile(), "com.tencent.tmgp.sskkr/secret.log");
        outside.getParentFile().mkdirs();
        Files.write(outside.toPath(), "secret\n".getBytes());
        // Task 1 uploads one file to the tdm sink. Task 2 treats logPath as a regex and caps the
        // matches at maxFileNum 2. Tasks 3 and 4 point at files outside the app's area.
        Application app = EnqRun.fresh(EnqRun.ALL_ON,
                EnqRun.task(1, "log", "logPath", "game/main.log", "authCode", "a", "authCodes", "a", "url", "tdm",
                        "destName", "main.zip"),
                EnqRun.task(2, "log", "logPath", "game/part.*\\.log", "authCode", "a", "authCodes",
                        "x;;" + sig + ";;" + sig, "url", COS_HOST, "destName", "part.zip", "maxFileNum", "2",
                        "method", "cos-put"),
                EnqRun.task(3, "log", "logPath", "/data/data/other.app/files/a.log", "authCode", "a", "authCodes", "a",
                        "url", "tdm", "destName", "other.zip"),
                EnqRun.task(4, "log", "logPath", outside.getPath(), "authCode", "a", "authCodes", "a", "url", "tdm",
                        "destName", "outside.zip"));
        // The source files must exist before init() starts the tasks.
        write("game/main.log", "main log\n".getBytes());
        write("game/part1.log", "part 1\n".getBytes());
        write("game/part2.log", "part 2\n".getBytes());
        EnqRun.init();
        // Six reports are expected: one each for tasks 1, 3 and 4, and three for task 2 (part.zip
        // plus one per numbered part).
        Map<String, Map<String, String>> r = byDest(EnqRun.await("log", 6));

        assertEquals("0", r.get("1/main.zip").get("event_code"));
        // Exactly one record named main.zip reaches TDataMaster, so the single file was sent once.
        assertEquals(1, TDataMaster.getInstance().recordsNamed("main.zip").size());
        assertEquals("0", r.get("2/part.zip").get("event_code"));
        assertEquals("0", r.get("2/part.zip_1").get("event_code"));
        assertEquals("0", r.get("2/part.zip_2").get("event_code"));
        // Fanned-out objects append _1 and _2 to destName, and the stub stores them under a
        // leading slash.
        assertTrue(cos().objects.containsKey("/part.zip_1") && cos().objects.containsKey("/part.zip_2"));
        assertEquals(code(ErrorCode.ERROR_PRIVATE_FILE), r.get("3/").get("event_code"));
        assertEquals(code(ErrorCode.ERROR_PRIVATE_FILE), r.get("4/").get("event_code"));
        // The source log still exists after the upload, so the task reads the file rather than
        // moving it.
        assertTrue(new File(app.getExternalFilesDir(null), "game/main.log").exists());
    }

    @Test
    public void sizeLimitsAndARefusedUpload() throws Exception {
        // Fills 21 MiB with random bytes from seed 7. The content repeats between runs and barely
        // shrinks when zipped.
        byte[] noise = new byte[21 * 1024 * 1024];
        new Random(7).nextBytes(noise);
        // Task 2 caps maxFileSize at 4 against a 20-byte file. Task 3 sends the authCode "forged",
        // which the bucket stub refuses.
        Application app = EnqRun.fresh(EnqRun.ALL_ON,
                EnqRun.task(1, "log", "logPath", "big/noise.bin", "authCode", "a", "authCodes", "a", "url", "tdm",
                        "destName", "noise.zip"),
                EnqRun.task(2, "log", "logPath", "small.log", "authCode", "a", "authCodes", "a", "url", "tdm",
                        "destName", "small.zip", "maxFileSize", "4"),
                EnqRun.task(3, "log", "logPath", "small.log", "authCode", "forged", "authCodes", "a", "url", COS_HOST,
                        "destName", "forged.zip", "method", "cos-put"));
        // Starts the stub even though no signature is issued, so task 3's upload reaches a server
        // that refuses it.
        cos();
        write("big/noise.bin", noise);
        write("small.log", "more than four bytes".getBytes());
        EnqRun.init();
        Map<String, Map<String, String>> r = byDest(EnqRun.await("log", 3));

        assertEquals(code(ErrorCode.ERROR_SYSTEM_FILE_SIZE), r.get("1/noise.zip").get("event_code"));
        assertEquals(code(ErrorCode.ERROR_SYSTEM_FILE_SIZE), r.get("2/small.zip").get("event_code"));
        assertEquals(code(ErrorCode.ERROR_AUTH_COS), r.get("3/forged.zip").get("event_code"));
        // A refused upload leaves its zip behind under ENQSDK/zipfiles.
        assertTrue(new File(app.getExternalFilesDir(null), "ENQSDK/zipfiles/forged.zip").exists());
    }

    @Test
    public void syslogCollectsZipsAndUploadsWithEachMethod() throws Exception {
        // Task 2 uses this freshly issued signature as its authCode.
        String sig = cos().issueSignature();
        // Task 1 filters log types with main:ENQSDK;radio. Task 3's non-numeric duration "soon"
        // makes it invalid. Task 4 is refused by the stub.
        EnqRun.fresh(EnqRun.ALL_ON,
                EnqRun.task(1, "syslog", "authCode", "a", "url", "tdm", "destName", "sys.zip", "duration", "2",
                        "type_filter", "main:ENQSDK;radio"),
                EnqRun.task(2, "syslog", "authCode", sig, "url", COS_HOST, "destName", "sys2.zip", "method", "cos-put",
                        "duration", "2"),
                EnqRun.task(3, "syslog", "authCode", "a", "url", "tdm", "destName", "bad.zip", "duration", "soon"),
                EnqRun.task(4, "syslog", "authCode", "forged", "url", COS_HOST, "destName", "sys3.zip", "method", "cos-put",
                        "duration", "2"));
        EnqRun.init();
        // Seven reports arrive for four tasks, so some tasks report more than once.
        List<Map<String, String>> reports = EnqRun.await("syslog", 7);

        // Later reports overwrite earlier ones with the same taskid, leaving one entry per task.
        Map<String, Map<String, String>> last = new HashMap<>();
        for (Map<String, String> m : reports) {
            last.put(m.get("taskid"), m);
        }
        assertEquals("0", last.get("1").get("event_code"));
        assertEquals("done", last.get("1").get("threads_status"));
        assertEquals(1, TDataMaster.getInstance().recordsNamed("sys.zip").size());
        assertEquals("0", last.get("2").get("event_code"));
        assertTrue(cos().objects.containsKey("/sys2.zip"));
        assertEquals(code(ErrorCode.ERROR_PARAM_TASK_INVALID), last.get("3").get("event_code"));
        assertEquals(code(ErrorCode.ERROR_AUTH_COS), last.get("4").get("event_code"));
    }
}
