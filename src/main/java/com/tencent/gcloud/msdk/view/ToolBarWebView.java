/*
 * A vertical layout that holds a system WebView above a row of toolbar buttons: back, forward,
 * reload, one button per share channel, and close. It is shown either in its own Dialog or over an
 * Activity's content view. The page's JavaScript prompts, load progress, share buttons and closing
 * are forwarded to a ToolBarListener set by the caller. detach runs before each show so the view
 * has at most one parent, and close tears everything down only once. File uploads go through the
 * host activity, whose onActivityResult must be passed back to this view.
 */
package com.tencent.gcloud.msdk.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.MSDKLog;

import java.io.File;

/**
 * 描述：带工具栏的WebView（系统WebView）。可以对话框或Activity内显示；页面的 prompt() 交给
 * ToolBarListener.onJsPrompt，进度交给 onProgress，工具栏的分享按钮交给 onShare。
 */
@SuppressLint({"SetJavaScriptEnabled", "ViewConstructor"})
public class ToolBarWebView extends LinearLayout {

    // Receives the view's events. When onJsPrompt returns true, the prompt counts as handled and
    // is confirmed with an empty answer.
    public interface ToolBarListener {
        void onClose();

        void onProgress(int progress);

        boolean onJsPrompt(String message);

        void onShare(String channel);
    }

    // Request code used to start the file chooser; the host must forward results carrying this
    // code to onActivityResult.
    public static final int REQUEST_CODE_FILE_CHOOSER = 10101;

    private final Activity mActivity;
    private final WebView mWebView;
    private final LinearLayout mToolBar;
    private final boolean mPortraitBarEnable;
    private final boolean mLandscapeBarEnable;
    private final boolean mUploadEnable;
    // Caller switch for the toolbar, combined with the per-orientation flags in updateToolBar.
    private boolean mToolBarEnable = true;
    private ToolBarListener mListener;
    private Dialog mDialog;
    // The page's pending upload callback. It is answered once in onActivityResult, or with null
    // when a newer chooser replaces it.
    private ValueCallback<Uri[]> mFileCallback;
    // Set by close, so a second close (e.g. from the X button after back already closed the view)
    // does nothing.
    private boolean mClosed;

