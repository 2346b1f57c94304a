/*
 * Runs briefly with no UI. onCreate reads the share message from its Intent, builds a friend
 * request from it, adds the share fields, and hands the result to IT.onPluginRetCallback with id
 * 404; the activity then finishes at once.
 */
package com.tencent.gcloud.msdk.webview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.gcloud.msdk.api.friend.MSDKFriendReqInfo;
import com.tencent.gcloud.msdk.api.webview.MSDKWebViewRet;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.MSDKLog;

import org.json.JSONObject;

/**
 * 描述：WebView工具栏分享的中转页（无界面）。把分享请求交给MSDK核心（404），由核心调用对应渠道的
 * 关系链插件，然后关闭自己。消息类型 102 分享, 103 发送消息。
 */
public class WebViewIPCActivity extends Activity {

    public static final String KEY_MSG_TYPE = "ipc_webview_msg_type";
    public static final String KEY_MSG = "ipc_webview_msg";
    public static final String KEY_OBSERVER_ID = "webview_key_observer_id";
    public static final String KEY_SEQ_ID = "webview_key_seq_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
        // finish runs even when the message is rejected or fails to parse, so the activity never
        // stays open.
        finish();
    }

    private void handleIntent(Intent intent) {
        int msgType = intent.getIntExtra(KEY_MSG_TYPE, 0);
        String msg = intent.getStringExtra(KEY_MSG);
        // Defaults to -1 when the extra is missing; it is only logged here.
        int observerId = intent.getIntExtra(KEY_OBSERVER_ID, -1);
        String seqID = intent.getStringExtra(KEY_SEQ_ID);
        MSDKLog.d("[ " + seqID + " ] WebViewIPCActivity msgType : " + msgType + ", observerId : " + observerId + ", msg : " + msg);
        // Only message types 102 and 103 with a non-empty message go on.
        if ((msgType != 102 && msgType != 103) || IT.isEmpty(msg)) {
            MSDKLog.e("WebViewIPCActivity unknown message");
            return;
        }
        try {
            JSONObject msgJson = new JSONObject(msg);
            MSDKFriendReqInfo reqInfo = new MSDKFriendReqInfo(msg);
            if (IT.isEmpty(reqInfo.imagePath)) {
                // A request without an imagePath falls back to the thumbPath field of the same
                // message.
                reqInfo.imagePath = msgJson.optString("thumbPath", null);
            }
            JSONObject shareJson = new JSONObject(reqInfo.toJSONString());
            shareJson.put("channel", msgJson.optString("channel"));
            shareJson.put("isToastShow", msgJson.optBoolean("isToastShow"));
            shareJson.put("fromType", 1);
            // shareType carries the incoming message type forward.
            shareJson.put("shareType", msgType);

            MSDKWebViewRet shareRet = new MSDKWebViewRet();
            shareRet.methodNameID = 414;
            shareRet.extraJson = shareJson.toString();
            // A missing seqID is passed on as "".
            IT.onPluginRetCallback(404, shareRet, seqID == null ? "" : seqID);
        } catch (Exception e) {
            // Bad JSON ends here with only a log line; no callback is made.
            MSDKLog.e("WebViewIPCActivity parse msg error : " + e.getMessage());
        }
    }
}
