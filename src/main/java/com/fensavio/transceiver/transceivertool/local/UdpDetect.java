/*
 * Runs a UDP round-trip probe against a host and reports the outcome. executeLocalTask first calls
 * checkParam, which validates the task's parameter map and copies host, port, count, timeout and
 * content into this object's fields, and only on success starts an AsyncTask on a new thread
 * before returning at once. The task reads those shared fields, resolves the host, and sends the
 * packets through NetUtil.sendUDPClient. It turns the reply times into min, max, average and loss
 * figures. It then passes a JSON result to the callback and a flat map to ReportBase.report2Tdm.
 */
package com.fensavio.transceiver.transceivertool.local;

import com.fensavio.transceiver.TransceiverManager;
import com.fensavio.transceiver.VmpCallback;
import com.fensavio.transceiver.transceivertool.constant.ErrorCode;
import com.fensavio.transceiver.transceivertool.json.LocalTaskParam;
import com.fensavio.transceiver.transceivertool.report.ReportBase;
import com.fensavio.transceiver.transceivertool.util.LogUtil;
import com.fensavio.transceiver.transceivertool.util.NetUtil;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * UDPping方法 "param": {
 *  "host":"www.qq.com",
 *  "port":80,
 *  "count":3(default 1),
 *  "timeout":200(default 200),
 *  "content":"..."  //发包内容
 * }
 */
public class UdpDetect implements ILocalTask {
    /**
     * Filled in by checkParam and read later by the worker thread; a successful check sets host,
     * port, count and content, so the initializers matter mainly for timeout, which checkParam may
     * leave as it is.
     */
    String host;
    int port = 80;
    int count = 3;
    int timeout = 200;
    String content = "123";

    /**
     * One probe run; keeps the raw task, its uuid and the callback so the result can be labelled
     * and delivered after executeLocalTask has returned.
     */
    private class AsyncTask implements Runnable {
        /**
         * Written by the resolver thread below; stays null if resolution throws, which the check
         * after the wait treats as failure.
         */
        private InetAddress targetIp;
        /**
         * Stays SUCCESS unless the lookup fails or an exception reaches the outer catch.
         */
        private int resCode = ErrorCode.SUCCESS.getKey();
        private VmpCallback callback;
        private LocalTaskParam rawData;
        private String uuid ;

        AsyncTask(LocalTaskParam rawData, String uuid, VmpCallback callback) {
            this.rawData = rawData;
            this.uuid = uuid;
            this.callback = callback;
        }

