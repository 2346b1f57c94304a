/*
 * WebView callback result, adding the message type, its JSON data, and the embedded page's
 * progress and URL to the base fields. It has no JSON constructor, so these fields stay at their
 * defaults unless set directly.
 */
package com.tencent.gcloud.msdk.api.webview;

import com.tencent.gcloud.msdk.api.MSDKRet;
import com.tencent.gcloud.msdk.tools.json.JsonProp;

/**
 * 描述：WebView回调结果，msgType 100 关闭, 101 JS调用游戏, 102 分享, 103 发送消息, 111 内嵌页面进度
 */
public class MSDKWebViewRet extends MSDKRet {

    @JsonProp("msgType")
    public int msgType;

    @JsonProp("msgJsonData")
    public String msgJsonData;

    @JsonProp("embedProgress")
    public int embedProgress;

    @JsonProp("embedUrl")
    public String embedUrl;

    public MSDKWebViewRet() {
    }

    public MSDKWebViewRet(int retCode) {
        // Uses method id 0 and the two-argument base constructor, so extraJson stays null.
        super(0, retCode);
    }

    @Override
    public String toString() {
        return "MSDKWebViewRet{" +
                "methodNameID=" + methodNameID +
                ", retCode=" + retCode +
                ", retMsg='" + retMsg + '\'' +
                ", thirdCode=" + thirdCode +
                ", thirdMsg='" + thirdMsg + '\'' +
                ", msgType=" + msgType +
                ", msgJsonData='" + msgJsonData + '\'' +
                ", embedProgress=" + embedProgress +
                ", embedUrl='" + embedUrl + '\'' +
                ", extraJson='" + extraJson + '\'' +
                '}';
    }
}
