/*
 * Builds a fixed-size consent panel: a horizontal row of a left arrow, a white content box and a
 * right arrow. The content box holds a WebView above a short hint text. The WebView shows the
 * first agreement URL, or a bundled asset page when the list is null or empty. The hint contains a
 * tappable "Privacy Policy" phrase. Any navigation started inside the WebView, and any accepted
 * tap on that phrase, is passed to UiManager.loadWeb instead of loading inside the panel. The
 * arrows start hidden; callers show them and attach click handlers through the public setters, and
 * reach the page view through getWebView.
 */
package com.elvano.sdk.gtarcade.common.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvano.android.framework.util.OtherUtils;
import com.elvano.sdk.gtarcade.common.util.CustomClickUrlSpan;
import com.elvano.sdk.gtarcade.common.util.DrawableUtils;
import com.elvano.sdk.gtarcade.common.util.LayoutUtils;
import com.elvano.sdk.gtarcade.common.util.Tools;
import com.elvano.sdk.gtarcade.module.UiManager;
import com.elvano.sdk.gtarcade.module.base.AgreementInfo;
import com.elvano.sdk.gtarcade.module.base.GtaLog;

import java.util.List;

public class EuUserAgreementCenterLayout extends RelativeLayout {
    public ImageView mLeftImageView;
    public ImageView mRightImageView;
    public WebView mWebView;
    private List<AgreementInfo> mListInfo;
    /**
     * 整体
     */
    public LinearLayout parentLayout;
    /**
     * 内容容器布局
     */
    public RelativeLayout relativeLayout;
    
    /**
     * 隐私链接时间间隔
     */
    private long mTimeOut = 2 * 1000;
    /**
     * Time of the last accepted tap on the privacy link. It starts at 0, so the first tap always
     * passes the two-second check.
     */
    private long mLastLinkTime = 0;

    /**
     * mListInfo must be assigned before init() runs, because createRelativeLayout reads it to
     * choose the first page to load.
     */
    public EuUserAgreementCenterLayout(Context context, List<AgreementInfo> listInfo) {
        super(context);
        this.mListInfo = listInfo;
        init(context);
    }

    private void init(final Context context) {
        // INVISIBLE rather than GONE keeps each arrow's 30dp slot, so the content box does not
        // shift when an arrow is shown.
        mLeftImageView = createImageView(context, DrawableUtils.getDrawable(context, "yz_ic_to_left"));
        mLeftImageView.setVisibility(View.INVISIBLE);

        mRightImageView = createImageView(context, DrawableUtils.getDrawable(context, "yz_ic_to_right"));
        mRightImageView.setVisibility(View.INVISIBLE);

        // Each arrow is 30x30dp with 9dp side padding and 6dp top and bottom padding. That leaves
        // 12dp x 18dp for the drawable, which FIT_CENTER scales into.
        LinearLayout.LayoutParams paramsImage = new LinearLayout.LayoutParams(
                LayoutUtils.dpToPx(context, 30), LayoutUtils.dpToPx(context, 30));
        paramsImage.gravity = Gravity.CENTER_VERTICAL;
        relativeLayout = createRelativeLayout(context);
        parentLayout = createParentLayout(context);

        // Children are added left to right: the arrow, the content box, then the other arrow.
        parentLayout.addView(mLeftImageView, paramsImage);
        parentLayout.addView(relativeLayout);
        parentLayout.addView(mRightImageView, paramsImage);
        addView(parentLayout);
    }

