/*
 * Uploads one app file as a local task: executeLocalTask validates the parameters on the caller's
 * thread and then starts a thread that zips the file into ENQSDK/zipfiles under the external files
 * dir, checks the zip's size, uploads it and deletes it. The thread's finally block always sends
 * one result, both to the callback and to the report service. checkParam may write a default
 * method into the parameter map, and the thread reads that map later, so validation must run
 * before the thread starts.
 */
package com.fensavio.transceiver.transceivertool.local;

import com.fensavio.transceiver.TransceiverManager;
import com.fensavio.transceiver.VmpCallback;
import com.fensavio.transceiver.transceivertool.constant.ErrorCode;
import com.fensavio.transceiver.transceivertool.json.LocalTaskParam;
import com.fensavio.transceiver.transceivertool.report.ReportBase;
import com.fensavio.transceiver.transceivertool.util.FileUtil;
import com.fensavio.transceiver.transceivertool.util.LogUtil;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Local task that zips one file of the app and uploads it (param logPath, destName, url, authCode,
 * method "tdm-binary" or "cos-put"). The caller gets the validation code; the upload result comes
 * later through the callback and the report.
 */
public class UploadFile implements ILocalTask {
    /**
     * 20 × 1024 × 1024 bytes, which is 20 MiB; the limit applies to the source file and again to
     * the zip.
     */
    private static final long MAX_FILE_SIZE = 20971520L;

    @Override
    public int executeLocalTask(LocalTaskParam rawData, String taskUuid, VmpCallback callback) {
        int ret = checkParam(rawData.param);
        // A failed check is returned straight away, no thread starts, and the callback is never
        // called.
        if (ret != ErrorCode.SUCCESS.getKey()) {
            return ret;
        }
        // The thread gets the same rawData, including any method default that checkParam put into
        // its map.
        new Thread(new AsyncTask(rawData, taskUuid, callback), "enqUploadFile").start();
        return ErrorCode.SUCCESS.getKey();
    }

    @Override
    public int checkParam(HashMap<String, String> param) {
        // The app context is needed to resolve paths, so nothing is checked before init.
        if (TransceiverManager.getInstance().getAppContext() == null) {
            LogUtil.e("ENQSDK", "please init first");
            return ErrorCode.ERROR_DATA_INIT_INVALID.getKey();
        }
        String logPath = param.get("logPath");
        String destName = param.get("destName");
        // destName becomes the zip file name, so rejecting '/' and ".." keeps the zip inside
        // zipfiles; for example "a/b.zip" returns ERROR_PARAM_TASK_INVALID.
        if (logPath == null || logPath.length() < 1 || destName == null || destName.length() < 1
                || destName.contains("/") || destName.contains("..")) {
            LogUtil.e("ENQSDK", "logPath or destName invalid");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }
        // A missing or null method becomes "tdm-binary"; the caller's map is changed in place.
        if (!param.containsKey("method") || param.get("method") == null) {
            param.put("method", "tdm-binary");
        }
        // Any ".." is rejected, and an absolute path must pass isAppPath; a relative path such as
        // "logs/a.txt" is resolved later under the external files dir.
        if (logPath.contains("..") || (logPath.startsWith("/")
                && !FileUtil.isAppPath(TransceiverManager.getInstance().getAppContext(), logPath))) {
            LogUtil.e("ENQSDK", "logPath is outside the app");
            return ErrorCode.ERROR_PRIVATE_FILE.getKey();
        }
        File file = new File(resolve(logPath));
        // isFile is false both for a missing path and for a directory.
        if (!file.isFile()) {
            LogUtil.e("ENQSDK", "no file " + file.getPath());
            return ErrorCode.ERROR_SYSTEM_NO_FILE.getKey();
        }
        // Both ends are rejected: a 0-byte file, and a file of 20971521 bytes or more.
        if (file.length() < 1 || file.length() > MAX_FILE_SIZE) {
            LogUtil.e("ENQSDK", "file size is not ok: " + file.length());
            return ErrorCode.ERROR_SYSTEM_FILE_SIZE.getKey();
        }
        return ErrorCode.SUCCESS.getKey();
    }

    /**
     * An absolute path is used as it is; a relative one is joined to the external files dir with
     * the platform separator.
     */
    private static String resolve(String logPath) {
        if (logPath.startsWith("/")) {
            return logPath;
        }
        return FileUtil.getExFileDir(TransceiverManager.getInstance().getAppContext()) + File.separator + logPath;
    }

