/*
 * Captures Android logcat output from a set of log buffers for a bounded time, zips the captured
 * files, uploads the archive and reports the outcome. checkParamValid fills in defaults and bounds
 * in the data map that the rest of the code reads. executeTask prepares the folders and builds one
 * LogcatThread per requested buffer. It then hands capture, compression, upload and reportResult
 * to a background thread, and itself waits at most five seconds for every capture thread to begin
 * running. One latch is counted down as each capture thread starts and another as each one
 * finishes; stop interrupts the capture threads and empties threadMap.
 */
package com.fensavio.transceiver.transceivertool.command.syslog;

import com.fensavio.transceiver.TransceiverManager;
import com.fensavio.transceiver.transceivertool.command.TNetCommandTask;
import com.fensavio.transceiver.transceivertool.constant.ErrorCode;
import com.fensavio.transceiver.transceivertool.constant.TaskStatus;
import com.fensavio.transceiver.transceivertool.report.ReportBase;
import com.fensavio.transceiver.transceivertool.util.CosSigUtil;
import com.fensavio.transceiver.transceivertool.util.DateUtil;
import com.fensavio.transceiver.transceivertool.util.FileUtil;
import com.fensavio.transceiver.transceivertool.util.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class SysLogTask extends TNetCommandTask {
    private static final String TAG = "ENQSDK";
    /*
    储存文件夹
     */
    private static final String logCatDir = "/ENQSDK/logcat/";
    /*
    单个文件最大为1024MB
     */
    private static final long maxFileSize = 1024; //1024MB
    /*
    线程管理表
     */
    private Map<String, LogcatThread> threadMap;
    /**
     * Sized to the thread count in startLogCatThread and counted down at the very end of each
     * LogcatThread.run, so awaiting it means every capture thread has cleaned up.
     */
    private CountDownLatch countDownLatch = null;
    /**
     * Counted down at the start of each LogcatThread.run; executeTask waits on it to learn that
     * all capture threads are running.
     */
    private CountDownLatch countDownLatchAfterCreateThread = null;
    private String logCatDirPath = "";
    private String logCatZipPath = "";
    private Thread executeThread = null;
    /**
     * Collects one "type:done;" or "type:failed;" entry per capture thread; StringBuffer
     * synchronizes the appends made from several threads.
     */
    private StringBuffer resultBuffer = new StringBuffer();
    /**
     * Set by zipFiles and read after the upload for the size and client_path fields.
     */
    private String zipFilePath = "";

    /**
     * Copies the request parameters into data and fills the inherited task fields; the parameters
     * are validated later by checkParamValid.
     */
    public SysLogTask(String taskName, long taskID, String taskType,
                      Map<String, String> paramsMap, String taskScene) {
        this.taskScene = taskScene;
        name = taskName;
        this.taskID = taskID;
        type = taskType;
        result = new HashMap<>();
        data = new HashMap<>();
        data.putAll(paramsMap);
        threadMap = new HashMap<>();

        // Every reported key is seeded with an empty string, so the report carries the full key
        // set even when a step fails early.
        result.put("taskid",String.valueOf(taskID));
        result.put("event_id", CosSigUtil.getUUID());
        result.put("event_type", taskName);
        result.put("network_type", "");
        result.put("client_addr", "");
        result.put("type_filter", "");
        result.put("duration", "");
        result.put("threads_result", "");
        result.put("threads_status", "");
        result.put("exec_time", "");
        result.put("filename", "");
        result.put("filesize", "");
        result.put("client_path", "");
        result.put("server_path", "");
        result.put("upload_time", "");
        result.put("event_code", "");
        result.put("event_total_time", "");
    }

    @Override
    public void executeTask() {
        // Start time for event_total_time, measured in milliseconds.
        long executeTaskStart = System.currentTimeMillis();
        LogUtil.i(TAG, String.format(Locale.getDefault(), "TaskId=%d Begin: msg=%s,startTimeStamp=%d"
                , taskID, data.toString(), executeTaskStart));
        try {
            //执行命令收集，封装压缩包，写入文件
            result.put("duration", data.get("duration"));
            result.put("type_filter", data.get("type_filter"));
            result.put("network_type", TransceiverManager.getInstance().netaccesstype);
            result.put("client_addr", TransceiverManager.getInstance().localIp4);
            String exFileDir = FileUtil.getExFileDir(TransceiverManager.getInstance().getAppContext());
            // For taskID 42 this gives <exFileDir>/ENQSDK/logcat/42. It must be set before
            // initLogCatThread, because the LogcatThread constructor builds its file path from it
            // and leaves the path empty when it is unset.
            logCatDirPath = exFileDir + logCatDir + taskID;
            if (!FileUtil.createDirs(logCatDirPath)) {
                LogUtil.e(TAG, "创建任务日志文件夹失败: " + logCatDirPath);
                status = TaskStatus.FAILED.getKey();
                errorCode = ErrorCode.ERROR_SYSTEM_IO.getKey();
                return;
            }
            // The zip folder sits beside the per-task folders, not inside one, so compressing a
            // task folder never includes the archive.
            logCatZipPath = exFileDir + logCatDir + "zipFiles/";
            if (!FileUtil.createDirs(logCatZipPath)) {
                LogUtil.e(TAG, "创建任务日志压缩包文件夹失败: " + logCatZipPath);
                status = TaskStatus.FAILED.getKey();
                errorCode = ErrorCode.ERROR_SYSTEM_IO.getKey();
                return;
            }
            errorCode = initLogCatThread();
            if (errorCode == ErrorCode.SUCCESS.getKey()) {
                //开启线程数量
                if (countDownLatchAfterCreateThread == null) {
                    // One count per capture thread; each thread counts down when its run method
                    // begins.
                    countDownLatchAfterCreateThread = new CountDownLatch(threadMap.size());
                }
                if (executeThread == null) {
                    // Runs capture, upload and report off the caller's thread. The status and
                    // errorCode it sets when it ends replace whatever the finally block below
                    // wrote.
                    executeThread = new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            // startLogCatThread always returns SUCCESS, so in practice the upload
                            // result alone decides the final status.
                            errorCode = startLogCatThread();
                            if (errorCode == ErrorCode.SUCCESS.getKey()) {
                                status = TaskStatus.DONE.getKey();
                                LogUtil.i(TAG, "logcat线程执行完成");
                            } else {
                                status = TaskStatus.FAILED.getKey();
                                LogUtil.i(TAG, "logcat线程执行失败");
                            }
                            errorCode = uploadFiles();
                            if (errorCode == ErrorCode.SUCCESS.getKey()) {
                                status = TaskStatus.DONE.getKey();
                                LogUtil.i(TAG, "logcat上传日志完成");
                                result.put("filename", data.get("logPath"));
                                result.put("filesize", String.valueOf(FileUtil.getFileSize(zipFilePath)));
                                result.put("client_path", zipFilePath);
                                result.put("server_path", data.get("destName"));
                                result.put("upload_time", DateUtil.getCurrentTime(DateUtil.DatePattern.PATTERN2.getFormat()));
                            } else {
                                status = TaskStatus.FAILED.getKey();
                                LogUtil.i(TAG, "logcat上传日志失败");
                            }
                            // Replaces the "created" or "failed" value the finally block writes
                            // while capture is still running.
                            result.put("threads_status", "done");
                            result.put("threads_result", resultBuffer.toString());
                            reportResult();
                        }
                    };
                    executeThread.start();
                }
            } else {
                // Reached when no type in type_filter named a known buffer; errorCode already
                // holds ERROR_PARAM_REQ_INVALID.
                status = TaskStatus.FAILED.getKey();
                LogUtil.i(TAG, "执行失败");
            }
        } catch (Exception e) {
            status = TaskStatus.FAILED.getKey();
            errorCode = ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey();
            LogUtil.i(TAG, String.format(Locale.getDefault(), "TaskId=%d Fail:%s", taskID, e.toString()));
        } finally {
            try {
                // This outcome replaces the status and errorCode set in the try block. A null
                // latch, as after an early return or an init failure, keeps them.
                if (countDownLatchAfterCreateThread != null && countDownLatchAfterCreateThread.await(5, TimeUnit.SECONDS)) {
                    LogUtil.i(TAG, "所有子线程已创建");
                    status = TaskStatus.DONE.getKey();
                    errorCode = ErrorCode.SUCCESS.getKey();
                    result.put("threads_status", "created");
                } else if (countDownLatchAfterCreateThread != null) {
                    LogUtil.w(TAG, "达到等待超时时间，可能创建子线程失败");
                    status = TaskStatus.FAILED.getKey();
                    errorCode = ErrorCode.ERROR_PROCESS_EXECUTE_TIMEOUT.getKey();
                    result.put("threads_status", "failed");
                }
            } catch (InterruptedException e) {
                // An interrupt while waiting on the start latch interrupts the capture threads
                // through stop, and status and errorCode keep their earlier values.
                LogUtil.i(TAG, "收到中断信号");
                stop();
            }
            LogUtil.i(TAG, String.format(Locale.getDefault(), "TaskId=%d End ", taskID));
            // Records errorCode as it stands when executeTask returns; the background thread never
            // rewrites this key.
            result.put("event_code", String.valueOf(errorCode));
            long executeTaskEnd = System.currentTimeMillis();
            result.put("event_total_time",String.valueOf(executeTaskEnd - executeTaskStart));
        }
    }

    /**
     * Parses type_filter as "type:filter" entries separated by ";". For example, "base:;radio:RIL"
     * yields a base thread with no filter and a radio thread filtered with "-s RIL". An entry with
     * no colon, such as "main", gets an empty filter.
     */
    private int initLogCatThread() {
        String[] typeFilters = data.get("type_filter").split(";");
        for (String typeFilter : typeFilters) {
            String[] typeAndFilter = typeFilter.split(":");
            String type = typeAndFilter[0].trim();
            String filter = "";
            if (typeAndFilter.length > 1) {
                filter = typeAndFilter[1].trim();
            }
            try {
                final LogCatType logCatType = LogCatType.valueOf(type);
                // Keys are the buffer names, so a repeated type keeps only its first entry and
                // filter.
                if (threadMap.containsKey(logCatType.getValue())) {
                    LogUtil.i(TAG, "type[%s]已存在");
                } else {
                    LogcatThread logcatThread = new LogcatThread(filter, logCatType);
                    logcatThread.setDaemon(true);
                    logcatThread.setName(String.format("enq_log_%s_thread", logCatType.getValue()));
                    threadMap.put(logCatType.getValue(), logcatThread);
                }
            } catch (Exception e) {
                LogUtil.e(TAG, String.format("日志类型[%s]不存在", typeFilter));
            }
        }
        // Fails only when no entry produced a thread.
        return (threadMap.size() < 1) ? ErrorCode.ERROR_PARAM_REQ_INVALID.getKey()
                : ErrorCode.SUCCESS.getKey();
    }

    /**
     * Starts every capture thread and blocks for the requested duration or until all of them end,
     * whichever comes first.
     */
    private int startLogCatThread() {
        if (countDownLatch != null) {
            countDownLatch = null;
        }
        // A fresh latch is made before any thread starts, so no thread can count down a stale one.
        countDownLatch = new CountDownLatch(threadMap.size());
        long threadStart = System.currentTimeMillis();
        try {
            for (final LogcatThread logcatThread : threadMap.values()) {
                LogUtil.i(TAG, String.format("线程[%s]启动", logcatThread.getName()));
                logcatThread.start();
            }
            // Seconds, held between 1 and 3600 by checkParamValid.
            long duration = Integer.parseInt(data.get("duration"));
            if (countDownLatch.await(duration, TimeUnit.SECONDS)) {
                LogUtil.w(TAG, "所有子线程已停止");
            } else {
                LogUtil.i(TAG, "达到执行超时时间，主动停止子线程");
                // stop interrupts the threads; the untimed await then blocks until each thread has
                // closed its process and file and counted down.
                stop();
                countDownLatch.await();
            }
        } catch (InterruptedException e) {
            LogUtil.i(TAG, "收到中断信号");
            stop();
        }
        long threadExecInterval = System.currentTimeMillis() - threadStart;
        // Wall-clock capture time in milliseconds, including the wait after a timeout.
        result.put("exec_time", String.valueOf(threadExecInterval));
        return ErrorCode.SUCCESS.getKey();
    }

    /**
     * Compresses the task's log folder and, only if that succeeds, uploads the archive with the
     * url, authCode and method from data.
     */
    public int uploadFiles() {
        int errorCode;
        if (!zipFiles()) {
            LogUtil.e(TAG, "生成压缩文件失败");
            errorCode = ErrorCode.ERROR_SYSTEM_IO.getKey();
        } else {
            String fileName = data.get("destName");
            String authCode = data.get("authCode");
            String url = data.get("url");
            String method = data.get("method");
            // The upload's own return code becomes the task's error code.
            errorCode = ReportBase.getInstance().upload2Tdm(zipFilePath, fileName, url, authCode, method);
        }
        return errorCode;
    }

    /**
     * Returns false when either folder is missing, when destName resolves outside the zip folder,
     * or when compression fails.
     */
    private boolean zipFiles() {
        boolean ok = false;
        File logcatDir = new File(logCatDirPath);
        File zipDir = new File(logCatZipPath);
        if (logcatDir.exists() && zipDir.exists()) {
            String zipFileName = data.get("destName");
            zipFilePath = logCatZipPath + zipFileName;
            // Rejects names that would place the archive outside the zip folder.
            if (!isInsideDir(zipDir, zipFilePath)) {
                LogUtil.e(TAG, String.format("压缩文件路径[%s]无效", zipFileName));
                return false;
            }
            ok = FileUtil.compress(logCatDirPath, zipFilePath);
        }
        return ok;
    }

    /**
     * Compares canonical paths with a trailing separator. With dir /x/zipFiles, "../a.zip"
     * resolves to /x/a.zip and fails the prefix test, and a path that resolves to dir itself also
     * fails. Any canonicalization error counts as outside.
     */
    private static boolean isInsideDir(File dir, String path) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return new File(path).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Interrupts every capture thread and empties the map, so a second call does nothing.
     */
    public void stop() {
        if (threadMap.size() >= 1) {
            for (final LogcatThread thread : threadMap.values()) {
                if (thread != null) {
                    thread.interrupt();
                }
            }
            threadMap.clear();
        }
    }

    @Override
    public boolean checkParamValid() {
        if (data == null) {
            return false;
        }
        if (!data.containsKey("authCode") || data.get("authCode") == null
                || data.get("authCode").length() < 1) {
            return false;
        }
        if (!data.containsKey("url") || data.get("url") == null
                || data.get("url").length() < 1) {
            return false;
        }
        if (!data.containsKey("destName") || data.get("destName") == null
                || data.get("destName").length() < 1) {
            return false;
        }
        if (!data.containsKey("method") || data.get("method") == null
                || data.get("method").length() < 1) {
            data.put("method", "tdm-binary");
        }
        if (!data.containsKey("type_filter") || data.get("type_filter") == null
                || data.get("type_filter").length() < 1) {
            data.put("type_filter", "base:");
        }
        if (!data.containsKey("duration") || data.get("duration") == null
                || data.get("duration").length() < 1) {
            data.put("duration", "3600");
        }
        if (!data.containsKey("max_size") || data.get("max_size") == null
                || data.get("max_size").length() < 1) {
            data.put("max_size", String.valueOf(maxFileSize));
        }
        long maxSize;
        int duration;
        try {
            maxSize = Long.parseLong(data.get("max_size"));
            duration = Integer.parseInt(data.get("duration"));
        } catch (NumberFormatException e) {
            return false;
        }
        // max_size is in megabytes; a value outside 1..1024 falls back to 1024, so "2048" becomes
        // "1024".
        if ((maxSize < 1) || (maxSize > maxFileSize)) {
            data.put("max_size", String.valueOf(maxFileSize));
        }
        // "0" or "7200" both become 3600 seconds.
        if ((duration > 3600) || (duration < 1)) {
            duration = 3600;
            data.put("duration", String.valueOf(duration));
        }
        if (!data.containsKey("sensitiveInfo") || data.get("sensitiveInfo") == null) {
            data.put("sensitiveInfo", "");
        }
        return true;
    }

    /**
     * Constant names double as the type strings accepted in type_filter. base captures without a
     * -b option; the others select their buffer with -b.
     */
    private enum LogCatType {
        base("base"),
        radio("radio"),
        system("system"),
        events("events"),
        main("main");

        private String value;

        public String getValue() {
            return value;
        }

        public void setValue(String val) {
            value = val;
        }

        LogCatType(String value) {
            this.value = value;
        }
    }

    /**
     * log打印线程
     */
    private class LogcatThread extends Thread {
        /**
         * 日志类型
         */
        private LogCatType type;
        /**
         * param 里解析出的筛查条件
         */
        private String filter;

        /**
         * For radio with filter RIL this becomes: /system/bin/logcat -b radio -s RIL.
         */
        List<String> logCmdList = new ArrayList<>();

        /**
         * logcat -c clears the log, so the capture starts from an empty buffer.
         */
        List<String> logClearCmdList = new ArrayList<>();
        /**
         * For type radio this is <task folder>/logcat_radio.log; it stays empty if the task folder
         * was unset when the thread was built.
         */
        String logcatPath = "";

        /**
         * Used only for a timed idle wait that an interrupt can break.
         */
        private final Object lockObject = new Object();

        LogcatThread(String filter, LogCatType type) {

            this.type = type;
            this.filter = filter;

            logCmdList.add("/system/bin/logcat");
            if (type != LogCatType.base) {
                logCmdList.add("-b");
                logCmdList.add(type.getValue());
            }
            if (filter != null && !filter.isEmpty()) {
                logCmdList.add("-s");
                logCmdList.add(filter);
            }
            logClearCmdList.add("/system/bin/logcat");
            logClearCmdList.add("-c");
            if (logCatDirPath.length() > 0) {
                logcatPath = String.format("%s/logcat_%s.log", logCatDirPath, type.getValue());
            }
        }

        @Override
        public void run() {
            super.run();
            // Signals executeTask that this thread has started.
            if (countDownLatchAfterCreateThread != null) {
                countDownLatchAfterCreateThread.countDown();
            }
            ProcessBuilder processBuilder;
            InputStream logInput = null;
            Process process = null;
            FileOutputStream fileOutputStream = null;
            LogUtil.i(TAG, String.format("日志线程[%s]开始执行[type=%s][filter=%s]", this.getName(), type.getValue(), filter));

            // Any file from an earlier run is removed, then checked again, so capture always
            // starts in a new, empty file.
            if (!FileUtil.deleteFile(logcatPath)) {
                LogUtil.e(TAG, String.format("删除文件[%s]失败", logcatPath));
            }
            File file = new File(logcatPath);
            if (file.exists()) {
                if (!file.delete()) {
                    LogUtil.e(TAG, String.format("删除文件[%s]失败", logcatPath));
                }
            }
            processBuilder = new ProcessBuilder();
            try {
                // A failure here only records the type as failed; the thread still counts down the
                // finish latch.
                if (!file.createNewFile()) {
                    LogUtil.e(TAG, String.format("创建文件[%s]失败", logcatPath));
                    resultBuffer.append(String.format("%s:failed;", type.getValue()));
                } else {
                    LogUtil.i(TAG, String.format("创建文件[%s]成功", logcatPath));
                    LogUtil.i(TAG, String.format("开始采集[%s]日志", type.getValue()));
                    fileOutputStream = new FileOutputStream(file, true);
                    // The clear command runs to completion before capture starts.
                    Process clearProcess = processBuilder.command(logClearCmdList).start();
                    clearProcess.waitFor();
                    clearProcess.destroy();
                    process = processBuilder.command(logCmdList).start();

                    logInput = process.getInputStream();
                    InputStreamReader inputReader = new InputStreamReader(logInput);
                    BufferedReader logReader = new BufferedReader(inputReader);
                    boolean runFlag = true;

                    // Converts megabytes to bytes: the default 1024 gives 1073741824 bytes.
                    long maxSize = Long.parseLong(data.get("max_size")) * 1024 * 1024;
                    long fileCurrentSize = 0;

                    while (true) {
                        // Reads only when a line is ready, so readLine does not block and the
                        // interrupt check runs at least every 300 ms.
                        if (!isInterrupted() && logReader.ready()) {
                            String line = logReader.readLine();
                            if (line != null) {
                                byte[] buffer = (String.format("%s\n", line)).getBytes();
                                //写入文件
                                fileOutputStream.write(buffer);
                                fileCurrentSize += buffer.length;
                                // Below the cap the loop reads the next line at once; reaching the
                                // cap ends the capture with this line already written.
                                if (fileCurrentSize < maxSize) {
                                    continue;
                                }
                                runFlag = false;
                            }
                        }
                        // Sleeps up to 300 ms when no output is waiting; an interrupt during the
                        // wait lands in the InterruptedException handler.
                        if (runFlag && !logReader.ready()) {
                            synchronized (lockObject) {
                                lockObject.wait(300);
                            }
                        }
                        if (isInterrupted() || !runFlag) break;
                    }
                    LogUtil.i(TAG, String.format("停止采集[%s]日志", type.getValue()));
                    resultBuffer.append(String.format("%s:done;", type.getValue()));
                }
            } catch (IOException e) {
                LogUtil.e(TAG, String.format("创建文件[%s]失败", logcatPath));
                resultBuffer.append(String.format("%s:failed;", type.getValue()));
            } catch (InterruptedException e) {
                LogUtil.e(TAG, String.format("线程[%s]被中断", this.getName()));
                resultBuffer.append(String.format("%s:done;", type.getValue()));
            } catch (NumberFormatException e) {
                LogUtil.e(TAG, String.format("线程[%s]获取最大值失败", this.getName()));
                resultBuffer.append(String.format("%s:failed;", type.getValue()));
            } finally {
                if (logInput != null) {
                    try {
                        logInput.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (process != null) {
                    process.destroy();
                }
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            LogUtil.i(TAG, String.format("日志线程[%s]结束执行[type=%s][filter=%s]", this.getName(), type.getValue(), filter));
            // Must run after cleanup, because startLogCatThread's untimed await depends on every
            // thread reaching it.
            if (countDownLatch != null) {
                countDownLatch.countDown();
            }
        }
    }

}
