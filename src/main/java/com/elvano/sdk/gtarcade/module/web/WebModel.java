/*
 * Builds a web screen from intent extras: an optional 32dp title bar with back and close, then a
 * JavaScript-enabled WebView that loads EXTRA_URL and fills the rest of the column. With
 * EXTRA_FULL_SCREEN the column replaces the activity's whole content view; otherwise it goes
 * through showContent.
 */
package com.elvano.sdk.gtarcade.module.web;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.elvano.sdk.gtarcade.SdkActivity;
import com.elvano.sdk.gtarcade.common.util.LayoutUtils;
import com.elvano.sdk.gtarcade.common.view.TitleLayoutNew;
import com.elvano.sdk.gtarcade.module.BaseModel;

/**
 * The SDK's web screen.
 */
public class WebModel extends BaseModel {
    /**
     * Keys of the extras read by the constructor; both boolean extras default to false.
     */
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_SHOW_TITLE = "show_title";
    public static final String EXTRA_FULL_SCREEN = "full_screen";

    public WebModel(SdkActivity activity, Intent data) {
        mSdkActivity = activity;
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(0xfff5f5f5);
        if (data.getBooleanExtra(EXTRA_SHOW_TITLE, false)) {
            TitleLayoutNew title = new TitleLayoutNew(activity);
            title.setEnableBack(true);
            title.setEnableClose(true);
            layout.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    LayoutUtils.dpToPx(activity, 32)));
        }
        WebView webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps the links the user follows inside this WebView instead of
        // handing them to a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(data.getStringExtra(EXTRA_URL));
        // Height 0 with weight 1 lets the WebView fill all the space below the optional title bar.
        layout.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        // Full screen replaces the activity's entire content view with this column.
        if (data.getBooleanExtra(EXTRA_FULL_SCREEN, false)) {
            mSdkActivity.setContentView(layout);
        } else {
            showContent(layout);
        }
    }
}
