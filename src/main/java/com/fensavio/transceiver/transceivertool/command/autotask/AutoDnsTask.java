/*
 * Runs a DNS probe task. It may first refresh the shared IPv6 address, then sends the random host
 * name, Base64-encoded, to the server's enq/probe_redis endpoint and stores any non-empty reply as
 * localDns4 on the TransceiverManager singleton. It needs randomUrl to be set beforehand, which
 * checkParamValid checks; AutoInitTask sets that name and queues this task once the name resolves.
 * The outcome is left in status and errorCode: DONE on a non-empty reply, REDO on a null or empty
 * one, and FAILED on any exception.
 */
package com.fensavio.transceiver.transceivertool.command.autotask;

import android.util.Base64;

import com.fensavio.transceiver.TransceiverManager;
import com.fensavio.transceiver.transceivertool.command.TNetCommandTask;
import com.fensavio.transceiver.transceivertool.constant.ErrorCode;
import com.fensavio.transceiver.transceivertool.constant.TaskStatus;
import com.fensavio.transceiver.transceivertool.util.HttpUtil;
import com.fensavio.transceiver.transceivertool.util.LogUtil;

import java.util.HashMap;

/**
 * Class: AutoDnsTask
 * Description: dns
 */
public class AutoDnsTask extends TNetCommandTask {


    /**
     * Constructor
     *
     * @param name
     * @param taskID
     * @param type
     * @param msg
     */
    public AutoDnsTask(String name, long taskID, String type, HashMap<String, String> msg, String taskScene) {
        // The parameters are copied, so later changes to msg do not reach the task. msg must
        // not be null.
        this.name = name;
        this.taskScene = taskScene;
        this.taskID = taskID;
        this.type = type;
        this.data = new HashMap<>();
        this.data.putAll(msg);
        this.result = new HashMap<>();
        this.result.put("taskScene", taskScene);
    }

    /**
     * checkParamValid, true when the random url has been set
     *
     * @return
     */
    @Override
    public boolean checkParamValid() {
        return TransceiverManager.getInstance().randomUrl != null;
    }

    /**
     * executeTask
     */
    @Override
    public void executeTask() {

        //begin
        LogUtil.i(tag, "[AutoDnsTask.executeTask] Begin! ");
        try {
            HttpUtil client = new HttpUtil();
            client.setmConnectTimeout(3 * 1000);
            client.setmReadTimeout(3 * 1000);
            // The IPv6 refresh runs only when the protocol type contains "6" and an IPv6 address
            // longer than 3 characters is already known.
            if (TransceiverManager.getInstance().netprottype.contains("6")
                    && TransceiverManager.getInstance().localIp6 != null && TransceiverManager.getInstance().localIp6.length() > 3) {
                LogUtil.i(tag, "begin get v6ip http request:");
                String url = String.format("https://%s/%s", "probe.example", "enq/getip");
                String response = client.get(url);
                LogUtil.i(tag, "getip response:" + response);
                // A reply without a colon is not taken as an IPv6 address, so the old value stays.
                if (response != null && response.contains(":")) {
                    TransceiverManager.getInstance().localIp6 = response;
                }
            }


            String randomUrl = TransceiverManager.getInstance().randomUrl;
            //  Query the local DNS
            String urlFormat = "https://%s/%s?domain=%s";
            // NO_WRAP keeps the encoded name on one line with no trailing newline, so it can sit
            // in the query string.
            String request_url = String.format(urlFormat, TransceiverManager.getInstance().baseUrl, "enq/probe_redis", Base64.encodeToString(randomUrl.getBytes(), Base64.NO_WRAP));
            LogUtil.i(tag, "autodns url :" + request_url);
            // The task waits 2 s before asking. An interrupt during the wait goes to the catch and
            // marks the task FAILED.
            Thread.sleep(2000);
            String response = client.get(request_url);
            if (response != null && response.length() > 0) {
                LogUtil.i(tag, "dns response:" + response);
                TransceiverManager.getInstance().localDns4 = response;
                status = TaskStatus.DONE.getKey();
                errorCode = ErrorCode.SUCCESS.getKey();
            } else {
                LogUtil.e(tag, "Fail: autodns result is null");
                status = TaskStatus.REDO.getKey();
                errorCode = ErrorCode.ERROR_HTTP_RESP_NULL.getKey();
            }
        } catch (Exception e) {
            LogUtil.e(tag, "Fail:" + e.toString());
            status = TaskStatus.FAILED.getKey();
            errorCode = ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey();
        } finally {
            // This runs on every path, failures included, so the logged value may come from an
            // earlier run or be null.
            LogUtil.i(tag, "Success:" + TransceiverManager.getInstance().localDns4);
        }

    }


}