        @Override
        public void run() {
            JSONObject jsonData = new JSONObject();
            JSONObject detailData = new JSONObject();
            JSONObject callbackData = new JSONObject();
            String resMsg = "";
            // Taken before the lookup wait, so executeTime in the report includes the fixed
            // 2-second sleep.
            long startTime = System.currentTimeMillis();

            try {
                TransceiverManager.getInstance().refreshNetworkInfo();

                // The lookup runs on its own thread so a slow one can be abandoned: the caller
                // sleeps the full 2 seconds even if the lookup ends sooner, and a lookup still
                // running then is left to finish on its own.
                Thread domain2ip = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            targetIp = InetAddress.getByName(host);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                domain2ip.start();
                Thread.sleep(2 * 1000);
                // A live thread means the lookup took over 2 s, and a null address means it threw;
                // either way no packets are sent and data is reported as an empty object.
                if (domain2ip.isAlive() || null == targetIp) {
                    LogUtil.e("ENQSDK", "parse host timeout or failed");
                    resCode = ErrorCode.ERROR_DATA_DNS_PARSE.getKey();
                    resMsg = "detect failed response:null";
                } else {
                    // Each list entry is one reply time as text; an empty string or "-1" marks a
                    // packet with no valid reply.
                    ArrayList<String> res = NetUtil.sendUDPClient(targetIp.getHostAddress(), port, count, content, timeout);
                    float min = 0;
                    float max = 0;
                    float avg = 0;
                    float total = 0;
                    int receCount = 0;
                    int loss = 0;
                    String rawInfo = "";
                    for (String rawItem : res) {
                        // Lost packets are copied into raw_info as they are but counted nowhere
                        // else, so they neither lower min nor pull avg toward zero.
                        if (rawItem.length() < 1 || rawItem.compareToIgnoreCase("-1") == 0) {
                            rawInfo = String.format("%s%s ", rawInfo, rawItem);
                            continue;
                        }
                        float itemFloat = Float.parseFloat(rawItem);
                        rawInfo = String.format("%s%.3f ", rawInfo, itemFloat);
                        receCount++;
                        // The first valid reply sets min, even a reply time of 0. With no valid
                        // replies, min, max and avg all stay 0.
                        if (min > itemFloat || receCount == 1) {
                            min = itemFloat;
                        }
                        if (max < itemFloat) {
                            max = itemFloat;
                        }
                        total += itemFloat;
                    }
                    // avg is taken over received replies only, e.g. times 10, 20 and one -1 give
                    // total 30, receCount 2, avg 15.
                    if (receCount != 0) {
                        avg = total / receCount;
                    }
                    // Integer division truncates: count 3 with 2 replies gives (3 - 2) * 100 / 3 =
                    // 33.
                    if (count != 0) {
                        loss = (count - receCount) * 100 / count;
                    }
                    // Lost entries were appended as "-1", so this widens them to the three-decimal
                    // form of the others, e.g. "12.500 -1 3.000" becomes "12.500 -1.000 3.000".
                    rawInfo = rawInfo.trim().replaceAll("-1", "-1.000");

                    callbackData.put("ip", targetIp.getHostAddress());
                    callbackData.put("raw_info", rawInfo);
                    callbackData.put("min_rtt", String.valueOf(min));
                    callbackData.put("max_rtt", String.valueOf(max));
                    callbackData.put("avg_rtt", String.valueOf(avg));
                    callbackData.put("pkg_loss_rate", String.valueOf(loss));
                    // send_pkg is the requested count, not the size of the returned list.
                    callbackData.put("send_pkg", String.valueOf(count));
                    callbackData.put("rece_pkg", String.valueOf(receCount));

                    LogUtil.i("ENQSDK", String.format("remote server response:%s", res));
                }
            } catch (Exception e) {
                // A reply time that Float.parseFloat cannot read ends up here before any field is
                // put, so data is reported as an empty object.
                resCode = ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey();
                resMsg = e.toString();
                LogUtil.e("ENQSDK", String.format("Exception:%s", e.toString()));
            } finally {
                try {
                    detailData.put("code", resCode);
                    detailData.put("msg", resMsg);
                    detailData.put("param", LocalTaskParam.generateJsonStr(rawData));
                    detailData.put("data", callbackData);
                    detailData.put("cmd", rawData.cmd);
                    // The callback receives one object keyed "localTaskApi" holding code, msg,
                    // param, data and cmd; with a null callback delivery is skipped but the report
                    // below still goes out.
                    jsonData.put("localTaskApi", detailData);
                    if (null != callback) {
                        callback.notifySystemInfo(jsonData.toString());
                    }
                    long executeTime = System.currentTimeMillis() - startTime;

                    // The report repeats the result as flat strings: executeCode is resCode,
                    // executeResult is the data object as JSON text, and invokeCode is always
                    // empty.
                    HashMap<String, String> msg = new HashMap<>();
                    msg.put("type", rawData.type);
                    msg.put("cmd", rawData.cmd);
                    msg.put("name", rawData.name);
                    msg.put("param", LocalTaskParam.generateJsonStr(rawData));
                    msg.put("taskUuid", uuid);
                    msg.put("invokeCode", "");
                    msg.put("executeCode", String.valueOf(resCode));
                    msg.put("executeTime", String.valueOf(executeTime));
                    msg.put("executeResult", callbackData.toString());

                    ReportBase.getInstance().report2Tdm("localTaskApi", msg);
                } catch (Exception e) {
                    // Failures while building or sending the result are only logged; the caller
                    // never hears of them.
                    LogUtil.e("ENQSDK", String.format("Exception:%s", e.toString()));
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Validates synchronously and returns checkParam's code; on success the probe runs on a new
     * thread and its outcome reaches the caller only through the callback. The fields the thread
     * reads are written by checkParam, so this order of check first, start second must stay.
     */
    @Override
    public int executeLocalTask(LocalTaskParam extraData, String uuid, VmpCallback callback) {
        int paramCode = checkParam(extraData.param);
        if (paramCode == ErrorCode.SUCCESS.getKey()) {
            AsyncTask asyncTask = new AsyncTask(extraData, uuid, callback);
            new Thread(asyncTask).start();
            paramCode = ErrorCode.SUCCESS.getKey();
        }
        return paramCode;
    }

    /**
     * Checks SDK initialisation, host, port, count, timeout and content in that order, returning
     * at the first hard failure; host is stored before port is checked, so a later failure can
     * still leave it changed.
     */
    @Override
    public int checkParam(HashMap<String, String> extraData) {
        int code;
        if (null == TransceiverManager.getInstance().getAppContext()) {
            LogUtil.e("ENQSDK", "please init first");
            code = ErrorCode.ERROR_DATA_INIT_INVALID.getKey();
        } else if (extraData.get("host") == null ||
                extraData.get("host").length() < 4) {
            LogUtil.e("ENQSDK", "invalid host");
            code = ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        } else {
            host = extraData.get("host");
            try {
                // A missing port gives parseInt(null), which throws and is rejected like any
                // unparsable value; the accepted range is 1 to 65535.
                int port = Integer.parseInt(extraData.get("port"));
                if (port > 65535 || port < 1) {
                    LogUtil.e("ENQSDK", "invalid port");
                    code = ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
                    return code;
                }
                this.port = port;
            } catch (Exception e) {
                LogUtil.e("ENQSDK", "invalid port");
                code = ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
                return code;
            }
            try {
                // The default is added to the caller's own map, so validation changes that map and
                // the caller sees count "1" afterwards.
                if (!extraData.containsKey("count")) {
                    // 若无count,置默认count = 1
                    extraData.put("count", "1");
                }
                int count = Integer.parseInt(extraData.get("count"));
                // Accepted range is 1 to 200 packets.
                if (count > 200 || count < 1) {
                    LogUtil.e("ENQSDK", "invalid count");
                    code = ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
                    return code;
                }
                this.count = count;
            } catch (Exception e) {
                LogUtil.e("ENQSDK", "invalid count");
                code = ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
                return code;
            }
            try {
                // Only 2 to 1499 is taken; anything else, including a missing key, leaves the
                // field as it is, so a value set by an earlier call on the same object stays.
                int timeout = Integer.parseInt(extraData.get("timeout"));
                if (timeout < 1500 && timeout > 1) {
                    this.timeout = timeout;
                } // 其它错误值则使用默认timeout = 200
            } catch (Exception e) {
                e.printStackTrace();
            } //各种异常则使用默认timeout = 200
            // content must be 2 to 60000 characters; this last check decides the final code once
            // everything before it has passed.
            if (extraData.get("content") == null ||
                    extraData.get("content").length() < 2 ||
                    extraData.get("content").length() > 60000) {
                LogUtil.e("ENQSDK", "invalid content");
                code = ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
            } else {
                this.content = extraData.get("content");
                code = ErrorCode.SUCCESS.getKey();
            }
        }
        return code;
    }
}
