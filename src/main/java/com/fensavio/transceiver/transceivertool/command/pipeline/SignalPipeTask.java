/*
 * Runs one signal-pipe terminal command and records its outcome in the result map. The constructor
 * copies the command data and pre-fills every report field. checkParamValid checks the signal
 * length and defaults sensitiveInfo. executeTask then checks the config switch, the OS version and
 * the signal. It routes the signal to either opening the SDK log mode, closing it, or passing it
 * to the registered game callback. The finally block writes the event code and total run time on
 * every exit.
 */
package com.fensavio.transceiver.transceivertool.command.pipeline;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.fensavio.transceiver.TransceiverManager;
import com.fensavio.transceiver.transceivertool.command.TNetCommandTask;
import com.fensavio.transceiver.transceivertool.constant.ErrorCode;
import com.fensavio.transceiver.transceivertool.constant.TaskStatus;
import com.fensavio.transceiver.transceivertool.util.CosSigUtil;
import com.fensavio.transceiver.transceivertool.util.FileUtil;
import com.fensavio.transceiver.transceivertool.util.LogUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * 终端指令由指令码（cmd）与消息体（data）构成，消息体数据结构如下：
 * 参数名             参数类型    取值类型                  参数描述         是否必填
 * signal          string    string(1~1024)          透传给游戏的信息       是
 * sensitiveInfo   string    string                  用于增强安全性         否（缺省时置为空串）
 *
 */
public class SignalPipeTask extends TNetCommandTask {

    /**
     * Builds the task and pre-fills the result map. Every report key therefore exists as an empty
     * string even when executeTask returns early, before any signal_* or client fields are set.
     */
    public SignalPipeTask(String name, long taskID, String type, Map<String, String> data, String taskScene) {
        this.name = name;
        this.taskScene = taskScene;
        this.taskID = taskID;
        this.type = type;

        this.result = new HashMap<>();

        // putAll copies the caller's entries into a map this task owns, so later writes such as
        // the sensitiveInfo default stay local; a null data map makes HashMap.putAll throw
        // NullPointerException here.
        this.data = new HashMap<>();
        this.data.putAll(data);

        this.result.put("taskScene", taskScene);
        this.result.put("taskid", String.valueOf(taskID));
        this.result.put("event_id", CosSigUtil.getUUID());
        this.result.put("event_type", name);
        this.result.put("client_addr", "");
        this.result.put("network_type", "");
        this.result.put("signal_name", "");
        this.result.put("signal_time", "");
        this.result.put("signal_result", "");
        this.result.put("event_code", "");
        this.result.put("event_total_time", "");
    }

