/*
 * Builds the JSON body that sends caller-defined key/value data together with device, user and
 * network fields. Device fields come from android.os.Build and DeviceInfoUtil when the object is
 * created. openid and xid are copied from TransceiverManager in the constructor. netprottype and
 * netaccesstype are read from TransceiverManager each time generatePostParam runs.
 */
package com.fensavio.transceiver.transceivertool.json;

import android.os.Build;

import com.fensavio.transceiver.TransceiverManager;
import com.fensavio.transceiver.transceivertool.util.DeviceInfoUtil;
import com.fensavio.transceiver.transceivertool.util.LogUtil;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 向云Controller发送自定义Pipe数据请求类
 */
public class CustomPipeReq {

    //接入方自定义pipe类型数据json参数集合
    private HashMap<String, String> customData;

    //系统信息参数
    private String brand = Build.BRAND;
    private String model = Build.MODEL;
    private String osVersion = Build.VERSION.RELEASE;
    private String osType = "android";
    private String mobileType = String.valueOf(DeviceInfoUtil.isRunningOnEmulator());
    private String isRoot = String.valueOf(DeviceInfoUtil.isRooted());
    /**
     * This initializer calls getPackageName on the TransceiverManager app context, so that context
     * must exist before the object is created.
     */
    private String appid = TransceiverManager.getInstance().getAppContext().getPackageName();

    //用户信息参数
    private String openid;
    private String xid;

    /*
     * 构造函数，需要接入方传递要上报的自定义数据
     */
    public CustomPipeReq(HashMap<String, String> dataMap) {
        // The map is kept by reference, so changes the caller makes before generatePostParam show
        // up in the output.
        customData = dataMap;
        //用户信息设置
        openid = TransceiverManager.getInstance().openid;
        xid = TransceiverManager.getInstance().xid;
    }

    /*
     * 生成发送给群控的包体json
     */
    public String generatePostParam() {
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("ostype", osType);

            //接入方自定义数据
            JSONObject tempCustomData = new JSONObject(customData);
            // Entries with a non-null value are copied as strings, and the loop below then puts
            // every map entry again directly.
            Iterator<String> customDataIt = tempCustomData.keys();
            while (customDataIt.hasNext()) {
                String key = customDataIt.next();
                if (!tempCustomData.isNull(key)) {
                    jsonData.put(key, tempCustomData.getString(key));
                }
            }

            for (String item : customData.keySet()) {
                jsonData.put(item, customData.get(item));
            }

            //系统信息参数
            jsonData.put("osversion", osVersion);
            jsonData.put("brand", brand);
            jsonData.put("model", model);
            jsonData.put("mobiletype", mobileType);
            jsonData.put("isroot", isRoot);

            //用户信息参数
            jsonData.put("openid", openid);
            jsonData.put("xid", xid);
            jsonData.put("appid", appid);
            jsonData.put("netprottype", TransceiverManager.getInstance().netprottype);
            jsonData.put("netaccesstype", TransceiverManager.getInstance().netaccesstype);
        } catch (JSONException e) {
            LogUtil.e("ENQSDK", e.toString());
            // Returns null on a JSON failure, not an empty body.
            return null;
        }
        return jsonData.toString();
    }
}
