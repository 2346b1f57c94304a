/*
 * Bridges an embedded toolbar web view page and native code. processJsMessage takes a JSON string
 * from the page, reads a method name and dispatches to closing the view, share or send,
 * pass-through to the game, back/forward navigation, or a network-type query. Replies reach the
 * page through sendToJs, which loads a javascript: URL calling a named page function with one
 * single-quoted string argument. Share and send requests look up a friend plugin by a class name
 * built from the channel, save any base64 image to a local file, rewrite the JSON with that file's
 * path and forward it through a plugin callback. onResume and onStop tell the page when the app
 * enters the foreground or background.
 */
package com.tencent.gcloud.msdk.embedwebview;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Base64;

import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.api.friend.MSDKFriendReqInfo;
import com.tencent.gcloud.msdk.api.webview.MSDKWebViewRet;
import com.tencent.gcloud.msdk.core.friend.IFriend;
import com.tencent.gcloud.msdk.tools.FileUtils;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.MSDKLog;
import com.tencent.gcloud.msdk.tools.MSDKModules;
import com.tencent.gcloud.msdk.view.ToolBarWebView;
import com.tencent.gcloud.msdk.webview.ShareManager;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class EmbedJsProcessor
{
    /**
     * Page function called by the one-argument sendToJs.
     */
    private static final String JS_FUNCNAME = "msdkCall";
    /**
     * The value stored under this key names the page function that the close and network-type
     * handlers call back.
     */
    private static final String JS_CALLBACK = "Callback";
    private static final String JS_PARAMKEY = "ParamKey";

    private static final String JS_METHOD_WEBVIEW_CLOSE = "closeWebView";
    private static final String JS_METHOD_WEBVIEW_NATIVE = "jsCallNative";
    private static final String JS_METHOD_WEBVIEW_SHARE = "shareWebView";
    private static final String JS_METHOD_WEBVIEW_SEND = "sendMsgWebView";
    private static final String JS_METHOD_WEBVIEW_SCREEN = "setFullScreen";
    private static final String JS_METHOD_WEBVIEW_MSDK_BROWSER = "OpenUrlInMSDKBrowser";//从游戏打开浏览器
    private static final String JS_METHOD_WEBVIEW_MSDK_NAME_AUTH = "OnWebRealNameAuthNotify";
    private static final String JS_METHOD_WEBVIEW_SCREEN_ORIENTATION = "setScreenOrientation";
    private static final String JS_METHOD_WEBVIEW_GOBACK = "goBack";
    private static final String JS_METHOD_WEBVIEW_GOFORWARD = "goForward";
    private static final String JS_METHOD_WEBVIEW_GETNETWORKTYPE = "getNetworkType";


    /**
     * The method name is taken from the first key; the second is used only when the first yields
     * an empty value.
     */
    private static final String TAG_JS_METHOD = "ITOPMethod";
    private static final String TAG_JS_METHOD_MSDK = "MsdkMethod";

    /**
     * Of these codes, only the share and send ones are used in this file: they are passed to
     * processWebViewShare and end up as shareType in the forwarded JSON, for example 102 for
     * shareWebView.
     */
    protected static final int MSG_JS_OPT_WEBVIEW_CLOSE = 100;//关闭
    protected static final int MSG_JS_OPT_WEBVIEW_NATIVE = 101;//clientapi
    protected static final int MSG_JS_OPT_WEBVIEW_SHARE = 102;//分享
    protected static final int MSG_JS_OPT_WEBVIEW_SEND = 103;//发送消息
    protected static final int MSG_JS_OPT_WEBVIEW_FULLSCREEN = 104;//全屏
    protected static final int MSG_JS_OPT_WEBVIEW_BROWSER = 105;//从游戏打开浏览器
    protected static final int MSG_JS_OPT_WEBVIEW_REAL_NAME_NOTIFY = 106; //互联网+实名认证通知
    protected static final int MSG_JS_OPT_WEBVIEW_SCREEN_ORIENTATION = 107;//切换横竖屏
    protected static final int MSG_JS_OPT_WEBVIEW_GOBACK = 108;//返回上一页面
    protected static final int MSG_JS_OPT_WEBVIEW_GOFORWARD = 109;//跳到下一页面
    protected static final int MSG_JS_OPT_WEBVIEW_GETNETWORKTYPE = 110;//获取网络类型

    protected static final int MSG_JS_OPT_EMBED_WEBVIEW_PROGRESS = 111;//pubhtml显示进度

    private ToolBarWebView mToolBarWebView;
    /**
     * Compared with String.length(), so the limit counts UTF-16 chars, not bytes: 3 * 1024 * 1024
     * = 3,145,728.
     */
    private static final int MAX_JS_MSG_SIZE = 3 * 1024 * 1024;//js消息限制为最多3M

    /**
     * A null web view makes sendToJs do nothing, but goBack and goForward would dereference it.
     */
    EmbedJsProcessor(ToolBarWebView toolWebview) {
        this.mToolBarWebView = toolWebview;
    }

    //js调用java时，解析json并处理
    public boolean processJsMessage(String jsonMessage)
    {
        // Becomes true whenever a method name was found, even one that matches no command. It
        // stays false only for empty or oversized messages, or ones with no name under either key.
        boolean res = false;
        if (IT.isEmpty(jsonMessage))
        {
            MSDKLog.d("jsonMessage is empty");
        } else if (jsonMessage.length() > MAX_JS_MSG_SIZE)
        {
            MSDKLog.d("js content size should < 3M");
        } else
        {
            MSDKLog.d("jsonMessage = " + jsonMessage);
            String methodName = IT
                    .getJsonString(jsonMessage, TAG_JS_METHOD);
            if (IT.isEmpty(methodName))
            {
                methodName = IT.getJsonString(jsonMessage,
                        TAG_JS_METHOD_MSDK);
            }
            if (!IT.isEmpty(methodName))
            {
                String paramKey = IT.getJsonString(jsonMessage,
                        JS_PARAMKEY);
                String callBack = IT.getJsonString(jsonMessage,
                        JS_CALLBACK);
                // Names are matched case-insensitively, so closewebview also closes the view.
                if (JS_METHOD_WEBVIEW_CLOSE.equalsIgnoreCase(methodName))
                {
                    closeWebview(paramKey, callBack);//关闭WebView
                } else if (JS_METHOD_WEBVIEW_SHARE.equalsIgnoreCase(methodName))
                {
                    // Share and send pass the whole raw message on, so processWebViewShare reads
                    // channel, image and toast flag from it again.
                    processWebViewShare(MSG_JS_OPT_WEBVIEW_SHARE,jsonMessage);//分享
                } else if (JS_METHOD_WEBVIEW_SEND.equalsIgnoreCase(methodName))
                {
                    processWebViewShare(MSG_JS_OPT_WEBVIEW_SEND,jsonMessage);//邀请和求助
                } else if (JS_METHOD_WEBVIEW_NATIVE.equalsIgnoreCase(methodName))
                {
                    // The message is forwarded unchanged to the manager.
                    EmbedWebViewManager.getInstance().sendJsToGame(jsonMessage);//js调用游戏方法
                } else if (JS_METHOD_WEBVIEW_GOBACK.equalsIgnoreCase(methodName))
                {
                    mToolBarWebView.goBack();//返回js中的上一页面
                } else if (JS_METHOD_WEBVIEW_GOFORWARD.equalsIgnoreCase(methodName))
                {
                    mToolBarWebView.goForward();//跳转js中的下一页面
                } else if (JS_METHOD_WEBVIEW_GETNETWORKTYPE.equalsIgnoreCase(methodName))
                {
                    GetNetworkType(paramKey, callBack);//获取网络类型
                }
                else
                {
                    MSDKLog.e("can not find cmd");
                }
                res = true;
            }
        }
        return res;
    }

    //调用默认的 JS方法 msdkCall
    public void sendToJs(String paramJson)
    {
        sendToJs(JS_FUNCNAME, paramJson);
    }
    // 调用指定的 JS方法
    public void sendToJs(String funcName, String paramJson)
    {
        // With no web view the call is silently dropped.
        if (mToolBarWebView != null)
        {
            if (TextUtils.isEmpty(funcName))
            {
                MSDKLog.d("sendToJs funcName is empty");
            } else
            {
                // Example: funcName cb and paramJson {"a":1} give javascript:cb('{"a":1}');
                // paramJson is placed between the single quotes as is.
                String toJS = String.format("javascript:%s('%s')", funcName, paramJson);
                MSDKLog.d(toJS);
                mToolBarWebView.loadUrl(toJS);
            }
        }
    }

    //分享和邀请操作
    private void processWebViewShare(int shareType, String shareDataJson)
    {
        MSDKLog.d("processWebViewShare jsonParam:" + shareDataJson);
        // The channel picks the plugin class and is written back into the forwarded JSON as
        // channel.
        String channel = IT.getJsonString(shareDataJson, "channel");
        boolean isShowToast = IT.getJsonBoolean(shareDataJson, "isToastShow");
        IT.getJsonInt(shareDataJson, "from_key");

        // Example: channel Foo gives the class name com.tencent.gcloud.msdk.friend.FooFriend.
        String pluginClassName = String.format("com.tencent.gcloud.msdk.friend.%sFriend", channel);

        MSDKLog.d("packageName:" + pluginClassName);

        //按包名获取具体plugin的实例
        IFriend iFriend = MSDKModules.getInstance().getChannelInstance(IFriend.class, pluginClassName, "", false);
        // With no plugin for the channel, the request ends here with return code 15.
        if (iFriend == null) {
            MSDKLog.e("no plugin (" + pluginClassName + ") include!");
            this.onJniNotify(isShowToast, new MSDKWebViewRet(15));
        } else {
            // Starts as the raw message, so the catch block logs whatever had been built when
            // parsing failed.
            String jsonParam = shareDataJson;
            try {
                //本地化图片
                String imgData = IT.getJsonString(shareDataJson, "imgData");
                String imgLocalPath = getJsImgDataPath(imgData);
                MSDKLog.d("processWebViewShare imgLocalPath:" + imgLocalPath);

                // The JSON is rewritten only when an image was saved; otherwise the raw message is
                // used as is.
                if (!TextUtils.isEmpty(imgLocalPath)) {
                    JSONObject jsonObject = new JSONObject(shareDataJson);
                    // Removing imgData keeps the base64 payload out of the forwarded JSON.
                    jsonObject.remove("imgData");
                    MSDKLog.d("processWebViewShare remove imgdata:" + jsonObject);
                    jsonParam = jsonObject.toString();

                    StringBuilder sb = new StringBuilder();
                    sb.append(jsonParam);
                    // Drops the closing brace and appends the path field. Example:
                    // {"channel":"Foo"} with path /d/thumb1.png becomes
                    // {"channel":"Foo","imagePath":"/d/thumb1.png"}.
                    sb.deleteCharAt(sb.length() - 1);

                    sb.append(",");
                    sb.append("\"imagePath\":");
                    sb.append("\"" + imgLocalPath + "\"");
                    sb.append("}");
                    jsonParam = sb.toString();
                }

                MSDKLog.d("processWebViewShare json:" + jsonParam);

                // The request is parsed into MSDKFriendReqInfo and serialized again, then channel,
                // fromType 1 and shareType are added before the result is forwarded.
                MSDKFriendReqInfo friendReqInfo = new MSDKFriendReqInfo(jsonParam);
                String sendParamJson = friendReqInfo.toJSONString();

                JSONObject sendParamJsonObj = new JSONObject(sendParamJson);
                sendParamJsonObj.put("channel", channel);
                sendParamJsonObj.put("fromType", 1);
                sendParamJsonObj.put("shareType", shareType);

                MSDKWebViewRet jniRet = new MSDKWebViewRet();
                jniRet.extraJson = sendParamJsonObj.toString();
                jniRet.methodNameID = 414;
                IT.onPluginRetCallback(404, jniRet,"");
            } catch (JSONException e) {
                MSDKLog.e("parse MSDKFriendReqInfo with json(" + jsonParam + ") error!");
                // A JSONException anywhere above, while parsing or adding fields, reports return
                // code 11.
                this.onJniNotify(isShowToast, new MSDKWebViewRet(11));
            }
        }
    }


    private void onJniNotify(boolean isShowToast, final MSDKWebViewRet jniRet) {
        // The two branches exclude each other: with the toast flag set the result is only shown as
        // a toast keyed by retCode; without it the result goes through the plugin callback with
        // method id 414.
        if (isShowToast) {
            final Activity activity = MSDKPlatform.getActivity();
            if (activity != null) {
                // The toast is posted through runOnUiThread so it is shown on the UI thread. The
                // activity and result are final so the Runnable can capture them.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ShareManager.showToast(activity.getApplicationContext(), jniRet.retCode);
                    }
                });
            } else {
                MSDKLog.e("MSDKPlatform.getActivity() return null");
            }
        } else {
            MSDKLog.d("WebViewIPCActivity onJniResult:" + jniRet.toString());
            jniRet.methodNameID = 414;
            IT.onPluginRetCallback(401, jniRet, "");
        }
    }

    public void onResume() {
        // An empty argument gives javascript:OnEnterForeground('').
        sendToJs("OnEnterForeground", "");
    }

    public void onStop() {
        sendToJs("OnEnterBackground", "");
    }

    //回调js后关闭WebView
    private void closeWebview(String paramKey, String callBack)
    {
        MSDKLog.d("Close embed WebView from js");
        // The page callback is requested before the manager closes the view. An empty callback
        // name only logs inside sendToJs.
        sendToJs(callBack, "");
        EmbedWebViewManager.getInstance().close();
    }

    //获取网络类型并回调给js
    private void GetNetworkType(String paramkey, String callBack) {
        // The integer from EmbedWebViewNetwork is sent as text, so a value of 1 reaches the page
        // as cb('1').
        int networkType = EmbedWebViewNetwork.getNetworkType(MSDKPlatform.getActivity());
        sendToJs(callBack, "" + networkType);
    }

    //保存js中的图片
    private String getJsImgDataPath(String imgData) {
        // An empty result means no image was saved; processWebViewShare then leaves the JSON
        // unchanged.
        String imgLocalPath = "";

        if (TextUtils.isEmpty(imgData)) {
            MSDKLog.e("data is empty");
        } else {
            MSDKLog.d("imgData length is " + imgData.length());

            FileUtils fileUtils = new FileUtils();
            String rootPath = fileUtils.filePathForMSDK(false);

            File webviewImageDir = new File(rootPath, "msdk_webview");
            MSDKLog.e("file:" + webviewImageDir.getAbsolutePath());

            //清空历史保存的图片内容
            boolean deleteFlag = true;
            // The whole directory is deleted on each call, so at most one saved image remains and
            // paths from earlier calls no longer exist.
            if (webviewImageDir.exists() && webviewImageDir.isDirectory()) {
                deleteFlag = fileUtils.deleteDir(webviewImageDir);
            }
            // If deletion fails, the method returns an empty path and the share continues without
            // an image.
            if (!deleteFlag) {
                MSDKLog.e("create sdcard file error");
                return imgLocalPath;
            }

            webviewImageDir.mkdirs();

            String fileName = "";

            // The extension follows the first MIME text found anywhere in the string. Anything
            // without image/png, including data with no MIME prefix, gets .jpg.
            if (imgData.indexOf("image/png") != -1) {
                fileName = "thumb" + System.currentTimeMillis() + ".png";
            } else if (imgData.indexOf("image/jpeg") != -1) {
                fileName = "thumb" + System.currentTimeMillis() + ".jpg";
            } else {
                fileName = "thumb" + System.currentTimeMillis() + ".jpg";
            }
            File file = new File(webviewImageDir, fileName);
            MSDKLog.d("file name:" + file.getAbsolutePath());

            if (file.exists()) {
                file.delete();
            }
            FileOutputStream out = null;
            try {
                file.createNewFile();
                out = new FileOutputStream(file);


                // Handles data URLs: for data:image/png;base64,AAAA only the text after base64, is
                // decoded. Without that marker the whole string is decoded as plain base64.
                int index = imgData.indexOf("base64,");
                if (index != -1) {
                    byte[] decodedString = Base64.decode(imgData.substring(index + "base64,".length()), Base64.DEFAULT);
                    out.write(decodedString);
                } else {
                    byte[] decodedString = Base64.decode(imgData, Base64.DEFAULT);
                    out.write(decodedString);
                }

                // The path is set only after the bytes are written. A decode or write exception is
                // caught below, leaving the result empty even though the file may already exist.
                imgLocalPath = file.getAbsolutePath();
            } catch (Exception e) {
                MSDKLog.e(e.getMessage());
            } finally {
                // The stream is closed in finally so it is released on both the success and
                // failure paths; a failing close is only logged.
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (Exception ex) {
                    MSDKLog.e(ex.getMessage());
                }
            }
        }

        return imgLocalPath;
    }

}
