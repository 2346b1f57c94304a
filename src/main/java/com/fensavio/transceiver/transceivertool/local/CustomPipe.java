/*
 * Checks that a local task carries a cmdId and then posts its parameters over HTTPS to the
 * "enq/custompipe" path on the manager's base URL, using a fresh background thread.
 * executeLocalTask returns a status code at once, and the server's answer arrives later through
 * the callback. On every outcome the worker packs the code, message, parameters and raw response
 * into a JSON object for the callback and sends a timed report: a request body that cannot be
 * built, a null response, an exception, or a normal response.
 */
package com.fensavio.transceiver.transceivertool.local;

import com.fensavio.transceiver.TransceiverManager;
import com.fensavio.transceiver.VmpCallback;
import com.fensavio.transceiver.transceivertool.constant.ErrorCode;
import com.fensavio.transceiver.transceivertool.json.CustomPipeReq;
import com.fensavio.transceiver.transceivertool.json.LocalTaskParam;
import com.fensavio.transceiver.transceivertool.report.ReportBase;
import com.fensavio.transceiver.transceivertool.util.HttpUtil;
import com.fensavio.transceiver.transceivertool.util.LogUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class CustomPipe implements ILocalTask {
	@Override
	public int executeLocalTask(LocalTaskParam rawData, String taskUuid, VmpCallback customPipeCallback) {

		// Validation runs on the caller's thread, so bad input is rejected with a code and no
		// thread is started.
		int ret = checkParam(rawData.param);
		if (ret==ErrorCode.SUCCESS.getKey()) {

			String urlPath = String.format("https://%s/%s", TransceiverManager.getInstance().baseUrl, "enq/custompipe");
			AsyncTask asyncHttpsPost = new AsyncTask(urlPath, rawData, taskUuid, customPipeCallback);
			Thread t = new Thread(asyncHttpsPost);
			t.start();
			return ErrorCode.SUCCESS.getKey();
		}else{
			return ret;
		}
	}

	@Override
	public int checkParam(HashMap<String, String> rawData) {
		// The manager must have an application context before any task runs; this check comes
		// first, so an init error wins over parameter errors.
		if(TransceiverManager.getInstance().getAppContext()==null){
			LogUtil.e("ENQSDK","please init first");
			return ErrorCode.ERROR_DATA_INIT_INVALID.getKey();
		}else if(rawData.get("cmdId")==null || (!rawData.containsKey("cmdId")) || rawData.get("cmdId").length()<2){
			LogUtil.e("ENQSDK","no cmdId");
			return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
		}else{
			return ErrorCode.SUCCESS.getKey();
		}
	}

	/**
	 * A static nested class that is given everything it needs through its constructor, so it
	 * shares no state with the outer object.
	 */
	private static class AsyncTask implements Runnable{

		private String urlPath;
		private LocalTaskParam rawData;
		private String uuid;
		private VmpCallback customPipeCallback;

		AsyncTask(String urlPath, LocalTaskParam rawData, String uuid, VmpCallback customPipeCallback){
			this.urlPath = urlPath;
			this.rawData = rawData;
			this.uuid = uuid;
			this.customPipeCallback = customPipeCallback;
		}

		@Override
		public void run() {

			// Stays null unless the post returns, and goes into "data" as it stands.
			String res = null;
			JSONObject jsonData = new JSONObject();
			JSONObject detailData = new JSONObject();
			String callbackData = "";
			String resMsg = "";
			int resCode = ErrorCode.SUCCESS.getKey();
			long startTime = System.currentTimeMillis();
			try {

				TransceiverManager.getInstance().refreshNetworkInfo();

				CustomPipeReq customPipeReq = new CustomPipeReq(rawData.param);
				String requestData = customPipeReq.generatePostParam();

				// The early return still runs the finally block, which reports
				// ERROR_PARAM_REQ_INVALID.
				if (requestData == null) {
					LogUtil.e("ENQSDK", "generate requestData failed");
					resCode = ErrorCode.ERROR_PARAM_REQ_INVALID.getKey();
					resMsg = "generate requestData failed";
					return;
				}

				HttpUtil postClient = new HttpUtil();
				// Connect timeout 3000 and read timeout 1000, in the units HttpUtil uses.
				postClient.setmConnectTimeout(3000);
				postClient.setmReadTimeout(1000);
				res = postClient.post(urlPath, requestData);

				if (res == null) {
					resCode = ErrorCode.ERROR_HTTP_RESP_NULL.getKey();
					resMsg = "no response from remote svr";
					LogUtil.i("ENQSDK", "response:null");
					return;
				}
				callbackData = res;
				LogUtil.i("ENQSDK", String.format("response:%s", res));
			} catch (Exception e) {
				resCode = ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey();
				resMsg = e.toString();
				LogUtil.e("ENQSDK", String.format("Exception:%s", e.toString()));
			} finally {
				// This block runs on every exit path, including the early returns; its own errors
				// are only logged, because no caller waits on this thread.
				try {
					detailData.put("code",resCode);
					detailData.put("msg",resMsg);
					detailData.put("param", LocalTaskParam.generateJsonStr(rawData));
					detailData.put("data",res);
					detailData.put("cmd",rawData.cmd);
					jsonData.put("localTaskApi", detailData);

					if (customPipeCallback!=null){
						customPipeCallback.notifySystemInfo(jsonData.toString());
					}

					// The measured time covers the network refresh, building the body and the
					// post.
					long executeTime = System.currentTimeMillis()-startTime;
					HashMap<String, String> msg = new HashMap<String, String>();
					msg.put("type", rawData.type);
					msg.put("cmd", rawData.cmd);
					msg.put("name", rawData.name);
					msg.put("param", LocalTaskParam.generateJsonStr(rawData));
					msg.put("taskUuid", uuid);
					msg.put("invokeCode", "");
					msg.put("executeCode", String.valueOf(resCode));
					msg.put("executeTime", String.valueOf(executeTime));
					// This is an empty string unless a response arrived, while "data" above holds
					// null in that case.
					msg.put("executeResult", callbackData);
					ReportBase.getInstance().report2Tdm("localTaskApi", msg);
				}catch (Exception e){
					LogUtil.e("ENQSDK", String.format("Exception:%s", e.toString()));
					e.printStackTrace();
				}
			}
		}
	}
}