    @Override
    public void executeTask() {
        // Start time kept for event_total_time, which the finally block computes whichever way the
        // method exits.
        long executeTaskStart = System.currentTimeMillis();
        LogUtil.i("ENQSDK", String.format(Locale.getDefault(), "TaskId=%d Begin: msg=%s,startTimeStamp=%d", this.taskID, this.data.toString(), executeTaskStart));

        try {
            // 配置文件是否关闭
            if (!TransceiverManager.getInstance().getControlConfig().getSignalpipeAvailable()) {
                LogUtil.d("ENQSDK", "[SignalPipeTask.executeTask] failed,callback func is closed");
                this.status = TaskStatus.FAILED.getKey();
                this.errorCode = ErrorCode.ERROR_CONFIG_FUNC_CLOSE.getKey();
                return;
            }

            // 系统版本是否不低于android 5.0
            if (!checkOSVersion()) {
                LogUtil.e("ENQSDK", String.format(Locale.getDefault(), "TaskId=%d Failed: CheckOSVersion fail", this.taskID));

                this.status = TaskStatus.FAILED.getKey();
                this.errorCode = ErrorCode.ERROR_OSVERSION_UNSUPPORT.getKey();
                return;
            }

            // 数据是否正常
            String signalCtx = this.data.get("signal");
            // A missing signal fails the task with ERROR_AUTH_DECRYPT, leaving signal_name and
            // client fields empty.
            if (signalCtx == null) {
                LogUtil.e("ENQSDK", String.format(Locale.getDefault(), "TaskId=%d Failed: CheckContext fail", this.taskID));
                this.status = TaskStatus.FAILED.getKey();
                this.errorCode = ErrorCode.ERROR_AUTH_DECRYPT.getKey();
                return;
            }

            // 过滤自定义指令
            if (signalCtx.compareToIgnoreCase("D00QPGxYAdSXy67zRwv") == 0) {
                LogUtil.i("ENQSDK", String.format(Locale.getDefault(), "TaskId=%d signalCtx=%s:sdk openSDKLogMode execute begin ", this.taskID, signalCtx));
                long callbackStart = System.currentTimeMillis();
                int callbackExecuteRes = openSDKLogMode();
                this.result.put("signal_time", String.valueOf(System.currentTimeMillis() - callbackStart));
                LogUtil.i("ENQSDK", String.format(Locale.getDefault(), "TaskId=%d signalCtx=%s:sdk openSDKLogMode execute end ", this.taskID, signalCtx));
                this.result.put("signal_result", String.valueOf(callbackExecuteRes));
                this.errorCode = ErrorCode.SUCCESS.getKey();
            }
            else if (signalCtx.compareToIgnoreCase("D99QmaNDQhsfTUJMkWj") == 0) {
                LogUtil.i("ENQSDK", String.format(Locale.getDefault(), "TaskId=%d signalCtx=%s:sdk closeSDKLogMode execute begin ", this.taskID, signalCtx));
                long callbackStart = System.currentTimeMillis();
                int callbackExecuteRes = closeSDKLogMode();
                this.result.put("signal_time", String.valueOf(System.currentTimeMillis() - callbackStart));
                LogUtil.i("ENQSDK", String.format(Locale.getDefault(), "TaskId=%d signalCtx=%s:sdk closeSDKLogMode execute end ", this.taskID, signalCtx));
                this.result.put("signal_result", String.valueOf(callbackExecuteRes));
                this.errorCode = ErrorCode.SUCCESS.getKey();
            } else if (TransceiverManager.getInstance().signalPipeCallback == null) {
                LogUtil.i("ENQSDK", String.format(Locale.getDefault(), "TaskId=%d Fail:game callback unregisted ", this.taskID));
                this.result.put("signal_time", "0");
                this.result.put("signal_result", ErrorCode.ERROR_PROCESS_NO_CMD.getKeyStr());
                this.errorCode = ErrorCode.ERROR_PROCESS_NO_CMD.getKey();
            } else {
                LogUtil.i("ENQSDK", String.format(Locale.getDefault(), "TaskId=%d signalCtx=%s:game callback execute begin ", this.taskID, signalCtx));
                long callbackStart = System.currentTimeMillis();
                // The game receives the signal wrapped as JSON, e.g. signal abc becomes
                // {"signalpipe":"abc"}; the callback's int return is stored as signal_result, and
                // any exception it or JSONObject.put throws falls to the catch.
                JSONObject jsonData = new JSONObject();
                jsonData.put("signalpipe", signalCtx);
                int callbackExecuteRes = TransceiverManager.getInstance().signalPipeCallback.notifySystemInfo(jsonData.toString());
                this.result.put("signal_time", String.valueOf(System.currentTimeMillis() - callbackStart));
                LogUtil.i("ENQSDK", String.format(Locale.getDefault(), "TaskId=%d signalCtx=%s:game callback execute end ", this.taskID, signalCtx));
                this.result.put("signal_result", String.valueOf(callbackExecuteRes));
                this.errorCode = ErrorCode.SUCCESS.getKey();
            }
            // Client address, network type and signal name are filled only after one of the four
            // routes completes without an exception.
            this.result.put("client_addr", TransceiverManager.getInstance().localIp4);
            this.result.put("network_type", TransceiverManager.getInstance().netaccesstype);
            this.result.put("signal_name", signalCtx);

            this.status = TaskStatus.DONE.getKey();

        } catch (Exception e) {
            // Any exception marks the task FAILED with an unknown-error code; result fields
            // written before the throw keep their values.
            this.status = TaskStatus.FAILED.getKey();
            this.errorCode = ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey();
            LogUtil.i("ENQSDK", String.format(Locale.getDefault(), "TaskId=%d Fail:%s ", this.taskID, e.toString()));
        } finally {
            LogUtil.i("ENQSDK", String.format(Locale.getDefault(), "TaskId=%d End ", this.taskID));

            // This runs on every exit from the try, including the early config-closed, OS-version
            // and null-signal returns and any caught exception.
            this.result.put("event_code", String.valueOf(errorCode));

            // Elapsed milliseconds from entry, e.g. start 1000 and end 1250 give "250".
            long executeTaskEnd = System.currentTimeMillis();
            this.result.put("event_total_time", String.valueOf(executeTaskEnd - executeTaskStart));
        }
    }

