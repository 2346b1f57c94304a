/*
 * Received push. The int constructor sets only the return code and its message, with methodNameID
 * 0 and thirdMsg empty, and leaves type, notification and extraJson unset.
 */
package com.tencent.gcloud.msdk.api.push;

import com.tencent.gcloud.msdk.api.MSDKRet;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.json.JsonProp;

/**
 * 描述：收到的推送，type 0 前台接收，1 后台接收
 */
public class MSDKPushRet extends MSDKRet {

    @JsonProp("type")
    public int type;

    @JsonProp("notification")
    public String notification;

    public MSDKPushRet(int retCode) {
        super(0, retCode, IT.getRetMsg(retCode), 0, "");
    }

    @Override
    public String toString() {
        return "MSDKPushRet{type=" + type + ", notification='" + notification + "', " + super.toString() + "}";
    }
}