    public ToolBarWebView(Activity activity, String[] shareChannels, boolean x5Enable, boolean x5UploadEnable,
                          boolean portraitBarEnable, boolean landscapeBarEnable) {
        super(activity);
        mActivity = activity;
        mPortraitBarEnable = portraitBarEnable;
        mLandscapeBarEnable = landscapeBarEnable;
        mUploadEnable = x5UploadEnable;
        // x5Enable is only logged; the system WebView is built either way.
        MSDKLog.d("ToolBarWebView x5Enable : " + x5Enable + ", system WebView is used");
        setOrientation(VERTICAL);

        mWebView = new WebView(activity);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new ToolBarChromeClient());
        // A height of 0 with weight 1 lets the WebView take all the space the toolbar leaves.
        addView(mWebView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

        mToolBar = new LinearLayout(activity);
        mToolBar.setOrientation(HORIZONTAL);
        mToolBar.setGravity(Gravity.CENTER_VERTICAL);
        mToolBar.setBackgroundColor(Color.parseColor("#FFF2F2F2"));
        addToolBarButton("<", new OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        addToolBarButton(">", new OnClickListener() {
            @Override
            public void onClick(View v) {
                goForward();
            }
        });
        addToolBarButton("\u21bb", new OnClickListener() {
            @Override
            public void onClick(View v) {
                mWebView.reload();
            }
        });
        if (shareChannels != null) {
            // channel is final, so each button's listener sends its own channel name to onShare.
            for (final String channel : shareChannels) {
                addToolBarButton(channel, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onShare(channel);
                        }
                    }
                });
            }
        }
        addToolBarButton("X", new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        addView(mToolBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private void addToolBarButton(String text, OnClickListener listener) {
        Button button = new Button(mActivity);
        button.setText(text);
        button.setAllCaps(false);
        button.setPadding(0, 0, 0, 0);
        button.setTextSize(10);
        button.setOnClickListener(listener);
        // A width of 0 with weight 1 splits the row equally among all buttons.
        mToolBar.addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public WebView getWebView() {
        return mWebView;
    }

    public void setToolBarListener(ToolBarListener listener) {
        mListener = listener;
    }

    public void setToolBarEnable(boolean enable) {
        mToolBarEnable = enable;
        updateToolBar();
    }

    private void updateToolBar() {
        boolean landscape = mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // E.g. in landscape with mLandscapeBarEnable false, the bar is GONE even though
        // mToolBarEnable is true.
        boolean show = mToolBarEnable && (landscape ? mLandscapeBarEnable : mPortraitBarEnable);
        mToolBar.setVisibility(show ? VISIBLE : GONE);
    }

    public void showWithDialog(final boolean backPressEnable, boolean fullScreen) {
        // Any earlier dialog or parent is removed first, since a view may have only one parent.
        detach();
        updateToolBar();
        mDialog = new Dialog(mActivity, fullScreen ? android.R.style.Theme_Material_Light_NoActionBar_Fullscreen
                : android.R.style.Theme_Material_Light_NoActionBar);
        // Not cancelable, so back never dismisses the dialog on its own; only the key listener
        // below decides.
        mDialog.setCancelable(false);
        mDialog.setOnKeyListener(new android.content.DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(android.content.DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back key-down events are consumed so that only key-up acts; other keys pass on.
                if (keyCode != KeyEvent.KEYCODE_BACK || event.getAction() != KeyEvent.ACTION_UP) {
                    return keyCode == KeyEvent.KEYCODE_BACK;
                }
                // With backPressEnable false, back is swallowed and does nothing.
                if (backPressEnable) {
                    if (mWebView.canGoBack()) {
                        mWebView.goBack();
                    } else {
                        close();
                    }
                }
                return true;
            }
        });
        mDialog.setContentView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mDialog.show();
    }

    public void showWithActivity(Activity activity) {
        detach();
        updateToolBar();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // android.R.id.content is the activity's content frame, so this view is drawn over the
        // views already there.
        content.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void detach() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    public Dialog getDialog() {
        return mDialog;
    }

    public void setWebViewBackgroundColor(int color) {
        mWebView.setBackgroundColor(color);
    }

    public void setWebViewBackground(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        // The WebView is made transparent so the bitmap set on this layout shows through.
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        setBackground(new BitmapDrawable(getResources(), bitmap));
    }

    public void loadUrl(String url) {
        mWebView.loadUrl(url);
    }

    public String getUrl() {
        return mWebView.getUrl();
    }

    public String getTitle() {
        return mWebView.getTitle();
    }

    /** A picture of the page as shown now, saved as a file for a share thumbnail; "" when it has no size. */
    public String getWebViewImagePath() {
        // Before layout the size is 0, and createBitmap throws for a zero width or height.
        if (mWebView.getWidth() <= 0 || mWebView.getHeight() <= 0) {
            return "";
        }
        Bitmap bitmap = Bitmap.createBitmap(mWebView.getWidth(), mWebView.getHeight(), Bitmap.Config.ARGB_8888);
        mWebView.draw(new Canvas(bitmap));
        File file = IT.saveBitmapToLocal(mActivity, bitmap, "msdk_webview", "thumb", 80);
        return file.exists() ? file.getAbsolutePath() : "";
    }

    public void goBack() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        }
    }

    public void goForward() {
        if (mWebView.canGoForward()) {
            mWebView.goForward();
        }
    }

    // The host should forward its pause, so the WebView stops extra work such as animations while
    // hidden.
    public void onPause() {
        mWebView.onPause();
    }

    public void onResume() {
        mWebView.onResume();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with other request codes belong to the host and are ignored.
        if (requestCode != REQUEST_CODE_FILE_CHOOSER || mFileCallback == null) {
            return;
        }
        // parseResult turns the chooser result into a Uri array, or null on cancel. The callback
        // is answered once and then dropped.
        mFileCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
        mFileCallback = null;
    }

    /** Takes the view away and ends its page; the listener hears onClose once. */
    public void close() {
        if (mClosed) {
            return;
        }
        mClosed = true;
        // The view leaves the view tree before the WebView is destroyed.
        detach();
        mWebView.stopLoading();
        mWebView.destroy();
        if (mListener != null) {
            // The listener hears onClose only after teardown, so the WebView can no longer be used
            // inside it.
            mListener.onClose();
        }
    }

    private class ToolBarChromeClient extends WebChromeClient {

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            // When true is returned, result.confirm must be called, or the page's prompt() would
            // keep waiting.
            if (mListener != null && mListener.onJsPrompt(message)) {
                result.confirm("");
                return true;
            }
            // Unhandled prompts go to the default handling, which shows the standard dialog.
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (mListener != null) {
                mListener.onProgress(newProgress);
            }
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {
            // Returning false tells the WebView that no chooser is shown.
            if (!mUploadEnable) {
                return false;
            }
            if (mFileCallback != null) {
                // A still-pending earlier callback is answered with null, since each callback must
                // get an answer.
                mFileCallback.onReceiveValue(null);
            }
            mFileCallback = filePathCallback;
            try {
                mActivity.startActivityForResult(fileChooserParams.createIntent(), REQUEST_CODE_FILE_CHOOSER);
            } catch (Exception e) {
                MSDKLog.e("start file chooser failed : " + e.getMessage());
                // On failure the callback is dropped, because returning false means the WebView
                // does not wait for it.
                mFileCallback = null;
                return false;
            }
            return true;
        }
    }
}
