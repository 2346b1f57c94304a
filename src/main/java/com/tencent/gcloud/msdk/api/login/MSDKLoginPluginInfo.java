/*
 * Internal account data from an independent login plugin: channel ID and tag, the plugin's login
 * data as a string, the channel openID and a login sequence ID, on top of the MSDKRet result
 * fields. JsonProp maps each field to its JSON key, and the JSON constructors hand their input to
 * MSDKRet.
 */
package com.tencent.gcloud.msdk.api.login;

import com.tencent.gcloud.msdk.api.MSDKRet;
import com.tencent.gcloud.msdk.tools.json.JsonProp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 独立登录平台的账号信息（内部使用）
 */
public class MSDKLoginPluginInfo extends MSDKRet {

    /** 登录渠道*/
    @JsonProp("channelID")
    public int channelID;
    /** 登录渠道标识*/
    @JsonProp("channel")
    public String channel;
    /** 登录插件登录信息*/
    @JsonProp("pluginData")
    public String pluginData;
    /** 登录渠道openID*/
    @JsonProp("channelOpenID")
    public String channelOpenID;
    /** 登录流水号*/
    @JsonProp("seqID")
    public String seqID;

    public MSDKLoginPluginInfo() {
    }

    /**
     * Sets only methodNameID, so the result code and all plugin fields keep their defaults, 0 or
     * null.
     */
    public MSDKLoginPluginInfo(int mID) {
        methodNameID = mID;
    }

    public MSDKLoginPluginInfo(JSONObject jsonObj) throws JSONException {
        super(jsonObj);
    }

    public MSDKLoginPluginInfo(String jsonStr) throws JSONException {
        super(jsonStr);
    }

    @Override
    public String toString() {
        // seqID is not printed, while the inherited methodNameID, thirdCode, thirdMsg and
        // extraJson are; pluginData is printed in full.
        return "MSDKLoginPluginInfo{" +
                "channelID=" + channelID +
                ", channel='" + channel + '\'' +
                ", pluginData='" + pluginData + '\'' +
                ", channelOpenID='" + channelOpenID + '\'' +
                ", methodNameID=" + methodNameID +
                ", retCode=" + retCode +
                ", retMsg='" + retMsg + '\'' +
                ", thirdCode=" + thirdCode +
                ", thirdMsg='" + thirdMsg + '\'' +
                ", extraJson='" + extraJson + '\'' +
                '}';
    }
}
