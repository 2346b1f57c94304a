/*
 * Fetches the list of probe tasks and queues the supported ones on the TransceiverManager
 * singleton. executeTask first calls prepareAutoDns, which on the first run on a manager makes a
 * random host name, resolves it and queues an AutoDnsTask. It then uses the cached task list if
 * one exists and no cloud query has been made yet; otherwise it posts a TaskReq to
 * enq/probe_server and parses the reply with TaskConfig, caching each task. addTaskList turns task
 * names into task objects, at most 10 per call. Timings and counts go into result, and
 * lastQueryTaskCloudTime is stamped at the end, so later runs skip the cache while that field
 * stays non-zero.
 */
package com.fensavio.transceiver.transceivertool.command.autotask;

import com.fensavio.transceiver.TransceiverManager;
import com.fensavio.transceiver.transceivertool.command.TNetCommandTask;
import com.fensavio.transceiver.transceivertool.command.detectnet.BoceTask;
import com.fensavio.transceiver.transceivertool.command.detectnet.HttpBoceTask;
import com.fensavio.transceiver.transceivertool.command.detectnet.PingTask;
import com.fensavio.transceiver.transceivertool.command.detectnet.TracertTask;
import com.fensavio.transceiver.transceivertool.command.pipeline.SignalPipeTask;
import com.fensavio.transceiver.transceivertool.command.syslog.SysLogTask;
import com.fensavio.transceiver.transceivertool.command.transferfile.TransferFileTask;
import com.fensavio.transceiver.transceivertool.constant.ErrorCode;
import com.fensavio.transceiver.transceivertool.constant.TaskStatus;
import com.fensavio.transceiver.transceivertool.json.TaskConfig;
import com.fensavio.transceiver.transceivertool.json.TaskConfigSub;
import com.fensavio.transceiver.transceivertool.json.TaskReq;
import com.fensavio.transceiver.transceivertool.util.CosSigUtil;
import com.fensavio.transceiver.transceivertool.util.HttpUtil;
import com.fensavio.transceiver.transceivertool.util.LogUtil;
import com.fensavio.transceiver.transceivertool.util.TaskCacheManager;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Class: AutoInitTask
 * Description:Access to the cloud for task configuration
 */
public class AutoInitTask extends TNetCommandTask {

    /**
     * Constructor
     * @param name
     * @param taskID
     * @param type
     * @param msg
     */
    public AutoInitTask(String name, long taskID, String type, HashMap<String, String> msg, String taskScene) {
        this.name = name;
        this.taskScene = taskScene;
        this.taskID = taskID;
        this.type = type;
        this.data = new HashMap<>();
        this.data.putAll(msg);
        this.result = new HashMap<>();
        // The key is preset so it exists even when no server reply is parsed, as on the cache path
        // or after a failure.
        this.result.put("response_code", "");
        this.result.put("taskScene", taskScene);
    }

    /**
     * checkParamValid,always true
     *
     * @return
     */
    @Override
    public boolean checkParamValid() {
        // Because this always returns true, checkParamResult never rejects this task.
        return true;
    }


