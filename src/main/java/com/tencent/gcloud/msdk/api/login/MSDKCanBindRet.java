/*
 * Result of a check on whether an account is registered and can be bound, with these two flags
 * added to the MSDKRet result fields. JsonProp ties each flag to the JSON key of the same name,
 * and every constructor passes its arguments straight to the matching MSDKRet constructor.
 */
package com.tencent.gcloud.msdk.api.login;

import com.tencent.gcloud.msdk.api.MSDKRet;
import com.tencent.gcloud.msdk.tools.json.JsonProp;

import org.json.JSONException;
import org.json.JSONObject;

public class MSDKCanBindRet extends MSDKRet {
    /** 是否注册过*/
    @JsonProp("isRegister")
    public boolean isRegister;
    /** 是否可以绑定*/
    @JsonProp("canBind")
    public boolean canBind;

    public MSDKCanBindRet() {
    }

    public MSDKCanBindRet(JSONObject jsonObj) throws JSONException {
        super(jsonObj);
    }

    public MSDKCanBindRet(String jsonStr) throws JSONException {
        super(jsonStr);
    }

    public MSDKCanBindRet(int methodNameID, int code) {
        super(methodNameID, code);
    }

    public MSDKCanBindRet(int methodNameID, int code, int thirdCode, String thirdMsg) {
        super(methodNameID, code, thirdCode, thirdMsg);
    }

    public MSDKCanBindRet(int methodNameID, int code, int thirdCode) {
        super(methodNameID, code, thirdCode);
    }

    public MSDKCanBindRet(int methodID, int code, String msg, int thirdCode, String thirdMsg) {
        super(methodID, code, msg, thirdCode, thirdMsg);
    }

    @Override
    public String toString() {
        // Prints only the two flags plus retCode and retMsg, leaving out the other inherited
        // fields such as thirdCode and thirdMsg.
        return "MSDKCanBindRet{" +
                ", isRegister='" + isRegister + '\'' +
                ", canBind='" + canBind + '\'' +
                ", retCode=" + retCode +
                "', retMsg='" + retMsg + '\'' +
                '}';
    }
}
