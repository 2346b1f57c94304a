/*
 * Builds the request body for fetching task configuration from the controller service. The
 * constructor takes a snapshot of user, app and network fields from TransceiverManager and of
 * device fields from android.os.Build, so changes made on the manager afterwards are not seen.
 * generatePostParam writes these fields under the keys listed below and returns the JSON text, or
 * null if a put fails.
 */
package com.fensavio.transceiver.transceivertool.json;

import android.os.Build;

import com.fensavio.transceiver.TransceiverManager;
import com.fensavio.transceiver.transceivertool.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 向Controller服务获取任务配置的请求包
 *
 * 请求格式
 * {"scene":...,
    "openid":...,
    "xid":...,
    "appid":...,
    "netprottype":...,
    "netaccesstype":...,
    "gameid":...,
    "accesstoken":...,
    "version":...,
    "manufacturer":...,
    "model":...,
    "osversion":...
   }
 */
public class TaskReq {
    private String openid;
    private String xid;
    private String version;
    private String appid;
    private String netaccesstype;
    private String netprottype;
    private String accesstoken;
    private String gameid;
    private String scene;
    private String manufacturer;
    private String model;
    private String osversion;

    /**
     * scene is the only value the caller supplies, and it is sent as given.
     */
    public TaskReq(String scene) {
        //用户信息设置以及场景信息设置
        openid = TransceiverManager.getInstance().openid;
        xid = TransceiverManager.getInstance().xid;
        version = TransceiverManager.getInstance().version;
        appid = TransceiverManager.getInstance().appid;
        // In this request gameid is always the string "0" and accesstoken is always empty.
        gameid = "0";
        this.scene = scene;

        netprottype = TransceiverManager.getInstance().netprottype;
        netaccesstype = TransceiverManager.getInstance().netaccesstype;
        accesstoken = "";

        //系统信息设置
        manufacturer = Build.MANUFACTURER;
        model = Build.MODEL;
        osversion = Build.VERSION.RELEASE;
    }

    /*
     * 生成发送给群控的包体json
     */
    public String generatePostParam() {
        JSONObject jsonData = new JSONObject();
        try {
            //用户信息参数
            jsonData.put("version", version);
            jsonData.put("openid", openid);
            jsonData.put("xid", xid);
            jsonData.put("appid", appid);
            jsonData.put("netprottype", netprottype);
            jsonData.put("netaccesstype", netaccesstype);
            jsonData.put("accesstoken", accesstoken);

            jsonData.put("gameid", gameid);
            jsonData.put("scene", scene);

            //系统信息参数
            jsonData.put("manufacturer", manufacturer);
            jsonData.put("model", model);
            jsonData.put("osversion", osversion);

        } catch (JSONException e) {
            LogUtil.e("ENQSDK", e.toString());
            return null;
        }
        return jsonData.toString();
    }
}