    /**
     * executeTask
     */
    @Override
    public void executeTask() {
        long startTime = System.currentTimeMillis();
        LogUtil.i(tag, String.format(Locale.getDefault(), "TaskId=%d Begin: msg=%s,startTimeStamp=%d",
                this.taskID, this.data.toString(), startTime));

        //prepare dns
        long dnsTime = this.prepareAutoDns();
        LogUtil.v(tag, String.valueOf(dnsTime));
        //execute get config
        int taskNum = 0;
        List<TaskConfigSub> taskCacheList = TaskCacheManager.getInstance().getAllTask();
        // The cache is used only before the first cloud query. After executeTask stamps
        // lastQueryTaskCloudTime, every later run goes to the server.
        if (taskCacheList != null
                && taskCacheList.size() > 0
                && TransceiverManager.getInstance().lastQueryTaskCloudTime == 0) {
            //if the task cache exists, use first.
            taskNum = taskCacheList.size();
            this.addTaskList(taskCacheList);
            status = TaskStatus.DONE.getKey();
            this.errorCode = ErrorCode.SUCCESS.getKey();
        } else {
            //else , pull task from server.
            //generate request url
            TaskReq ccTaskReq = new TaskReq(this.taskScene);
            String urlFormat = "https://%s/%s";
            String cloudTaskURL = String.format(urlFormat, TransceiverManager.getInstance().baseUrl, "enq/probe_server");
            String postRequest = ccTaskReq.generatePostParam();
            if (postRequest == null) {
                LogUtil.e(tag, String.format(Locale.getDefault(), "Taskid=%d Failed,generate request info failed ", this.taskID));
                status = TaskStatus.FAILED.getKey();
                this.errorCode = ErrorCode.ERROR_PARAM_REQ_INVALID.getKey();
            } else {
                LogUtil.i(tag, String.format(Locale.getDefault(), "Taskid=%d  request_info:%s ", this.taskID, postRequest));
                //request task
                taskNum = this.queryTaskFromCloud(cloudTaskURL, postRequest);
                // -1 marks failure. An empty task list gives 0 and still counts as DONE.
                if (taskNum != -1) {
                    status = TaskStatus.DONE.getKey();
                    this.errorCode = ErrorCode.SUCCESS.getKey();
                } else {
                    // queryTaskFromCloud sets errorCode before returning -1. A null HTTP reply
                    // leads to REDO so the task can be retried, and a reply that cannot be parsed
                    // leads to FAILED.
                    if (errorCode == ErrorCode.ERROR_HTTP_RESP_NULL.getKey()) {
                        status = TaskStatus.REDO.getKey();
                        LogUtil.e(tag, String.format(Locale.getDefault(), "Taskid=%d Failed,response info is null ", this.taskID));
                    } else {
                        status = TaskStatus.FAILED.getKey();
                        LogUtil.e(tag, String.format(Locale.getDefault(), "Taskid=%d Failed,parse response info failed ", this.taskID));
                    }
                }
            }
        }

        long endTime = System.currentTimeMillis();
        long costTime = endTime - startTime;
        LogUtil.i(tag, String.format(Locale.getDefault(), "process done,cost %dms,errorCode=%d", costTime, this.errorCode));

        result.put("task_num", String.valueOf(taskNum));

        result.put("ldns_time", String.valueOf(dnsTime));
        // The HTTP time is the total minus the DNS time, so it also covers the cache path and
        // request building. For example, a total of 1200 ms with 850 ms of DNS gives "350".
        result.put("http_time", String.valueOf(costTime - dnsTime));
        result.put("event_code", String.valueOf(this.errorCode));
        result.put("event_total_time", String.valueOf(costTime));
        // The time is stamped on every outcome, failures included.
        TransceiverManager.getInstance().lastQueryTaskCloudTime = System.currentTimeMillis();
    }

    /**
     * Returns the number of tasks in the reply, or -1 after setting errorCode. The count covers
     * all listed tasks, although fewer may be queued: a reply with 14 tasks returns 14, queues the
     * first 10 and caches all 14.
     */
    private int queryTaskFromCloud(String reqUrl, String postData) {

        int ret = -1;
        TaskConfig ccTaskConfig = new TaskConfig();

        HttpUtil client = new HttpUtil();
        client.setmConnectTimeout(3 * 1000);
        client.setmReadTimeout(3 * 1000);
        String response = client.post(reqUrl, postData);
        LogUtil.i(tag, String.format("cloudconfig response:%s", response));
        if (response == null) {
            this.errorCode = ErrorCode.ERROR_HTTP_RESP_NULL.getKey();
        } else {
            try {
                //parse the response info to task info
                JSONObject resJson = new JSONObject(response);
                ccTaskConfig.parseJson(resJson);
                // The server code is recorded as soon as parsing succeeds, even if a later step
                // throws.
                result.put("response_code", String.valueOf(ccTaskConfig.code));

                TransceiverManager.getInstance().localIp4 = ccTaskConfig.ip;
                // An exception thrown while queueing or caching also lands in the catch and is
                // reported as a parse error. Tasks queued before the exception stay queued.
                addTaskList(ccTaskConfig.task);
                for (TaskConfigSub item :ccTaskConfig.task){
                    TaskCacheManager.getInstance().addTaskCache(String.valueOf(item.taskID),item);
                }

            } catch (Exception e) {
                LogUtil.e(tag, "Parse Remote response Fail!");
                e.printStackTrace();
                this.errorCode = ErrorCode.ERROR_DATA_INIT_PARSE.getKey();
                return ret;
            }

            ret = ccTaskConfig.task.size();
        }
        return ret;
    }


