package com.tencent.gcloud.msdk.api;

/**
 * 描述：插件接口的基础参数
 */
public class MSDKBaseParams {

    /** 调用流水号 */
    public String seqID;
}