    private static class AsyncTask implements Runnable {
        private final LocalTaskParam rawData;
        private final String uuid;
        private final VmpCallback callback;

        AsyncTask(LocalTaskParam rawData, String uuid, VmpCallback callback) {
            this.rawData = rawData;
            this.uuid = uuid;
            this.callback = callback;
        }

        @Override
        public void run() {
            // Success by default; the early returns below still pass through finally, so a result
            // is always sent.
            int resCode = ErrorCode.SUCCESS.getKey();
            String resMsg = "";
            JSONObject data = new JSONObject();
            long startTime = System.currentTimeMillis();
            HashMap<String, String> param = rawData.param;
            try {
                TransceiverManager.getInstance().refreshNetworkInfo();
                // The path is resolved again here, so it gives the same file that checkParam
                // checked.
                File src = new File(resolve(param.get("logPath")));
                String zipDir = FileUtil.getExFileDir(TransceiverManager.getInstance().getAppContext()) + "/ENQSDK/zipfiles";
                String zipPath = zipDir + "/" + param.get("destName");
                // A failure to make the directory or to compress leaves data empty and reports
                // ERROR_SYSTEM_COMPRESS.
                if (!FileUtil.createDirs(zipDir) || !FileUtil.compress(new File[]{src}, zipPath)) {
                    resCode = ErrorCode.ERROR_SYSTEM_COMPRESS.getKey();
                    resMsg = "compress failed";
                    return;
                }
                // data is filled before the size check, so the report for an oversize zip still
                // carries both sizes.
                long zipSize = FileUtil.getFileSize(zipPath);
                data.put("filename", src.getName());
                data.put("filesize", String.valueOf(src.length()));
                data.put("zipsize", String.valueOf(zipSize));
                data.put("server_path", param.get("destName"));
                // The zip can still go over the limit, for example with an already-compressed
                // source file; it is then deleted without being uploaded.
                if (zipSize > MAX_FILE_SIZE) {
                    FileUtil.deleteFile(zipPath);
                    resCode = ErrorCode.ERROR_SYSTEM_FILE_SIZE.getKey();
                    resMsg = "compressed file too large";
                    return;
                }
                resCode = ReportBase.getInstance().upload2Tdm(zipPath, param.get("destName"), param.get("url"),
                        param.get("authCode"), param.get("method"));
                // The zip is deleted after the upload whatever its result; only a failure sets a
                // message.
                FileUtil.deleteFile(zipPath);
                if (resCode != ErrorCode.SUCCESS.getKey()) {
                    resMsg = "upload failed";
                }
            } catch (Exception e) {
                // Any exception becomes ERROR_TASK_FAIL_UNKNOWN, with the exception text as the
                // message.
                resCode = ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey();
                resMsg = e.toString();
                LogUtil.e("ENQSDK", String.format("Exception:%s", e.toString()));
            } finally {
                try {
                    // The callback receives {"localTaskApi":{code, msg, param, data, cmd}} as a
                    // string.
                    JSONObject detailData = new JSONObject();
                    detailData.put("code", resCode);
                    detailData.put("msg", resMsg);
                    detailData.put("param", LocalTaskParam.generateJsonStr(rawData));
                    detailData.put("data", data);
                    detailData.put("cmd", rawData.cmd);
                    JSONObject jsonData = new JSONObject();
                    jsonData.put("localTaskApi", detailData);
                    if (callback != null) {
                        callback.notifySystemInfo(jsonData.toString());
                    }

                    // The report sends invokeCode as "" and executeTime in milliseconds since run
                    // began, which covers compression and upload.
                    HashMap<String, String> msg = new HashMap<String, String>();
                    msg.put("type", rawData.type);
                    msg.put("cmd", rawData.cmd);
                    msg.put("name", rawData.name);
                    msg.put("param", LocalTaskParam.generateJsonStr(rawData));
                    msg.put("taskUuid", uuid);
                    msg.put("invokeCode", "");
                    msg.put("executeCode", String.valueOf(resCode));
                    msg.put("executeTime", String.valueOf(System.currentTimeMillis() - startTime));
                    msg.put("executeResult", data.toString());
                    ReportBase.getInstance().report2Tdm("localTaskApi", msg);
                } catch (Exception e) {
                    LogUtil.e("ENQSDK", String.format("Exception:%s", e.toString()));
                }
            }
        }
    }
}