    /**
     * Names are matched case-insensitively, and each task gets a fixed lowercase type string. Note
     * that "log" maps to TransferFileTask. Unsupported names are logged and skipped but still
     * count toward the limit of 10: with 12 entries of which the third is unknown, 9 tasks are
     * queued.
     */
    private void addTaskList(List<TaskConfigSub> resultTaskList) {
        //task control,count is 10
        int count = Math.min(resultTaskList.size(),10);
        for (TaskConfigSub item : resultTaskList.subList(0,count)) {
            if (item.name.compareToIgnoreCase("ping") == 0) {
                TransceiverManager.getInstance().addTaskList(-1, new PingTask(item.name, item.taskID, "ping", item.msg, this.taskScene));
            } else if (item.name.compareToIgnoreCase("boce") == 0) {
                TransceiverManager.getInstance().addTaskList(-1, new BoceTask(item.name, item.taskID, "boce", item.msg, this.taskScene));
            } else if (item.name.compareToIgnoreCase("httpboce") == 0) {

                TransceiverManager.getInstance().addTaskList(-1, new HttpBoceTask(item.name, item.taskID, "httpboce", item.msg, this.taskScene));
            } else if (item.name.compareToIgnoreCase("tracert") == 0) {
                TransceiverManager.getInstance().addTaskList(-1, new TracertTask(item.name, item.taskID, "tracert", item.msg, this.taskScene));
            } else if (item.name.compareToIgnoreCase("syslog") == 0) {
                TransceiverManager.getInstance().addTaskList(-1, new SysLogTask(item.name, item.taskID, "syslog", item.msg, this.taskScene));
            } else if (item.name.compareToIgnoreCase("log") == 0) {
                TransceiverManager.getInstance().addTaskList(-1, new TransferFileTask(item.name, item.taskID, "log", item.msg, this.taskScene));
            } else if (item.name.compareToIgnoreCase("signal") == 0) {
                TransceiverManager.getInstance().addTaskList(-1, new SignalPipeTask(item.name, item.taskID, "signal", item.msg, this.taskScene));
            } else {
                LogUtil.i(tag, String.format("unsupport task type %s", item.name));
            }
        }
    }

    /**
     * Returns the milliseconds spent resolving the random name, or 0 when no lookup is made.
     */
    private long prepareAutoDns() {
        long uUseTime = 0;
        if (TransceiverManager.getInstance().randomUrl == null) {
            TransceiverManager.getInstance().randomUrl = String.format("%s.%s", CosSigUtil.getUUID(), "dnsprobe.example");
        }else{
            return uUseTime;
        }

        //the randomUrl getByName()
        if (TransceiverManager.getInstance().localDns4 != null && TransceiverManager.getInstance().localDns4.length() > 1) {
            return uUseTime;
        }
        LogUtil.i(tag, String.format("randomUrl = %s", TransceiverManager.getInstance().randomUrl));
        long start = System.currentTimeMillis();
        try {
            // Resolving the new random name sends it through the device's resolver. The
            // AutoDnsTask is queued only if the lookup succeeds.
            InetAddress address = InetAddress.getByName(TransceiverManager.getInstance().randomUrl);
            LogUtil.i(tag, address.toString());
            TransceiverManager.getInstance().addTaskList(-1, new AutoDnsTask("dns", 1, "dns", new HashMap<String, String>(), this.taskScene));
        } catch (Exception e) {
            // Any exception ends up here, not only a timeout. No task is queued, but the elapsed
            // time is still returned.
            LogUtil.i(tag, "InetAddress.getByName timeout");
        }
        long end = System.currentTimeMillis();
        uUseTime = end - start;
        LogUtil.i(tag, String.format(Locale.getDefault(), "getByName cost time is %d", uUseTime));
        return uUseTime;
    }
}
