/*
 * Uploads log files from the app's external files directory. checkParamValid copies and defaults
 * the request map into the *Param fields, and executeTask reads those fields, so it must run after
 * checkParamValid. executeTask checks the path and gathers the matching files. With several files
 * it fans out into one child TransferFileTask per file; with a single file it zips that file under
 * ENQSDK/zipfiles and passes the zip to ReportBase.upload2Tdm. The result map is filled as the
 * task goes, and its event_code and timing entries are written in a finally block.
 */
package com.fensavio.transceiver.transceivertool.command.transferfile;

import com.fensavio.transceiver.TransceiverManager;
import com.fensavio.transceiver.transceivertool.command.TNetCommandTask;
import com.fensavio.transceiver.transceivertool.constant.ErrorCode;
import com.fensavio.transceiver.transceivertool.constant.TaskStatus;
import com.fensavio.transceiver.transceivertool.report.ReportBase;
import com.fensavio.transceiver.transceivertool.util.CosSigUtil;
import com.fensavio.transceiver.transceivertool.util.FileUtil;
import com.fensavio.transceiver.transceivertool.util.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 上传文件任务类.
 */
public class TransferFileTask extends TNetCommandTask {
    /**
     * Snapshot of one candidate file: the modification time and length are read once at
     * construction, so later size checks use these values rather than re-reading the disk. Natural
     * order is oldest first, and callers reverse the sorted list to get newest first.
     */
    private static class UploadFileInfo implements Comparable<UploadFileInfo>{
        private File fileHandle;
        private long modifyTime;
        private long fileSize;

        private UploadFileInfo(File fileHandle) {
            this.fileHandle = fileHandle;
            this.modifyTime = fileHandle.lastModified();
            this.fileSize = fileHandle.length();
        }

        @Override
        public int compareTo(UploadFileInfo o) {
            return Long.compare(this.modifyTime, o.modifyTime);
        }
    }

    /**
     * Filled by checkParamValid from the data map; the empty and zero defaults are what
     * executeTask sees if validation never ran.
     */
    private String logPathParam = "";
    private String authCodeParam = "";
    private String authCodesParam = "";
    private String urlParam = "";
    private String destNameParam = "";
    private String methodParam = "";
    /**
     * Once checkParamValid has run, maxFileNumParam lies in 1..10 and maxFileSizeParam in
     * 1..104857600 bytes (100 × 1024 × 1024); out-of-range or unparsable input falls back to the
     * upper bound.
     */
    private int maxFileNumParam = 0;
    private long maxFileSizeParam = 0;

    /**
     * Copies msg into a new data map, so later defaults and child-task copies do not write into
     * the caller's map. Every report key is seeded with an empty string, so the result has the
     * same key set even when the task fails early.
     */
    public TransferFileTask(String name,
                            long taskID, String type,
                            Map<String,String> msg,
                            String taskScene) {
        this.name = name;
        this.taskScene = taskScene;
        this.taskID = taskID;
        this.type = type;
        this.result = new HashMap<>();
        this.data = new HashMap<>();
        this.data.putAll(msg);

        this.result.put("taskScene", taskScene);
        this.result.put("taskid", String.valueOf(taskID));
        this.result.put("event_id", CosSigUtil.getUUID());
        this.result.put("event_type", name);
        this.result.put("network_type", "");
        this.result.put("client_addr", "");
        this.result.put("filename", "");
        this.result.put("filesize", "");
        this.result.put("client_path", "");
        this.result.put("server_path", "");
        this.result.put("upload_time", "");
        this.result.put("event_code", "");
        this.result.put("event_total_time", "");
    }

