/*
 * Result of an extension call, adding the channel and the extension method name to the base
 * fields.
 */
package com.tencent.gcloud.msdk.api.extend;

import com.tencent.gcloud.msdk.api.MSDKRet;
import com.tencent.gcloud.msdk.tools.json.JsonProp;

/**
 * 描述：扩展接口的结果，带渠道和扩展方法名
 */
public class MSDKExtendRet extends MSDKRet {

    @JsonProp("channel")
    public String channel;

    @JsonProp("extendMethodName")
    public String extendMethodName;

    public MSDKExtendRet(int methodNameID, int retCode, String channel, String extendMethodName) {
        super(methodNameID, retCode);
        this.channel = channel;
        this.extendMethodName = extendMethodName;
    }

    @Override
    public String toString() {
        // Nests super.toString, so the text shows an inner MSDKRet{...} block after the two
        // extension fields.
        return "MSDKExtendRet{channel='" + channel + "', extendMethodName='" + extendMethodName + "', " + super.toString() + "}";
    }
}
