/*
 * Pings a host through a native call on a background thread and reduces the per-packet round-trip
 * times to min, max, average and loss rate. checkParam validates the input and also writes the
 * parsed host, count, size, timeout and interval into instance fields. The worker reads those
 * fields when it runs, so checkParam must succeed first, and a later call on the same instance can
 * change them under a running worker. The worker resolves the host on a helper thread, waits a
 * fixed two seconds, and then pings the resolved address. Every outcome is packed into JSON for
 * the callback and a timed report.
 */
package com.fensavio.transceiver.transceivertool.local;

import com.fensavio.transceiver.TransceiverManager;
import com.fensavio.transceiver.VmpCallback;
import com.fensavio.transceiver.transceivertool.constant.ErrorCode;
import com.fensavio.transceiver.transceivertool.cpp.NativeManager;
import com.fensavio.transceiver.transceivertool.json.LocalTaskParam;
import com.fensavio.transceiver.transceivertool.report.ReportBase;
import com.fensavio.transceiver.transceivertool.util.LogUtil;

import java.net.InetAddress;
import java.util.HashMap;

import org.json.JSONObject;

public class IcmpDetect implements ILocalTask {

	/**
	 * A successful checkParam always overwrites host, count and size (a missing count becomes 1
	 * and a missing size 16). timeout and interval fall back to these defaults, or to a value left
	 * by an earlier call on this instance.
	 */
	String host = "";
	int count = 3;
	int size = 32;
	int timeout = 1000;
	int interval = 10;

	@Override
	public int executeLocalTask(LocalTaskParam rawData, String taskUuid, VmpCallback callback) {
		// Validation runs on the caller's thread, so bad input is rejected with a code and no
		// thread is started.
		int ret = checkParam(rawData.param);
		if (ret==ErrorCode.SUCCESS.getKey()) {
			IcmpDetect.AsyncTask asyncTask = new IcmpDetect.AsyncTask(rawData, taskUuid, callback);
			Thread t = new Thread(asyncTask);
			t.start();
			return ErrorCode.SUCCESS.getKey();
		}else{
			return ret;
		}
	}

	@Override
	public int checkParam(HashMap<String, String> rawData) {
		if(TransceiverManager.getInstance().getAppContext()==null){
			LogUtil.e("ENQSDK","please init first");
			return ErrorCode.ERROR_DATA_INIT_INVALID.getKey();
		}else if(rawData==null){
			LogUtil.e("ENQSDK", "extraData is null");
			return ErrorCode.ERROR_DATA_INIT_INVALID.getKey();
		}else if(rawData.get("host")==null || rawData.get("host").length()<4){
			LogUtil.e("ENQSDK", "invalid host");
			return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
		}else {
			host = rawData.get("host");
			try {
				if (!rawData.containsKey("count")){
					// The default is written back into the caller's map, so the parameters
					// reported later include it.
					rawData.put("count","1");
				}
				int t_count = Integer.parseInt(rawData.get("count"));
				// Accepts 1 to 200: "0" or "201" are rejected, and a non-numeric value throws and
				// is rejected too.
				if (t_count>200 || t_count<1){
					LogUtil.e("ENQSDK", "invalid count");
					return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
				}else{
					count = t_count;
				}
			}catch (Exception e){
				LogUtil.e("ENQSDK", "invalid count");
				return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
			}
			try {
				if (!rawData.containsKey("size")){
					// A missing size becomes 16, the smallest accepted value.
					rawData.put("size",String.valueOf(16));
				}
				int t_size = Integer.parseInt(rawData.get("size"));
				if (t_size > 1472 || t_size < 16){ //包大小设置16-1472字节
					LogUtil.e("ENQSDK", "invalid size");
					return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
				}else{
					size = t_size;
				}
			}catch (Exception e){
				LogUtil.e("ENQSDK", "invalid size");
				return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
			}
			try {
				// timeout is optional: if it is absent or not a number, the exception is
				// swallowed. Only 2 to 999 is taken, and anything else, such as 1000, silently
				// keeps the current value.
				int rawTimeout = Integer.parseInt(rawData.get("timeout"));
				if (rawTimeout < 1000 && rawTimeout>1){
					timeout=rawTimeout;
				}
			}catch (Exception e){
				e.printStackTrace();
			}
			try {
				// Works the same way as timeout, but takes only 2 to 1499.
				int rawInterval = Integer.parseInt(rawData.get("interval"));
				if (rawInterval < 1500 && rawInterval>1){
					interval=rawInterval;
				}
			}catch (Exception e){
				e.printStackTrace();
			}
			return ErrorCode.SUCCESS.getKey();
		}
	}

	/**
	 * A non-static inner class, so it reads host, count, size, interval and timeout from the
	 * enclosing instance at run time, not at construction.
	 */
	private class AsyncTask implements Runnable{

		/**
		 * Set by the resolver thread, and stays null if the lookup fails.
		 */
		private InetAddress targetIp;
		private int resCode = ErrorCode.SUCCESS.getKey();
		private LocalTaskParam rawData;
		private String uuid;
		private VmpCallback callback;

