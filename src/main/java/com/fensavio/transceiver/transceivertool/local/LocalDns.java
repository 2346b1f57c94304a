/*
 * Runs a DNS probe task on a background thread and reports the outcome. executeLocalTask first
 * uses checkParam to confirm that TransceiverManager has an app context, then starts an AsyncTask
 * on a new thread and returns at once. The task resolves a host name built from the task uuid
 * through the system resolver, waits five seconds, and then asks the server under
 * TransceiverManager.baseUrl about that name, sent Base64-encoded. Whatever the outcome, its
 * finally block sends a JSON result to the callback and a report through ReportBase.
 */
package com.fensavio.transceiver.transceivertool.local;

import android.util.Base64;

import com.fensavio.transceiver.TransceiverManager;
import com.fensavio.transceiver.VmpCallback;
import com.fensavio.transceiver.transceivertool.constant.ErrorCode;
import com.fensavio.transceiver.transceivertool.json.LocalTaskParam;
import com.fensavio.transceiver.transceivertool.report.ReportBase;
import com.fensavio.transceiver.transceivertool.util.HttpUtil;
import com.fensavio.transceiver.transceivertool.util.LogUtil;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

public class LocalDns implements ILocalTask {
    @Override
    public int executeLocalTask(LocalTaskParam extraData, final String uuid, VmpCallback callback) {
        int code = checkParam(extraData.param);
        if (code == ErrorCode.SUCCESS.getKey()) {
            AsyncTask task = new AsyncTask(extraData, uuid, callback);
            new Thread(task).start();
            code = ErrorCode.SUCCESS.getKey();
        }
        return code;
    }

    @Override
    public int checkParam(HashMap<String, String> extraData) {
        int code;
        if (TransceiverManager.getInstance().getAppContext() == null) {
            LogUtil.e("ENQSDK", "please init first");
            code = ErrorCode.ERROR_DATA_INIT_INVALID.getKey();
        } else {
            code = ErrorCode.SUCCESS.getKey();
        }
        return code;
    }

    private static class AsyncTask implements Runnable {
        private LocalTaskParam rawData;
        private String uuid;
        private VmpCallback callback;
        /**
         * Stays SUCCESS unless the server returns null or an exception is thrown, so the finally
         * block reports success otherwise.
         */
        private int resCode = ErrorCode.SUCCESS.getKey();

        AsyncTask(LocalTaskParam rawData, String uuid, VmpCallback callback) {
            this.rawData = rawData;
            this.uuid = uuid;
            this.callback = callback;
        }

        @Override
        public void run() {
            JSONObject jsonData = new JSONObject();
            JSONObject detailData = new JSONObject();
            String resMsg = "";
            // Taken before the network refresh, so executeTime covers the whole run, including the
            // five-second pause.
            long startTime = System.currentTimeMillis();
            String callbackData = "";
            try {
                TransceiverManager.getInstance().refreshNetworkInfo();

                // resolve a per-task domain through the system resolver, then query the server with that domain
                String randomUrl = String.format("%s.dnsprobe.example", uuid);
                // The returned address is discarded; only the lookup itself matters here.
                InetAddress.getByName(randomUrl);

                // A fixed pause between the lookup and the server query; an interrupt here is
                // caught below and reported as ERROR_TASK_FAIL_UNKNOWN.
                Thread.sleep(5000);
                HttpUtil getClient = new HttpUtil();
                getClient.setmConnectTimeout(3000);
                getClient.setmReadTimeout(3000);
                String enq_dns_url = String.format(Locale.getDefault(), "https://%s/%s?domain=%s", TransceiverManager.getInstance().baseUrl, "enq/probe_redis", Base64.encodeToString(randomUrl.getBytes(), Base64.NO_WRAP));

                String res = getClient.get(enq_dns_url);
                // On a null response, callbackData stays empty and only the code and message
                // describe the failure.
                if (res == null) {
                    LogUtil.e("ENQSDK", "remote server response:null");
                    resCode = ErrorCode.ERROR_HTTP_RESP_NULL.getKey();
                    resMsg = "no response from remote svr";
                } else {
                    callbackData = res;
                    LogUtil.i("ENQSDK", String.format("remote server response:%s", res));
                }
            } catch (Exception e) {
                // Any failure lands here, including an unresolvable name, a failed HTTP call or an
                // interrupted sleep.
                resCode = ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey();
                resMsg = e.toString();
                LogUtil.e("ENQSDK", String.format("Exception:%s", e.toString()));
            } finally {
                // JSONObject.put can throw; this inner catch means a failure while building the
                // result skips both the callback and the report.
                try {
                    detailData.put("code", resCode);
                    detailData.put("msg", resMsg);
                    detailData.put("param", LocalTaskParam.generateJsonStr(rawData));
                    detailData.put("data", callbackData);
                    detailData.put("cmd", this.rawData.cmd);

                    // The callback receives {"localTaskApi": {code, msg, param, data, cmd}}.
                    jsonData.put("localTaskApi", detailData);

                    if (callback != null) {
                        callback.notifySystemInfo(jsonData.toString());
                    }

                    //report
                    long executeTime = System.currentTimeMillis() - startTime;
                    HashMap<String, String> msg = new HashMap<>();
                    msg.put("type", this.rawData.type);
                    msg.put("cmd", this.rawData.cmd);
                    msg.put("name", this.rawData.name);
                    msg.put("param", LocalTaskParam.generateJsonStr(rawData));
                    msg.put("taskUuid", this.uuid);
                    // No invocation code applies to this path, so it is reported empty.
                    msg.put("invokeCode", "");
                    msg.put("executeCode", String.valueOf(resCode));
                    msg.put("executeTime", String.valueOf(executeTime));
                    msg.put("executeResult", callbackData);
                    ReportBase.getInstance().report2Tdm("localTaskApi", msg);
                    //report
                } catch (Exception e) {
                    LogUtil.e("ENQSDK", String.format("Exception:%s", e.toString()));
                    e.printStackTrace();
                }
            }
        }
    }
}