    @Override
    public boolean checkParamValid() {

        if (this.data == null) {
            return false;
        }

        // Only the presence of the "type" key is required; its value may be null.
        if (!this.data.containsKey("type")) {
            return false;
        }

        // 检查参数是否正确
        if (!this.data.containsKey("signal") || this.data.get("signal") == null ||
                this.data.get("signal").length() < 1 || this.data.get("signal").length() > 1024) {
            // The signal must be 1 to 1024 characters inclusive: an empty string or 1025
            // characters is rejected, 1024 is accepted.
            return false;
        }

        // sensitiveInfo 缺省时置为空串
        if (!this.data.containsKey("sensitiveInfo") || this.data.get("sensitiveInfo") == null) {
            // Stores an empty string so later readers of sensitiveInfo never see a missing key or
            // null.
            this.data.put("sensitiveInfo", "");
        }

        return true;
    }

    private boolean checkOSVersion() {
        boolean result = false;

        // LOLLIPOP is API level 21; any lower SDK_INT makes executeTask fail with
        // ERROR_OSVERSION_UNSUPPORT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            result = true;
        }
        return result;
    }

    // 自定义指令: 打开SDK的日志模式，日志写本地日志文件
    private int openSDKLogMode() {
        // Without an application context no file work is attempted and ERROR_DATA_INIT_INVALID is
        // returned.
        Context context = TransceiverManager.getInstance().getAppContext();
        if (context == null) {
            return ErrorCode.ERROR_DATA_INIT_INVALID.getKey();
        }

        try {
            String appExFilesDir = FileUtil.getExFileDir(context);
            // The log path is <external files dir>/ENQSDK/enq.log; the directory is created before
            // the file so createFile has a parent.
            String logFilePath = String.format("%s/ENQSDK/%s", appExFilesDir, "enq.log");
            FileUtil.createDirs(String.format("%s/ENQSDK/", appExFilesDir));
            FileUtil.createFile(logFilePath);

            // 打开日志文件
            if (LogUtil.checkDebugLogFile(logFilePath)) {
                LogUtil.d("ENQSDK", "found log file. logfile path: " + logFilePath);
                LogUtil.setLevel(Log.VERBOSE);
            }

        } catch (Exception e) {
            LogUtil.e("ENQSDK", e.toString());
            // Any failure while resolving or creating the directory or file is reported as
            // ERROR_SYSTEM_IO.
            return ErrorCode.ERROR_SYSTEM_IO.getKey();
        }
        LogUtil.i("ENQSDK", "开启SDK日志模式成功");
        return ErrorCode.SUCCESS.getKey();
    }

    // 自定义指令: 关闭SDK的日志模式，取消写本地日志文件
    private int closeSDKLogMode() {
        // Same context requirement and error key as openSDKLogMode.
        Context context = TransceiverManager.getInstance().getAppContext();
        if (context == null) {
            return ErrorCode.ERROR_DATA_INIT_INVALID.getKey();
        }

        try {
            String appExFilesDir = FileUtil.getExFileDir(context);
            // Rebuilds exactly the path openSDKLogMode creates, so the file it made is the one
            // removed.
            String logFilePath = String.format("%s/ENQSDK/%s", appExFilesDir, "enq.log");

            File file = new File(logFilePath);
            if (file.exists()) {
                // The boolean returned by delete is only logged; a failed delete does not change
                // the returned code.
                LogUtil.v("ENQSDK", String.valueOf(file.delete()));
            }

            // Log modes are closed after the file is removed; the success message that follows is
            // written through android.util.Log rather than LogUtil.
            LogUtil.closeAllLogMode();
            Log.i("ENQSDK", "关闭SDK日志模式成功");
        } catch (Exception e) {
            LogUtil.e("ENQSDK", e.toString());
            // Exceptions from path lookup, deletion or closing the log modes return
            // ERROR_SYSTEM_IO.
            return ErrorCode.ERROR_SYSTEM_IO.getKey();
        }
        return ErrorCode.SUCCESS.getKey();
    }

}