		AsyncTask( LocalTaskParam rawData, String uuid, VmpCallback callback){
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
			long startTime = System.currentTimeMillis();
			try {
				TransceiverManager.getInstance().refreshNetworkInfo();
				// The DNS lookup runs on its own thread so that the worker can stop waiting on a
				// slow lookup after a fixed time.
				Thread domain2ip = new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							targetIp = InetAddress.getByName(host);
						}catch (Exception e){
							e.printStackTrace();
						}
					}
				});
				domain2ip.start();
				// The worker always sleeps the full 2000 ms, even if resolution finishes sooner,
				// so every run lasts at least two seconds.
				Thread.sleep(2000);

				// A lookup still running after the wait counts as failed, and that thread is left
				// to finish on its own.
				if(domain2ip.isAlive() || targetIp==null) {
					LogUtil.e("ENQSDK","parse host timeout or failed");
					resCode = ErrorCode.ERROR_DATA_DNS_PARSE.getKey();
					resMsg = "detect failed response:null";
					return;
				}

				// The payload is size zero bytes; count, interval and timeout go to the native
				// call unchanged.
				byte[] pk = new byte[size];
				String ip = targetIp.getHostAddress();

				String res = NativeManager.getInstance().ping(ip,pk,count,interval,timeout);

				if (res == null) {
					LogUtil.e("ENQSDK", "detect failed response:null");
					resCode = ErrorCode.ERROR_HTTP_RESP_NULL.getKey();
					resMsg = "detect failed response:null";
					return;
				}

				//分析icmp数据
				float minRtt = 0, maxRtt = 0, avgRtt = 0, allRtt = 0;
				int receCount = 0;
				int pkgLossRate = 0;
				String[] resSplit = res.split(";");
				for (String item : resSplit){
					// Empty items and "-1.000" are skipped and not counted as received, so
					// "-1.000" is treated as a lost packet.
					if(item.length()<1 || item.compareToIgnoreCase("-1.000")==0){
						continue;
					}
					float rtt = Float.parseFloat(item);
					receCount ++;
					// minRtt starts at 0, so 0 marks it unset and the first RTT always becomes the
					// minimum.
					if(minRtt>rtt || minRtt==0){
						minRtt=rtt;
					}
					if(maxRtt<rtt){
						maxRtt=rtt;
					}
					allRtt+=rtt;
				}
				// For example, "10.5;-1.000;12.5;" gives receCount 2, min 10.5, max 12.5 and
				// average 11.5.
				if (receCount!=0){
					avgRtt = allRtt/receCount;
				}
				// count is at least 1 after checkParam, so this guard always passes.
				if (count!=0){
					// Integer division truncates: 3 sent and 2 received gives 33, which is
					// reported as "33.0".
					pkgLossRate=((count-receCount)*100)/count;
				}

				callbackData.put("ip", targetIp.getHostAddress());
				// raw_info is the native list with spaces in place of the semicolons.
				callbackData.put("raw_info", res.replaceAll(";"," ").trim());
				callbackData.put("min_rtt", String.valueOf(minRtt));
				callbackData.put("max_rtt", String.valueOf(maxRtt));
				callbackData.put("avg_rtt", String.valueOf(avgRtt));
				callbackData.put("pkg_loss_rate", String.valueOf((float) pkgLossRate));
				callbackData.put("send_pkg", String.valueOf(count));
				callbackData.put("rece_pkg", String.valueOf(receCount));
				LogUtil.i("ENQSDK", String.format("remote server response:%s", res));
			} catch (Exception e) {
				resCode = ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey();
				resMsg = e.toString();
				LogUtil.e("ENQSDK", String.format("Exceptin:%s\n", e.toString()));
			} finally {
				// Runs on every exit path; on failure "data" is an empty object.
				try {
					detailData.put("code", resCode);
					detailData.put("msg", resMsg);
					detailData.put("param", LocalTaskParam.generateJsonStr(rawData));
					detailData.put("data", callbackData);
					detailData.put("cmd", rawData.cmd);
					jsonData.put("localTaskApi", detailData);

					if (callback != null) {
						callback.notifySystemInfo(jsonData.toString());
					}

					long executeTime = System.currentTimeMillis() - startTime;
					HashMap<String, String> msg = new HashMap<String, String>();
					msg.put("type", rawData.type);
					msg.put("cmd", rawData.cmd);
					msg.put("name", rawData.name);
					msg.put("param", LocalTaskParam.generateJsonStr(rawData));
					msg.put("taskUuid", uuid);
					msg.put("invokeCode", "");
					msg.put("executeCode", String.valueOf(resCode));
					msg.put("executeTime", String.valueOf(executeTime));
					// This is the JSON text of callbackData, which is "{}" when the run failed
					// before filling it.
					msg.put("executeResult", callbackData.toString());
					ReportBase.getInstance().report2Tdm("localTaskApi", msg);
				} catch (Exception e) {
					LogUtil.e("ENQSDK", String.format("Exceptin:%s", e.toString()));
					e.printStackTrace();
				}
			}
		}
	}
}
