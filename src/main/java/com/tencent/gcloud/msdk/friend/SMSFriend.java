/*
 * Implements the friend-plugin interface for SMS, where the only working operation is sendMessage
 * with type 10000. That call checks the request and the current activity, then SMSSendText opens
 * an SMS composer prefilled with reqInfo.desc. Share, game-center and add-friend return code 7 to
 * the caller's observer through IT.onPluginRetCallback. queryFriends also returns code 7, but it
 * goes to the fixed observer 202. Each result carries the caller's seq, which also tags every log
 * line.
 */
package com.tencent.gcloud.msdk.friend;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.api.MSDKRet;
import com.tencent.gcloud.msdk.api.friend.MSDKFriendReqInfo;
import com.tencent.gcloud.msdk.api.friend.MSDKFriendRet;
import com.tencent.gcloud.msdk.core.friend.IFriend;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.MSDKLog;

import org.json.JSONException;
import org.json.JSONObject;

public class SMSFriend implements IFriend {
    /**
     * Intent extra key that SMS apps read as the prefilled message body.
     */
    private static final String BODY_KEY = "sms_body";
    /**
     * A scheme with no number, so the ACTION_SENDTO intent goes only to SMS apps and the user
     * picks the recipient in the composer.
     */
    private static final String SMS_URI = "smsto:";
    /**
     * Report type passed to IT.reportLog once sendMessage has dispatched.
     */
    private final String SMS_FRIEND_REPORT_TYPE = "SMSFriend";

    public SMSFriend(String seq) {
        MSDKLog.d("[ " + seq + " ] SMSFriend initialize");
    }

    @Override
    public boolean isBackendSupported(int methodId, int type, String seq) {
        MSDKLog.d("[ " + seq + " ] SMSFriend isBackendSupported returns false");
        return false;
    }

    @Override
    public boolean needOpenid2Uid(int methodId, MSDKFriendReqInfo reqInfo, String seq) {
        MSDKLog.d("[ " + seq + " ] SMSFriend needOpenid2Uid returns false");
        return false;
    }

    @Override
    public void sendMessage(MSDKFriendReqInfo reqInfo, String seq, int observerId) {
        // Checked before the debug log, because reqInfo.toString() on null would throw; the caller
        // gets method 212 with code 11.
        if (reqInfo == null) {
            IT.onPluginRetCallback(observerId, new MSDKRet(212, 11, 1, "execute MSDKPlatform.initialize() first"), seq);
            MSDKLog.e("[ " + seq + " ] SMS sendMessage failed, reqInfo is null");
            return;
        }
        MSDKLog.d("[ " + seq + " ] SMS sendMessage with args reqInfo : " + reqInfo.toString() + ", observerId : " + observerId);
        // Without a foreground activity, no composer can be started, so code 17 is reported and
        // nothing else runs.
        if (MSDKPlatform.getActivity() == null) {
            IT.onPluginRetCallback(observerId, new MSDKRet(212, 17, 1, "execute MSDKPlatform.initialize() first"), seq);
            MSDKLog.e("[ " + seq + " ] SMS sendMessage failed, execute MSDKPlatform.initialize() first");
            return;
        }
        // Only text (10000) is dispatched; any other type gets code 7 with -1 as the third
        // argument, unlike the 1 used on the other paths.
        switch (reqInfo.type) {
            case 10000:
                SMSSendText(reqInfo, observerId, seq);
                break;
            default:
                IT.onPluginRetCallback(observerId, new MSDKRet(212, 7, -1, "sendMessage type is not support"), seq);
                MSDKLog.e("[ " + seq + " ] SMS send type = " + reqInfo.type + " is not support ");
                break;
        }
        // Runs after both the supported and the unsupported branch, but not after the two early
        // returns above.
        IT.reportLog(SMS_FRIEND_REPORT_TYPE, seq, "{\"method\":\"sendMessage\"}");
    }

    /**
     * Reports code 0 as soon as startActivity returns, which only means the composer opened, not
     * that the user sent anything; being public, it reads the activity again rather than relying
     * on sendMessage's check.
     */
    public void SMSSendText(MSDKFriendReqInfo reqInfo, int observerId, String seq) {
        MSDKLog.d("[ " + seq + " ] SMSSendText with args reqInfo : " + reqInfo.toString() + ", observerId : " + observerId);
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(SMS_URI));
        // The composer opens in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(BODY_KEY, reqInfo.desc);
        Activity activity = MSDKPlatform.getActivity();
        if (activity != null) {
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                MSDKLog.e("[ " + seq + " ] SMSSendText failed, no SMS app : " + e.getMessage());
                IT.onPluginRetCallback(observerId, new MSDKRet(212, 15, 1), seq);
                return;
            }
            MSDKLog.d("[ " + seq + " ] SMSSendText success ");
            IT.onPluginRetCallback(observerId, new MSDKRet(212, 0, 1), seq);
            return;
        }
        // Reached only when the activity became null after sendMessage checked it, or when this
        // method is called directly.
        MSDKLog.e("[ " + seq + " ] SMSSendText failed, execute MSDKPlatform.initialize() first!");
        IT.onPluginRetCallback(observerId, new MSDKRet(212, 17, 1), seq);
    }

    @Override
    public void share(MSDKFriendReqInfo reqInfo, String seq, int observerId) {
        MSDKLog.d("[ " + seq + " ] SMS share is not support");
        IT.onPluginRetCallback(observerId, new MSDKRet(211, 7), seq);
    }

    @Override
    public void sendToGameCenter(MSDKFriendReqInfo reqInfo, String seq, int observerId) {
        MSDKLog.d("[ " + seq + " ] SMS sendToGameCenter is not support");
        IT.onPluginRetCallback(observerId, new MSDKRet(215, 7), seq);
    }

    @Override
    public void addFriend(MSDKFriendReqInfo reqInfo, String seq, int observerId) {
        MSDKLog.d("[ " + seq + " ] SMS addFriend is not support");
        IT.onPluginRetCallback(observerId, new MSDKRet(214, 7), seq);
    }

    @Override
    public void queryFriends(final String subChannel, final int page, final int count, final boolean isInGame, final String seq, final String extra) {
        MSDKLog.d("[ " + seq + " ] SMS queryFriends support by sever not SDK");
        MSDKFriendRet ret = null;
        try {
            ret = new MSDKFriendRet(new JSONObject());
            ret.retCode = 7;
            ret.retMsg = IT.getRetMsg(ret.retCode);
            ret.methodNameID = 213;
        } catch (JSONException e) {
            MSDKLog.e("[ " + seq + " ] SMS queryFriends json exception, e = " + e.getMessage());
        }
        IT.onPluginRetCallback(202, ret, seq);
    }
}