    @Override
    public void executeTask() {
        long executeTaskStart = System.currentTimeMillis();
        // 日志中不输出鉴权信息
        Map<String, String> logData = new HashMap<>(this.data);
        logData.remove("authCode");
        logData.remove("authCodes");
        LogUtil.i("ENQSDK", String.format(Locale.getDefault(),
                "TaskId=%d Begin: msg=%s,startTimeStamp=%d", this.taskID, logData.toString(), executeTaskStart));
        try {
            // Runs on the raw parameter before any prefixing, so a relative path is only checked
            // for '..' here and is then anchored under the external files directory below.
            if(!checkFileGDPR(this.logPathParam)) {
                LogUtil.e("ENQSDK", String.format(Locale.getDefault(),
                        "TaskId=%d Failed: checkFileGDPR fail", this.taskID));
                this.status = TaskStatus.FAILED.getKey();
                this.errorCode = ErrorCode.ERROR_PRIVATE_FILE.getKey();
                return;
            }

            // These report fields come from the raw data map, so filename and client_path hold the
            // unprefixed logPath.
            this.result.put("filename", this.data.get("logPath"));
            this.result.put("client_path", this.data.get("logPath"));
            this.result.put("server_path", this.data.get("destName"));
            this.result.put("network_type", TransceiverManager.getInstance().netaccesstype);
            this.result.put("client_addr", TransceiverManager.getInstance().localIp4);

            String logPath = this.logPathParam;
            // Relative paths are resolved against the external files directory; absolute ones are
            // used as given, having already passed FileUtil.isAppPath.
            if(!logPath.startsWith("/")) {
                logPath = FileUtil.getExFileDir(TransceiverManager.getInstance().getAppContext()) + File.separator + logPath;
            }

            // An empty list covers a missing parent directory, an unlistable directory, an invalid
            // regex, or no matching file.
            ArrayList<UploadFileInfo> fileList = getFileListOrderByTimeDesc(logPath);
            if (fileList.size() == 0) {
                LogUtil.e("ENQSDK", String.format(Locale.getDefault(),
                        "TaskId=%d Failed: Get src filelist is empty", this.taskID));
                this.status = TaskStatus.FAILED.getKey();
                this.errorCode = ErrorCode.ERROR_SYSTEM_FILELIST_EMPTY.getKey();
                return;
            }

            // With more than one file, this task uploads nothing itself: it queues one child task
            // per file and finishes as DONE, and each child's copy of the data carries a
            // single-file logPath.
            if(fileList.size() > 1) {
                // 一次多个文件
                String[] authCodeArrays = this.authCodesParam.split(";;");
                if (authCodeArrays.length - 1 < this.maxFileNumParam) {
                    LogUtil.e("ENQSDK", String.format(Locale.getDefault(),
                            "TaskId=%d Failed: maxFileNum=%d,authcode.size=%d", this.taskID, this.maxFileNumParam, authCodeArrays.length));
                    this.status = TaskStatus.FAILED.getKey();
                    this.errorCode = ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
                    return;
                }

                // At most maxFileNum children are queued even if more files exist. File i pairs
                // with code i + 1 and destination destName_(i + 1), e.g. report.zip_1 and
                // report.zip_2. When the list came from the sorted branch, the newest file gets
                // suffix _1.
                for (int i = 0; i < fileList.size() && i < this.maxFileNumParam; i++) {
                    String authCodeItem = authCodeArrays[i + 1];
                    String destNameItem = String.format(Locale.US, "%s_%d", this.destNameParam, i + 1);
                    String logPathItem = fileList.get(i).fileHandle.getPath();

                    // Each child starts from a copy of this task's data, so it inherits url,
                    // method, the limits and authCodes; only the three per-file keys are replaced.
                    HashMap<String, String> newTask = new HashMap<>(this.data);
                    newTask.put("authCode", authCodeItem);
                    newTask.put("destName", destNameItem);
                    newTask.put("logPath", logPathItem);
                    TransceiverManager.getInstance().addTaskList(1,
                            new TransferFileTask(this.name, this.taskID, "log", newTask, this.taskScene));
                    LogUtil.i("ENQSDK", String.format(Locale.getDefault(),
                            "TaskId=%d add task: logPath=%s,destName=%s", this.taskID, logPathItem, destNameItem));
                }

                //add后修改自己的任务状态为DONE
                this.status = TaskStatus.DONE.getKey();
                this.errorCode = ErrorCode.SUCCESS.getKey();
                return;
            }

            // 一次一个文件情况
            long fileSize = getFileSize(fileList, this.maxFileNumParam);
            this.result.put("filesize", String.valueOf(fileSize));
            if (fileSize > this.maxFileSizeParam || fileSize < 1L) {
                LogUtil.e("ENQSDK", String.format(Locale.getDefault(),
                        "TaskId=%d Failed: Src fileSize is not ok: %d", this.taskID, fileSize));
                this.status = TaskStatus.FAILED.getKey();
                this.errorCode = ErrorCode.ERROR_SYSTEM_FILE_SIZE.getKey();
                return;
            }

            // Fetched again because an absolute logPath never touched it above, and the zip
            // directory is always built from it.
            String exFileDir = FileUtil.getExFileDir(TransceiverManager.getInstance().getAppContext());
            if (exFileDir == null || exFileDir.length() == 0) {
                LogUtil.e("ENQSDK", String.format(Locale.getDefault(),
                        "TaskId=%d Failed: can not get exFileDir", this.taskID));
                this.status = TaskStatus.FAILED.getKey();
                this.errorCode = ErrorCode.ERROR_SYSTEM_IO.getKey();
                return;
            }

            String zipPath;
            // Both forms yield one slash before ENQSDK: '/ext' and '/ext/' both become
            // '/ext/ENQSDK/zipfiles/'.
            if (!exFileDir.endsWith("/")) {
                zipPath = String.format("%s/ENQSDK/zipfiles/", exFileDir);
            } else {
                zipPath = String.format("%sENQSDK/zipfiles/", exFileDir);
            }

            File zipPathFile = new File(zipPath);
            // A mkdirs failure is only logged. The missing directory then surfaces as a
            // FileNotFoundException inside compressFile, which maps to ERROR_SYSTEM_NO_FILE and
            // then to ERROR_SYSTEM_COMPRESS below.
            if (!zipPathFile.exists()) {
                LogUtil.v("ENQSDK", String.valueOf(zipPathFile.mkdirs()));
            }

            // destName comes from the request and is appended to zipPath, so it is checked to
            // resolve inside the zip directory before any file is written.
            if (!isInsideDir(zipPathFile, this.destNameParam)) {
                LogUtil.e("ENQSDK", String.format(Locale.getDefault(),
                        "TaskId=%d Failed: destName is outside zip dir", this.taskID));
                this.status = TaskStatus.FAILED.getKey();
                this.errorCode = ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
                return;
            }

            zipPath = String.format("%s%s", zipPath, this.destNameParam);
            // On failure, the finer code from compressFile is replaced by ERROR_SYSTEM_COMPRESS.
            // The check also fails when compression reported success but no zip exists at zipPath.
            this.errorCode = compressFile(fileList, zipPath, this.maxFileNumParam);
            long compressEnd = System.currentTimeMillis();
            LogUtil.v("ENQSDK", String.valueOf(compressEnd));
            if (this.errorCode != ErrorCode.SUCCESS.getKey() || !FileUtil.checkFileExists(zipPath)) {
                LogUtil.e("ENQSDK", String.format(Locale.getDefault(),
                        "TaskId=%d Failed: Compress zip file %s", this.taskID, zipPath));
                this.status = TaskStatus.FAILED.getKey();
                this.errorCode = ErrorCode.ERROR_SYSTEM_COMPRESS.getKey();
                return;
            }
            long zipFileSize = FileUtil.getFileSize(zipPath);
            // The compressed file must be between 1 and 20971520 bytes (20 × 1024 × 1024). This
            // bound is separate from maxFileSizeParam, which applied to the uncompressed size.
            if (zipFileSize > 20971520L || zipFileSize < 1L) {
                LogUtil.e("ENQSDK", String.format(Locale.getDefault(),
                        "TaskId=%d Failed: compressed filesize is not ok: %d", this.taskID, zipFileSize));
                this.status = TaskStatus.FAILED.getKey();
                this.errorCode = ErrorCode.ERROR_SYSTEM_FILE_SIZE.getKey();
                return;
            }

            this.errorCode = ReportBase.getInstance().upload2Tdm(zipPath, this.destNameParam, this.urlParam, this.authCodeParam, this.methodParam);
            long uploadFileEnd = System.currentTimeMillis();
            // upload_time is measured from the end of compression, so it also includes the
            // existence and size checks on the zip.
            this.result.put("upload_time", String.valueOf(uploadFileEnd - compressEnd));
            if (this.errorCode == ErrorCode.SUCCESS.getKey()) {
                this.status = TaskStatus.DONE.getKey();
            } else if (this.errorCode == ErrorCode.ERROR_HTTP_RESP_NULL.getKey()) {
                this.status = TaskStatus.REDO.getKey();
                LogUtil.e("ENQSDK", String.format(Locale.getDefault(),
                        "TaskId=%d Fail:response is null(timeout) ", this.taskID));
            } else {
                this.status = TaskStatus.FAILED.getKey();
                LogUtil.e("ENQSDK", String.format(Locale.getDefault(),
                        "TaskId=%d Faild:cos server error(reporter invalid/auth fail/parse fail) ", this.taskID));
            }
        } catch (Exception e) {
            // Any exception, including an IOException from the canonical path lookup in
            // isInsideDir, ends as FAILED with ERROR_TASK_FAIL_UNKNOWN and is logged at info
            // level.
            this.status = TaskStatus.FAILED.getKey();
            this.errorCode = ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey();
            LogUtil.i("ENQSDK", String.format(Locale.getDefault(),
                    "TaskId=%d Fail:%s", this.taskID, e.toString()));
        } finally {
            LogUtil.i("ENQSDK", String.format(Locale.getDefault(), "TaskId=%d End ", this.taskID));
            // Also runs after every early return, so event_code records whichever error code was
            // set last, and event_total_time covers the whole call.
            this.result.put("event_code", String.valueOf(this.errorCode));
            long executeTaskEnd = System.currentTimeMillis();
            this.result.put("event_total_time", String.valueOf(executeTaskEnd - executeTaskStart));
        }
    }