    private LinearLayout createParentLayout(Context context) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        // The row's height matches the 211dp height of the content box.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutUtils.dpToPx(context, 211));
        linearLayout.setLayoutParams(params);
        return linearLayout;
    }

    private ImageView createImageView(Context context, Drawable drawable) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setAdjustViewBounds(true);
        imageView.setImageDrawable(drawable);
        imageView.setPadding(
                LayoutUtils.dpToPx(context, 9),
                LayoutUtils.dpToPx(context, 6),
                LayoutUtils.dpToPx(context, 9),
                LayoutUtils.dpToPx(context, 6));
        return imageView;
    }

    private RelativeLayout createRelativeLayout(final Context context) {
        RelativeLayout relativeLayout = new RelativeLayout(context);
        relativeLayout.setBackgroundColor(Color.WHITE);
        LayoutParams params = new LayoutParams(LayoutUtils.dpToPx(context, 270),
                LayoutUtils.dpToPx(context, 211));
        relativeLayout.setLayoutParams(params);
        int padding = LayoutUtils.dpToPx(context, 10);
        
        // Bottom padding is 0 so the hint can sit on the box's bottom edge. Vertically, 10dp top
        // padding + 161dp WebView + 40dp hint = 211dp, the box height.
        relativeLayout.setPadding(padding, padding, padding, 0);

        mWebView = createWebView(context);
        // Only the first entry of the list is loaded here. A null or empty list falls back to the
        // bundled asset page.
        if (mListInfo != null && mListInfo.size() > 0) {
            GtaLog.debugLog("初始化加载的url =  " + mListInfo.get(0).getUrl());
            mWebView.loadUrl(mListInfo.get(0).getUrl());
        } else {
            mWebView.loadUrl("file:///android_asset/euUserterms.html");
        }

        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true cancels the WebView's own load, so the box keeps its first page
                // while every link opens through UiManager.loadWeb.
                UiManager.getInstance().loadWeb(context, url, false, false, false);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }
        });
        TextView hintTextView = createTextView(context);

        LayoutParams paramsHint = new LayoutParams(LayoutUtils.dpToPx(context, 270),
                LayoutUtils.dpToPx(context, 40));
        // Pins the 40dp hint to the bottom of the content box, below the 161dp WebView.
        paramsHint.addRule(ALIGN_PARENT_BOTTOM);

        relativeLayout.addView(mWebView);
        relativeLayout.addView(hintTextView, paramsHint);

        return relativeLayout;
    }

    private WebView createWebView(Context context) {
        WebView webView = new WebView(context);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutUtils.dpToPx(context, 161));
        params.addRule(RelativeLayout.BELOW, 1);
        webView.setLayoutParams(params);

        WebSettings setting = webView.getSettings();
        // replaceAll swaps every "Linux" in the default user agent for "Android". The pattern has
        // no regex metacharacters, so it matches literally.
        String newAgent = OtherUtils.getUserAgent(context).replaceAll("Linux", "Android");
        setting.setUserAgentString(newAgent);
        setting.setJavaScriptEnabled(true);
        setting.setUseWideViewPort(true);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);

        return webView;
    }

    private TextView createTextView(final Context context) {
        String text = "By clicking \u201cAgree\u201d below, I confirm I have read and agreed to %1$s Privacy Policy and understand how it applies to my use of the game.";
        // The app name from Tools.getAppName fills the %1$s slot just before "Privacy Policy".
        String textHint = String.format(text, Tools.getAppName(context));
        TextView hintContent = new CustomTextView(context);
        hintContent.setMaxLines(3);
        hintContent.setText(textHint);
        hintContent.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        hintContent.setTextColor(0xfff5a623);
        // The float overload takes scaled pixels, and at most three lines are shown within the
        // 40dp slot.
        hintContent.setTextSize(7);
        hintContent.setFocusable(false);
        // LinkMovementMethod passes taps on the text to the span's onClick; without it the link
        // would not respond.
        hintContent.setMovementMethod(LinkMovementMethod.getInstance());
        // The span is applied to a copy of the text and set back on the view, replacing the plain
        // text.
        SpannableString spannable = new SpannableString(hintContent.getText());
        CustomClickUrlSpan myURLSpan = new CustomClickUrlSpan(new CustomClickUrlSpan.OnLinkClickListener() {
            @Override
            public void onLinkClick(View view) {
                // Ignores taps within two seconds of the last accepted one. For example, a tap at
                // 10000ms is accepted, one at 11500ms is dropped (1500 < 2000), and one at 12000ms
                // is accepted again.
                if (System.currentTimeMillis() - mLastLinkTime < mTimeOut) {
            		GtaLog.d("跳转需要时间,高抬贵手");
            		return;
            	} else {
            		mLastLinkTime = System.currentTimeMillis();
                    UiManager.getInstance().loadWeb(context,
                            "http://sdk.publisher.example/protocol/euPrivacy", false, false, false);
            	}
            }
        });
        String linkText = "Privacy Policy";
        // The template always contains the phrase, so indexOf never returns -1 here. The span
        // covers the phrase's first occurrence, which falls inside the app name if that name
        // itself contains it.
        spannable.setSpan(myURLSpan, textHint.indexOf(linkText), textHint.indexOf(linkText) + linkText.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        hintContent.setText(spannable);
        return hintContent;
    }


    /**
     * 左按钮监听
     */
    public void setOnLeftListener(OnClickListener listener) {
        // The arrow views are created in the constructor, so these setters and getters can be
        // called as soon as the layout exists.
        mLeftImageView.setOnClickListener(listener);
    }

    /**
     * 获取左按钮
     */
    public ImageView getLeftImageView() {
        return mLeftImageView;
    }

    /**
     * 设置左按钮可见
     */
    public void setLeftImageVisible(boolean isVisible) {
        // Hiding uses INVISIBLE, so the arrow keeps its space in the row.
        mLeftImageView.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * 右按钮监听
     */
    public void setOnRightListener(OnClickListener listener) {
        mRightImageView.setOnClickListener(listener);
    }

    /**
     * 获取右按钮
     */
    public ImageView getRightImageView() {
        return mRightImageView;
    }

    /**
     * 设置右按钮可见
     */
    public void setRightImageVisible(boolean isVisible) {
        mRightImageView.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
    }

    public WebView getWebView() {
        return mWebView;
    }

}
