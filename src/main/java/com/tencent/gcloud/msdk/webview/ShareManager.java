/*
 * Shows a short toast for a WebView share result, and opens a URL in an outside browser.
 */
package com.tencent.gcloud.msdk.webview;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.tencent.gcloud.msdk.core.R;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.MSDKLog;

/**
 * 描述：WebView分享的提示与浏览器打开
 */
public class ShareManager {

    public static void showToast(Context context, int retCode) {
        String text;
        // Codes 0, 2 and 15 pick the success, cancel and not-installed texts. Every other code
        // uses the failed text with the code filled in, e.g. 7 appears in the message.
        switch (retCode) {
            case 0:
                text = context.getString(R.string.msdk_webview_share_success);
                break;
            case 2:
                text = context.getString(R.string.msdk_webview_share_cancel);
                break;
            case 15:
                text = context.getString(R.string.msdk_webview_share_not_installed);
                break;
            default:
                text = context.getString(R.string.msdk_webview_share_failed, retCode);
                break;
        }
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void shareToBrowser(Context context, String url) {
        if (IT.isEmpty(url)) {
            MSDKLog.e("shareToBrowser url is empty");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets the start work from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // When no app can open the URL, the share is only logged.
            MSDKLog.e("no browser for " + url);
        }
    }
}