    /**
     * Returns false when type is absent or when logPath, authCode, authCodes, url or destName is
     * missing or empty; otherwise it fills the parameter fields. Optional keys get defaults
     * written back into data, so child tasks copied from data inherit the normalized values.
     */
    @Override
    public boolean checkParamValid() {
        if (this.data == null) {
            return false;
        }

        // type only has to be present; a null or empty value passes.
        if (!this.data.containsKey("type")) {
            return false;
        }

        if (!this.data.containsKey("logPath") || this.data.get("logPath") == null || this.data.get("logPath").length() < 1) {
            return false;
        } else {
            this.logPathParam = this.data.get("logPath");
        }

        if (!this.data.containsKey("authCode") || this.data.get("authCode") == null || this.data.get("authCode").length() < 1) {
            return false;
        } else {
            this.authCodeParam = this.data.get("authCode");
        }

        if (!this.data.containsKey("authCodes") || this.data.get("authCodes") == null || this.data.get("authCodes").length() < 1) {
            return false;
        } else {
            this.authCodesParam = this.data.get("authCodes");
        }

        if (!this.data.containsKey("url") || this.data.get("url") == null || this.data.get("url").length() < 1) {
            return false;
        } else {
            this.urlParam = this.data.get("url");
        }

        if (!this.data.containsKey("destName") || this.data.get("destName") == null || this.data.get("destName").length() < 1) {
            return false;
        } else {
            this.destNameParam = this.data.get("destName");
        }

        // bucket is defaulted in data but not read anywhere else in this class.
        if (!this.data.containsKey("bucket") || this.data.get("bucket") == null || this.data.get("bucket").length() < 1) {
            this.data.put("bucket", "transceivertool");
        }

        if (!this.data.containsKey("method") || this.data.get("method") == null ||this.data.get("method").length() < 1) {
            this.data.put("method", "tdm-binary");
        }
        this.methodParam = this.data.get("method");

        try {
            // Integer.parseInt throws for a null or non-numeric value. The catch maps that to the
            // default of 10, the same as an out-of-range value such as 0 or 11.
            int maxFileNum = Integer.parseInt(this.data.get("maxFileNum"));
            if (maxFileNum < 1 || maxFileNum > 10) {
                this.data.put("maxFileNum", String.valueOf(10));
                this.maxFileNumParam = 10;
            } else {
                this.maxFileNumParam = maxFileNum;
            }
        } catch (Exception e) {
            this.data.put("maxFileNum", String.valueOf(10));
            this.maxFileNumParam = 10;
        }

        try {
            // Same pattern as maxFileNum: '5000' is kept, while '0', '200000000' or 'abc' become
            // 104857600. Values beyond int range throw in parseInt and also take the default.
            int maxFileSize = Integer.parseInt(this.data.get("maxFileSize"));
            if (maxFileSize < 1 || maxFileSize > 104857600) {
                this.data.put("maxFileSize", String.valueOf(104857600));
                this.maxFileSizeParam = 104857600L;
            } else {
                this.maxFileSizeParam = maxFileSize;
            }
        } catch (Exception e) {
            this.data.put("maxFileSize", String.valueOf(104857600));
            this.maxFileSizeParam = 104857600L;
        }

        // Only a missing or null value is replaced; an empty string is kept as is.
        if (!this.data.containsKey("sensitiveInfo") || this.data.get("sensitiveInfo") == null) {
            this.data.put("sensitiveInfo", "");
        }
        return true;
    }

