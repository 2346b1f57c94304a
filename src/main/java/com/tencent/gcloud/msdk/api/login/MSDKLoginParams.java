package com.tencent.gcloud.msdk.api.login;

import com.tencent.gcloud.msdk.api.MSDKBaseParams;

/**
 * 描述：登录插件的请求参数
 */
public class MSDKLoginParams extends MSDKBaseParams {

    /** 调用方法ID，回调时原样带回 */
    public int methodID;

    /** 授权权限，逗号分隔 */
    public String permissions;

    /** 子渠道 */
    public String subChannel;

    /** 扩展参数 */
    public String extraJson = "";
}
