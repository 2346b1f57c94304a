/*
 * Wraps an SDK callback into the JSON string that is sent to Unity.
 */
package com.yz.unity;

import org.json.JSONException;
import org.json.JSONObject;

public class YzSDKUtils {
	
	/**
	 * 返回给unity的json字符串
	 * @param moduleName
	 * @param methodName
	 * @param result
	 * @return
	 */
	public static String getCallBackJson(String moduleName,String methodName,String result){
		String str = "";
		try {
			JSONObject obj = new JSONObject();
			obj.put("modulename", moduleName);
			obj.put("methodname", methodName);
			// The result is stored as a string value and not parsed; on a JSONException the method
			// returns an empty string.
			obj.put("result", result);
			str = obj.toString();
		} catch (JSONException e) {
			
		}
		
		return str;
	}

}