    /**
     * Compares canonical paths, so '..' segments are resolved first. The trailing separator on
     * base stops a sibling such as 'zipfiles2' from passing, and a name that resolves to the
     * directory itself fails because it lacks that separator. Example: '../x.zip' resolves to
     * .../ENQSDK/x.zip and returns false.
     */
    private static boolean isInsideDir(File dir, String name) throws IOException {
        String base = dir.getCanonicalPath() + File.separator;
        return new File(dir, name).getCanonicalPath().startsWith(base);
    }

    /**
     * 获取指定个数文件总大小.
     *
     * @param fileList 文件列表
     * @param maxFileNum 要获取的文件个数
     * @return 总文件大小
     */
    private long getFileSize(ArrayList<UploadFileInfo> fileList, int maxFileNum) {
        // Sums the recorded sizes of the first maxFileNum entries in list order; a maxFileNum
        // outside 1..10 returns 0 without looking at the list.
        long fileSize = 0;
        if (maxFileNum < 1 || maxFileNum > 10) {
            return fileSize;
        }

        int count = 0;
        for (UploadFileInfo item : fileList) {
            if (count >= maxFileNum) {
                break;
            } else {
                fileSize += item.fileSize;
                count++;
            }
        }
        return fileSize;
    }

    /**
     * 压缩文件.
     *
     * @param fileList 需要压缩的文件集合
     * @param zipFile  目标压缩文件
     * @param maxFileNum 最多压缩的文件个数
     * @return 错误码
     */
    private int compressFile(ArrayList<UploadFileInfo> fileList, String zipFile, int maxFileNum) {
        int error = ErrorCode.SUCCESS.getKey();
        File dstFile = new File(zipFile);
        ZipOutputStream zos = null;
        FileInputStream fis = null;
        try {
            // Entries are named by the bare file name, so the zip is flat. Files are added in list
            // order, and the loop stops after maxFileNum entries.
            zos = new ZipOutputStream(new FileOutputStream(dstFile));
            int count = 0;
            for(UploadFileInfo srcFile : fileList) {
                fis = new FileInputStream(srcFile.fileHandle);
                ZipEntry ze = new ZipEntry(srcFile.fileHandle.getName());
                zos.putNextEntry(ze);
                byte[] buffer = new byte[1024];
                int len;
                while ((len = fis.read(buffer)) != -1) {
                    zos.write(buffer, 0, len);
                }
                fis.close();
                count++;
                if(count >= maxFileNum) {
                    break;
                }
            }
            zos.close();
        } catch(FileNotFoundException e) {
            error = ErrorCode.ERROR_SYSTEM_NO_FILE.getKey();
        } catch(IOException e) {
            error = ErrorCode.ERROR_SYSTEM_IO.getKey();
        }  finally {
            // Closes the streams left open when an exception leaves the loop early; a close
            // failure here is only printed and does not change the returned code.
            try {
                if (zos != null) {
                    zos.close();
                }
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return error;
    }

    /**
     * 获取产品上传的文件列表，路径存在时按文件最后修改时间降序排序.
     *
     * @param filePath 用户上传的文件路径
     * @return 文件列表
     */
    private ArrayList<UploadFileInfo> getFileListOrderByTimeDesc(String filePath) {
        ArrayList<UploadFileInfo> fileList = new ArrayList<>();
        String targetFilePath = filePath;
        // A trailing slash is stripped so that the last path segment is the file name or the
        // pattern.
        if (filePath != null && filePath.endsWith("/")) {
            targetFilePath = filePath.substring(0, filePath.length() - 1);
        }

        // A path that does not exist is read as a parent directory plus a regular expression for
        // file names. Example: '/data/app/logs/.*\.log' splits into '', 'data', 'app', 'logs' and
        // '.*\.log'. The parent is rebuilt as '/data/app/logs', and the files there whose whole
        // name matches are collected.
        if (!FileUtil.checkFileExists(targetFilePath)) {
            String[] pathSplitArray = targetFilePath.split("/");
            // Fewer than three segments means there is no parent below the root, e.g. '/x' gives
            // only '' and 'x'.
            if (pathSplitArray.length < 3) {
                return fileList;
                //路径至少包含父路径/文件名
            }

            // 最后一段路径作为文件名的正则表达式
            String fileNameRegex = pathSplitArray[pathSplitArray.length - 1];
            Pattern targetLastPathPattern;
            try {
                targetLastPathPattern = Pattern.compile(fileNameRegex);
            } catch (Exception e) {
                e.printStackTrace();
                return fileList;
            }

            // Empty segments, such as the one before a leading slash, are skipped, so each kept
            // segment is joined with a single '/'.
            StringBuilder targetParentPathBuilder = new StringBuilder();
            for (int i = 0; i < pathSplitArray.length - 1; i++) {
                if (pathSplitArray[i].length() > 0) {
                    targetParentPathBuilder.append("/").append(pathSplitArray[i]);
                }
            }
            File f = new File(targetParentPathBuilder.toString());
            // If the rebuilt parent is itself a file, it is added without testing the pattern.
            if (f.isFile()) {
                fileList.add(new UploadFileInfo(f));
            } else if (f.isDirectory()) {
                File[] dirList = f.listFiles();
                if (dirList == null) {
                    return fileList;
                }
                for (File fileItem : dirList) {
                    // matches() needs the whole name to match, so 'app.log' fits '.*\.log' but
                    // 'app.log.1' does not. Files in this branch keep listFiles order; the sort
                    // below runs only when the given path exists.
                    if (fileItem.isFile() && targetLastPathPattern.matcher(fileItem.getName()).matches()) {
                        fileList.add(new UploadFileInfo(fileItem));
                    }
                }
            }
        } else {
            // 指定文件或文件夹下的文件列表，按修改时间降序排序
            File f = new File(targetFilePath);
            if (f.isFile()) {
                fileList.add(new UploadFileInfo(f));
            } else if (f.isDirectory()) {
                File[] dirList = f.listFiles();
                if (dirList == null) {
                    return fileList;
                }
                for (File fileItem : dirList) {
                    if (fileItem.isFile()) {
                        fileList.add(new UploadFileInfo(fileItem));
                    }
                }
            }

            // Sorting ascending by modification time and then reversing gives newest first; for
            // equal times, the reverse flips the stable sort's order.
            Collections.sort(fileList);
            Collections.reverse(fileList);
        }
        return fileList;
    }

    /**
     * GDPR检查：
     * 1.能获取到业务数据目录和包名
     * 2.路径中不能包含".."
     * 3.绝对路径必须在业务自己的数据目录内。
     *
     * @param filePath the src file path  源数据文件目录
     * @return the boolean                true:检查通过  false:检查失败
     */
    private boolean checkFileGDPR(String filePath) {
        // Relative paths pass the last test without FileUtil.isAppPath because executeTask anchors
        // them under the external files directory. The '..' test is a plain substring check, so a
        // name like 'a..b' is rejected too.
        String appFilePath = FileUtil.getExFileDir(TransceiverManager.getInstance().getAppContext());
        String appPackageName = TransceiverManager.getInstance().getAppContext().getPackageName();
        return appFilePath != null && !appFilePath.isEmpty()
                && appPackageName != null && !appPackageName.isEmpty()
                && !filePath.contains("..")
                && ( !filePath.startsWith("/") || FileUtil.isAppPath(TransceiverManager.getInstance().getAppContext(), filePath));
    }
}
