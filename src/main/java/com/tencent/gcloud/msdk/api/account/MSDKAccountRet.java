/*
 * Account-module result that adds isReceiveEmail to the base fields. The JSON constructor relies
 * on the base reflection to fill it, and the positional constructors leave it at 0.
 */
package com.tencent.gcloud.msdk.api.account;

import com.tencent.gcloud.msdk.api.MSDKRet;
import com.tencent.gcloud.msdk.tools.json.JsonProp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：账号模块的回调结果
 */
public class MSDKAccountRet extends MSDKRet {

    /** 是否已订阅邮件，1：已订阅 */
    @JsonProp("isReceiveEmail")
    public int isReceiveEmail;

    public MSDKAccountRet() {
    }

    public MSDKAccountRet(JSONObject jsonObj) throws JSONException {
        // isReceiveEmail is filled inside super, and because it has no initializer it keeps that
        // value afterwards.
        super(jsonObj);
    }

    public MSDKAccountRet(int methodNameID, int retCode) {
        super(methodNameID, retCode);
    }

    public MSDKAccountRet(int methodNameID, int retCode, String retMsg, int thirdCode, String thirdMsg) {
        super(methodNameID, retCode, retMsg, thirdCode, thirdMsg);
    }

    @Override
    public String toString() {
        // Lists every field inline instead of calling super.toString.
        return "MSDKAccountRet{" +
                "methodNameID=" + methodNameID +
                ", retCode=" + retCode +
                ", retMsg='" + retMsg + '\'' +
                ", thirdCode=" + thirdCode +
                ", thirdMsg='" + thirdMsg + '\'' +
                ", isReceiveEmail=" + isReceiveEmail +
                ", extraJson='" + extraJson + '\'' +
                '}';
    }
}
