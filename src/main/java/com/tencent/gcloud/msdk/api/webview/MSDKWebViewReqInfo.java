/*
 * Holds the same six values that MSDKPlatform.WebView.openUrl takes as arguments; nothing here
 * checks them.
 */
package com.tencent.gcloud.msdk.api.webview;

/**
 * 描述：打开WebView的请求信息
 */
public class MSDKWebViewReqInfo {

    /** 1 默认, 2 竖屏, 3 横屏 */
    public int screenType;

    public String url;

    public boolean isFullScreen;

    public boolean isUseURLEncode;

    public String extraJson;

    public boolean isBrowser;
}
