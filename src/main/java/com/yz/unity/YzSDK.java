/*
 * Bridges a Unity game to the MelleRel SDK: calls carry a module, method and JSON-object string,
 * which is converted into a parameter map and forwarded. SDK callbacks arrive through one shared
 * listener. All but platform/init go to an optional Java listener, then to Unity via
 * UnitySendMessage, using the game object and method names held in static fields. The
 * platform/init result is instead resent every 100 ms on a background thread until
 * setReceiveCallBack sets a volatile flag.
 */
package com.yz.unity;

import android.app.Activity;
import android.text.TextUtils;

import com.mellerel.openapi.OnMelleRelListener;
import com.mellerel.openapi.MelleRel;
import com.unity3d.player.UnityPlayer;
import com.elvano.bcore.base.BCoreLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class YzSDK {
	
	public static String MELLEREL_UNITY_VERSION = "1.0.1";
	
	private static String gameObjectName = "gameObject";
	
	private static String methodName = "CallBack";
	
	/**
	 * Written by setReceiveCallBack and read by the resend thread; it is volatile so that thread
	 * sees the change and its loop stops.
	 */
	private static volatile boolean isReceiveInitCallBack = false;
	
	/**
	 * Optional extra receiver for non-init callbacks, set by initItop; while it is null only Unity
	 * is notified.
	 */
	private static OnMelleRelItopListener onMelleRelItopListener = null;
	
	
	/**
	 * json转换map
	 * @Title: getMap
	 *
	 */
	public static Map<String, Object> getMap(JSONObject jsonObj){  
        // Copies each top-level key, and nested objects or arrays stay as the JSON types
        // JSONObject.get returns, e.g. {"a":1,"b":{"c":2}} gives a→1 and b→a JSONObject.
        Map<String, Object> map = new HashMap<String, Object>();  
        Iterator<String> keys = jsonObj.keys();  
        while(keys.hasNext()){  
            String key = keys.next();  
                try {
					map.put(key,jsonObj.get(key));
				} catch (JSONException e) {
					// A key that fails to read is logged and left out; the rest of the map is
					// still returned.
					e.printStackTrace();
				} 
        }  
        return map;  
    } 
	
	/**
	 * 回调接口
	 * @Title: setGameObject
	 *
	 */
	public static void setGameObject(String gObject,String mName){
		BCoreLog.e("Unity","setGameObject:"+gObject+","+mName);
		// Later sends, including the init resend loop, read these fields each time, so changing
		// them redirects callbacks at once.
		gameObjectName = gObject;
		methodName = mName;
	}
	
	private static OnMelleRelListener listener = new OnMelleRelListener() {
		
		@Override
		public void onMelleRel(String moduleName, String funcName, String result) {
			BCoreLog.e("Unity", "call back:" + moduleName+funcName+result);
			// The init result is not passed to the Java listener; it reaches Unity only through
			// the resend loop.
			if(moduleName.equals("platform") && funcName.equals("init")){
				saveInitCallBack(moduleName,funcName,result);
			}else{
				if(onMelleRelItopListener != null){
					onMelleRelItopListener.onMellerelItop(moduleName,funcName,result);
				}
				UnityPlayer.UnitySendMessage(gameObjectName, methodName, YzSDKUtils.getCallBackJson(moduleName, funcName, result));
			}
		}
	};

	
	public static void init(Activity act){
		MelleRel.openLog(true);
		// Logging is forced on before init; SDK callbacks then arrive through the shared listener.
		MelleRel.init(act, listener);
	}
	
	public static void initItop(Activity act,OnMelleRelItopListener ltn){
		onMelleRelItopListener = ltn;
	}
	
	/**
	 * 接收init回调函数设为true
	 * @Title: setReceiveCallBack
	 *
	 */
	public static void setReceiveCallBack(){
		isReceiveInitCallBack = true;
	}
	
	/**
	 * 当init初始化结束时,还没有收到unity回调函数设置指令,进入循环发送init回调函数
	 * @Title: saveInitCallBack
	 *
	 */
	private static void saveInitCallBack(final String moduleName,final String funcName,final String result){
		
		BCoreLog.e("Unity", "saveInitCallBack begin");
		
        Thread t = new Thread(){
			
            @Override   
            public void run() {   
                // Each init callback starts its own thread, and the loop runs until the flag is
                // set, so it never ends if setReceiveCallBack is not called.
                while(!isReceiveInitCallBack){
                	// Empty names are skipped rather than sent, and the loop keeps waiting for
                	// setGameObject to fill them.
                	if(!TextUtils.isEmpty(gameObjectName) && !TextUtils.isEmpty(methodName)){
        				UnityPlayer.UnitySendMessage(gameObjectName, methodName, YzSDKUtils.getCallBackJson(moduleName, funcName, result));
                	}
        			
        			try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
                }
                
            }   
               
        };   
        t.start();  
	}
	
	/**
	 * 调用super的无返回值api
	 * @param module
	 * @param method
	 * @param value json字符串
	 */
	public static void invoke(String module,String method,String value) throws JSONException{
		
		// A null or empty value means no parameters; otherwise the text must be a JSON object,
		// e.g. {"id":5} becomes a map id→5, and bad text throws JSONException to the caller.
		if(null == value || "".equals(value)){
			MelleRel.invoke(module, method, null);
		}else{
			JSONObject obj = new JSONObject(value);
			Map<String, Object> params = getMap(obj);
			MelleRel.invoke(module, method, params);
		}
	}
	
	/**
	 * 调用super的有返回值api .返回整形
	 * @param module
	 * @param method
	 * @param value
	 * @return
	 */
	public static int invokeInt(String module , String method ,String value) throws JSONException {  
		
		if(null == value || "".equals(value)){
			return MelleRel.invokeInt(module, method, null);
		}else{
			JSONObject obj = new JSONObject(value);
			Map<String, Object> params = getMap(obj);
			return MelleRel.invokeInt(module, method, params);
		}
	}  
	
	
	/**
	 *  * 调用super的有返回值api .返回bool
	 * @param module
	 * @param method
	 * @param value
	 * @return
	 */
	public static boolean invokeBool(String module , String method ,String value) throws JSONException {  
		if(null == value || "".equals(value)){
			return MelleRel.invokeBool(module, method, null);
		}else{
			
			JSONObject obj = new JSONObject(value);
			Map<String, Object> params = getMap(obj);
			return MelleRel.invokeBool(module, method, params);
		}
	}  
	
	
	/**
	 * 调用super的有返回值api .返回float
	 * @param module
	 * @param method
	 * @param value
	 * @return
	 */
	public static float invokeFloat(String module , String method ,String value) throws JSONException {  
		if(null == value || "".equals(value)){
			return MelleRel.invokeFloat(module, method, null);
		}else{
			JSONObject obj = new JSONObject(value);
			Map<String, Object> params = getMap(obj);
			return MelleRel.invokeFloat(module, method, params);
		}
	}  
	
	
	public static String invokeString(String module , String method ,String value) throws JSONException {  
		
		if(null == value || "".equals(value)){
			return MelleRel.invokeString(module, method, null);
		}else{
			JSONObject obj = new JSONObject(value);
			Map<String, Object> params = getMap(obj);
			return MelleRel.invokeString(module, method, params);
		}
		
		
	}  

	public static void forbidMoudle(String modulename){
		MelleRel.forbidModule(modulename);
	}
	
	/**
	 * 是否开启日志
	 * @param isOpen
	 */
	public static void openLog(boolean isOpen){
		MelleRel.openLog(isOpen);
	}

	/**
	 * 隐藏官方启动图
	 */
	public static void closeSplash(){
		Map<String, Object> map = new HashMap<String, Object>();
		// Sent as boolean false under the key showLogo to the platform module.
		map.put("showLogo", false);
		MelleRel.invoke("platform", "showLogo", map);
	}
}
