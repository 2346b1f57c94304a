// Stand-in for the native MSDK core's web view module behind MSDKPlatform.WebView: openUrl passes
// the request to the embedded web view (in a dialog unless the request asks for the embedded
// view), with the web view observer in its extraJson, or to the browser.
package com.tencent.gcloud.msdk.api;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.tencent.gcloud.msdk.api.webview.MSDKWebViewReqInfo;
import com.tencent.gcloud.msdk.embedwebview.EmbedWebViewManager;
import com.tencent.gcloud.msdk.tools.IT;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = MSDKPlatform.WebView.class, isInAndroidSdk = false)
public class ShadowMSDKPlatformWebView {

    @Implementation
    protected static void openUrl(String url, int screenType, boolean isFullScreen, boolean isUseURLEncode,
                                  String extraJson, boolean isBrowser) {
        final String seqID = IT.createSequenceId();
        Activity activity = MSDKPlatform.getActivity();
        if (IT.isEmpty(url) || activity == null) {
            IT.onPluginRetCallback(MSDKCoreScreens.WEBVIEW_OBSERVER, new MSDKRet(411, 11), seqID);
            return;
        }
        if (isBrowser) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return;
        }
        final MSDKWebViewReqInfo reqInfo = new MSDKWebViewReqInfo();
        reqInfo.url = url;
        reqInfo.screenType = screenType;
        reqInfo.isFullScreen = isFullScreen;
        reqInfo.isUseURLEncode = isUseURLEncode;
        reqInfo.isBrowser = false;
        try {
            JSONObject json = new JSONObject(IT.isEmpty(extraJson) ? "{}" : extraJson);
            json.put("MSDK_KEY_OBSERVER_ID", MSDKCoreScreens.WEBVIEW_OBSERVER);
            if (!json.optBoolean(EmbedWebViewManager.KEY_WEBVIEW_IS_EMBED) && !json.has(EmbedWebViewManager.KEY_WEBVIEW_WITH_DIALOG)) {
                json.put(EmbedWebViewManager.KEY_WEBVIEW_WITH_DIALOG, true);
            }
            reqInfo.extraJson = json.toString();
        } catch (Exception e) {
            IT.onPluginRetCallback(MSDKCoreScreens.WEBVIEW_OBSERVER, new MSDKRet(411, 11, -1, String.valueOf(e)), seqID);
            return;
        }
        MSDKCoreScreens.onMain(new Runnable() {
            @Override
            public void run() {
                EmbedWebViewManager.getInstance().openUrl(reqInfo, seqID, MSDKCoreScreens.WEBVIEW_OBSERVER);
            }
        });
    }
}
