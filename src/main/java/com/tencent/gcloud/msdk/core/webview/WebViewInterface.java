/*
 * Declares what a WebView plug-in answers: opening a URL for a request, running JavaScript, taking
 * share results and closing.
 */
package com.tencent.gcloud.msdk.core.webview;

import com.tencent.gcloud.msdk.api.webview.MSDKWebViewReqInfo;

/**
 * 描述：WebView插件接口，由MSDK核心调用
 */
public interface WebViewInterface {

    void openUrl(MSDKWebViewReqInfo reqInfo, String seqID, int observerId);

    void callJS(String jsonJsPara);

    void onShareCallback(String jsonPara);

    void close();
}
