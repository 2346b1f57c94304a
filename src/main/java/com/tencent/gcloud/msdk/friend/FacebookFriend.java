/*
 * Connects the friend interface to the Facebook SDK for sharing, sending messages, game requests
 * and the player finder. share and sendMessage route on reqInfo.type: link, image and video
 * requests go to sendOrShareLinkOrIMG, which first builds ShareContent, asynchronously for images,
 * in createFacebookLinkOrImageContent. When the current access token's graph domain is "gaming",
 * image and video content is uploaded to the media library; otherwise a ShareDialog or
 * MessageDialog is shown. Every dialog registers on the one shared mCallbackManager, and before
 * each show addFBFriendCallBackToMessageQueue queues a handler that feeds the next activity result
 * into that manager so the registered callback can run. Each outcome, whether success, cancel,
 * error or unsupported input, goes to IT.onPluginRetCallback with the caller's observerId and
 * seqID.
 */
package com.tencent.gcloud.msdk.friend;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphResponse;
import com.facebook.gamingservices.FriendFinderDialog;
import com.facebook.gamingservices.GamingImageUploader;
import com.facebook.gamingservices.GamingVideoUploader;
import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.MessageDialog;
import com.facebook.share.widget.ShareDialog;
import com.tencent.gcloud.msdk.FacebookLifeCycleObserver;
import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.api.MSDKRet;
import com.tencent.gcloud.msdk.api.friend.MSDKFriendReqInfo;
import com.tencent.gcloud.msdk.api.friend.MSDKFriendRet;
import com.tencent.gcloud.msdk.common.FacebookUtil;
import com.tencent.gcloud.msdk.core.MSDKInnerCallback;
import com.tencent.gcloud.msdk.core.friend.IFriend;
import com.tencent.gcloud.msdk.core.interfaces.IActivityEventHandler;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.MSDKDeviceInfo;
import com.tencent.gcloud.msdk.tools.MSDKLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds state across calls: one CallbackManager shared by every dialog this instance opens, plus
 * the application context used for the installed-app check.
 */
public class FacebookFriend implements IFriend {

    /**
     * Tag passed to IT.reportLog, and only after a game request, share or message dialog has
     * actually been shown.
     */
    private final String FACEBOOK_FRIEND_REPORT_TYPE = "FacebookFriend";
    private final String FB_PACKAGE_NAME = "com.facebook.katana";
    /**
     * Checked only on the send message path (212), through MSDKDeviceInfo.isAppInstalled, before a
     * MessageDialog is built.
     */
    private final String MESSENGER_PACKAGE_NAME = "com.facebook.orca";//to check messenger

    /**
     * Application context taken once at construction; dialogs and uploaders instead read
     * MSDKPlatform activities at call time.
     */
    private Context mCurCtx;
    /**
     * Dialogs register their callbacks here, and the handler queued by
     * addFBFriendCallBackToMessageQueue passes activity results into it.
     */
    private CallbackManager mCallbackManager = null;

    /**
     * Read from reqInfo.extraJson; only the value "batch" switches invite to a fixed recipient
     * list, e.g. {"inviteType":"batch","userList":["123","456"]}.
     */
    private final String FACEBOOK_INVITE_TYPE = "inviteType";//game request dialog invite type
    private final String FACEBOOK_INVITE_BATCH = "batch";//batch invite type
    private final String FACEBOOK_INVITE_USER_LIST = "userList";//batch invite user list
    /**
     * Key of the success extraJson, e.g. {"RequestRecipients":["123","456"]}.
     */
    private final String FACEBOOK_INVITE_RESULT_PEOPLE_JSON_NAME = "RequestRecipients";//result of multi-friend selector

    private final String FACEBOOK_TAGGABLE_PEOPLE_LIST = "friends";//taggable people

    /**
     * MSDKPlatform.getActivityCur() is dereferenced at once, so an activity must exist when this
     * is constructed; the callback manager is created after FacebookUtil.initialize(seqID).
     */
    public FacebookFriend(String seqID) {
        MSDKLog.d("[ "+seqID+" ] " + "FacebookFriend init");

        mCurCtx = MSDKPlatform.getActivityCur().getApplicationContext();

        FacebookUtil.initialize(seqID);

        if (mCallbackManager == null) {
            mCallbackManager = CallbackManager.Factory.create();
        }
    }

    //share
    //arg[0]: reqInfo
    //arg[1]: seqID
    //arg[2]: observerId
    @Override
    public void share(MSDKFriendReqInfo reqInfo, String seqID, int observerId) {

        MSDKLog.d("[ "+seqID+" ] " + "with args reqInfo : " + reqInfo.toString() + ", observerId : " + observerId);
        // Types 10001, 10002 and 10005 build link, photo and video content respectively in
        // createFacebookLinkOrImageContent; all three share as method 211, and any other type
        // returns MSDKRet(211, 7) without opening a dialog.
        switch (reqInfo.type){
            case 10001:
            case 10002:
            case 10005: {
                sendOrShareLinkOrIMG(211, reqInfo, seqID, observerId);
                return;
            }

            default: {
                MSDKLog.e("[ "+seqID+" ] ,no support for facebook share type : " + reqInfo.type);
                IT.onPluginRetCallback(observerId,
                        new MSDKRet(211, 7), seqID);
            }
        }//end of switch(type)
    }

    //send message
    //arg[0]: reqInfo
    //arg[1]: seqID
    //arg[2]: observerId
    @Override
    public void sendMessage(MSDKFriendReqInfo reqInfo, String seqID, int observerId) {

        MSDKLog.d("[ "+seqID+" ] " + "with args reqInfo : " + reqInfo.toString() + " observerId : " + observerId);

        // Narrower than share: only link content (10001) goes to a dialog, as method 212, while
        // 10003 opens a game request through invite; image and video types get code 7 here.
        switch (reqInfo.type) {
            case 10001 : {
                sendOrShareLinkOrIMG(212, reqInfo, seqID, observerId);
                return;
            }

            case 10003 : {
                invite(reqInfo, seqID, observerId);
                return;
            }

            default: {
                MSDKLog.e("[ "+seqID+" ] " + "no support for facebook share type : " + reqInfo.type);
                IT.onPluginRetCallback(observerId,
                        new MSDKRet(212, 7), seqID);
            }
        }
    }

    //send to GameCenter
    @Override
    public void sendToGameCenter(MSDKFriendReqInfo reqInfo, String seqID, int observerId) {

        MSDKLog.d("[ "+seqID+" ] " + "with args reqInfo : " + reqInfo.toString() + ", observerId : " + observerId);
        // Answers at once with MSDKRet(215, 7); nothing is sent to Facebook.
        IT.onPluginRetCallback(observerId,
                new MSDKRet(215, 7), seqID);
    }

    //query game friends
    @Override
    public void queryFriends(String subChannel, int page, int count, boolean isInGame,
                             String seqID, String extra){
        // Performs no query; it only builds a result with retCode 7 and methodNameID 213.
        MSDKLog.e("[ "+seqID+" ] " + "queryFriends is backend interface, it should not execute here");
        MSDKFriendRet ret = null;

        try {
            ret = new MSDKFriendRet(new JSONObject());
            ret.retCode = 7;
            ret.retMsg = IT.getRetMsg(ret.retCode);
            ret.methodNameID = 213;
        }catch (org.json.JSONException e) {
            MSDKLog.e("[ "+seqID+" ] " + "queryFriends json exception, message : " + e.getMessage());
        }

        // The signature carries no observer id, so the constant 202 is passed as the observer
        // argument instead.
        IT.onPluginRetCallback(202, ret, seqID);
    }

    /**
     * Returns false for every methodId, reqInfo and seqID.
     */
    @Override
    public boolean needOpenid2Uid(int methodId, MSDKFriendReqInfo reqInfo, String seqID) { return false;}

    /**
     * Returns false for every methodId and type.
     */
    @Override
    public boolean isBackendSupported(int methodId, int type, String seqID) { return false;}

    //add friend
    //arg[0]: reqInfo
    //arg[1]: seqID
    //arg[2]: observerId
    @Override
    public void addFriend(MSDKFriendReqInfo reqInfo, String seqID, int observerId) {
        // The finder dialog opens only when the current token's graph domain is "gaming";
        // otherwise the method answers immediately without any dialog.
        if (isGameMode()) {
            FriendFinderDialog dialog = new FriendFinderDialog(MSDKPlatform.getActivity());

            // Registering before show matters: the outcome is delivered through mCallbackManager,
            // so the callback must already be there when the result arrives.
            dialog.registerCallback(mCallbackManager, new FacebookCallback<FriendFinderDialog.Result>() {
                @Override
                public void onSuccess(FriendFinderDialog.Result friendFinderResult) {

                    MSDKLog.d("[ "+seqID+" ] " + "facebook game player finder success called.");

                    // A success reports 214 with code 0, whatever the FriendFinderDialog.Result
                    // contains.
                    IT.onPluginRetCallback(observerId,
                            new MSDKRet(214, 0), seqID);
                }

                @Override
                public void onCancel() {

                    MSDKLog.d("[ "+seqID+" ] " + "facebook game player finder cancelled.");

                    IT.onPluginRetCallback(observerId,
                            new MSDKRet(214, 2), seqID);
                }

                @Override
                public void onError(FacebookException error) {

                    MSDKLog.e("[ "+seqID+" ] " + "facebook game player finder error : " + error.getMessage());
                    IT.onPluginRetCallback(observerId,
                            new MSDKRet(214, 9999, -1, error.getMessage()), seqID);
                }
            });

            // Queued before show so that the finder's activity result is forwarded to
            // mCallbackManager; this is the path by which the callbacks above run.
            addFBFriendCallBackToMessageQueue(seqID);
            dialog.show();
        }
        else {
            // Separates two non-gaming cases: config says game login mode (default is app mode)
            // but the token is not gaming, giving code 10, or any other configured mode, giving
            // code 7.
            if(IT.getConfig(FacebookUtil.FACEBOOK_LOGIN_MODE,
                    FacebookUtil.FACEBOOK_LOGIN_MODE_APP).equals(FacebookUtil.FACEBOOK_LOGIN_MODE_GAME)) {
                MSDKLog.d("[ "+seqID+" ] " + "with args reqInfo : " + reqInfo.toString() + ", observerId : " + observerId);
                IT.onPluginRetCallback(observerId,
                        new MSDKRet(214, 10), seqID);
            }
            else {
                MSDKLog.d("[ "+seqID+" ] " + "with args reqInfo : " + reqInfo.toString() + ", observerId : " + observerId);
                IT.onPluginRetCallback(observerId,
                        new MSDKRet(214, 7), seqID);
            }
        }
    }

    /**
     * Invite game friends
     * @param reqInfo
     * @param seqID
     * @param observerId
     *
     * Two types of invite:
     *   FACEBOOK_INVITE_BATCH: invite the given list of users
     *   others: user selector limited to app non-users, recipients are returned in the result
     */
    private void invite(MSDKFriendReqInfo reqInfo, final String seqID, final int observerId) {

        // Both title and desc are required; if either is empty the call fails with 11 before any
        // dialog is created.
        if (IT.isEmpty(reqInfo.title) || IT.isEmpty(reqInfo.desc)) {
            MSDKLog.e("[ " + seqID + " ] title or desc in reqInfo is empty");
            IT.onPluginRetCallback(observerId,
                    new MSDKRet(212, 11, 11, " title or desc in reqInfo is empty"), seqID);
            return;
        }

        GameRequestDialog gameRequestDialog = new GameRequestDialog(MSDKPlatform.getActivity());
        GameRequestContent.Builder builder = new GameRequestContent.Builder();

        builder.setTitle(reqInfo.title);
        builder.setMessage(reqInfo.desc);

        // Batch mode needs a non-empty extraJson whose inviteType is exactly "batch"; anything
        // else, including missing or unparsable extraJson, falls to the selector branch.
        if (IT.isNonEmpty(reqInfo.extraJson)
                && FACEBOOK_INVITE_BATCH.equals(IT.getJsonString(reqInfo.extraJson, FACEBOOK_INVITE_TYPE))) {
            try {
                // Add batch user list
                JSONArray userListJsonArray = new JSONObject(reqInfo.extraJson).getJSONArray(FACEBOOK_INVITE_USER_LIST);
                List<String> userList = new ArrayList<String>();
                for (int i = 0; i < userListJsonArray.length(); i ++) {
                    userList.add(userListJsonArray.getString(i));
                }

                // The recipients come straight from the array, e.g. ["123","456"] becomes a
                // two-element list, in the same order.
                builder.setRecipients(userList);
            }
            catch(JSONException e) {
                MSDKLog.e("[ " + seqID + " ] invite userList json parse error, message : " + e.getMessage());
                IT.onPluginRetCallback(observerId,
                        new MSDKRet(212, 11, 11, " invite userList json parse error, message : " + e.getMessage()), seqID);
                return;
            }
        }
        else {
            // No recipients are set: the dialog lets the user pick, limited to friends who are not
            // yet app users.
            builder.setFilters(GameRequestContent.Filters.APP_NON_USERS);
        }

        GameRequestContent content = builder.build();
        // canShow is checked before registering or queuing anything, so a refused dialog leaves no
        // pending handler and reports 9999.
        if(gameRequestDialog.canShow(content)) {
            gameRequestDialog.registerCallback(mCallbackManager,
                    new FacebookCallback<GameRequestDialog.Result>() {
                        public void onSuccess(GameRequestDialog.Result result) {
                            MSDKLog.d("[ " + seqID + " ] " + "invite dialog success called.");
                            MSDKRet ret = new MSDKRet(212, 0, 0, "show invite dialog success");
                            // Recipients are copied only when there is at least one; with none,
                            // success is still reported but extraJson is not set here.
                            if (result != null
                                && result.getRequestRecipients() != null
                                && result.getRequestRecipients().size() > 0) {

                                JSONObject jsonObject = new JSONObject();
                                try {
                                    JSONArray idsJsonArray = new JSONArray();

                                    // Two chosen friends "123" and "456" give extraJson
                                    // {"RequestRecipients":["123","456"]}.
                                    for (String toUserID : result.getRequestRecipients()) {
                                        idsJsonArray.put(toUserID);
                                    }

                                    jsonObject.put(FACEBOOK_INVITE_RESULT_PEOPLE_JSON_NAME, idsJsonArray);//return result of recipients
                                } catch (JSONException e) {
                                    MSDKLog.e("[ " + seqID + " ] invite request recipients json parse error, message : " + e.getMessage());
                                }

                                ret.extraJson = jsonObject.toString();
                            } else {
                                MSDKLog.d("[ " + seqID + " ] " + "GameRequestDialog.Result is null");
                            }

                            IT.onPluginRetCallback(observerId, ret, seqID);
                        }

                        public void onCancel() {
                            MSDKLog.d("[ " + seqID + " ] " + "invite dialog cancelled.");
                            IT.onPluginRetCallback(observerId,
                                    new MSDKRet(212, 2), seqID);
                        }

                        public void onError(FacebookException error) {
                            MSDKLog.e("[ " + seqID + " ] " + "invite dialog error : " + error.getMessage());
                            IT.onPluginRetCallback(observerId,
                                    new MSDKRet(212, -1, -1, "invite dialog error : " + error.getMessage()), seqID);
                        }
                    });

            // Queue and show stay in this order so the dialog's activity result can be forwarded
            // to mCallbackManager.
            addFBFriendCallBackToMessageQueue(seqID);
            gameRequestDialog.show(content);

            IT.reportLog(FACEBOOK_FRIEND_REPORT_TYPE, seqID,"{\"method\":\"GameRequestDialog.show\"}");
        }
        else {
            MSDKLog.e("[ " + seqID + " ] facebook invite dialog can not show now");
            IT.onPluginRetCallback(observerId,
                    new MSDKRet(212, 9999, 9999, "invite dialog can not show now"), seqID);
        }
    }

    /**
     * Share/send link/image/video
     * @param methodID : share (211) or send message (212)
     * @param reqInfo
     * @param seqID
     * @param observerId
     */
    private void sendOrShareLinkOrIMG(final int methodID, final MSDKFriendReqInfo reqInfo, final String seqID, final int observerId) {

        // Content creation decides the flow: a built ShareContent arrives in onNotify, while
        // validation or bitmap failures arrive in onResult already tagged with methodID.
        MSDKLog.d("[ " + seqID + " ] " + "with args methodID : " + methodID + ", reqInfo : " + reqInfo);

        createFacebookLinkOrImageContent(methodID, reqInfo, seqID, new MSDKInnerCallback<ShareContent>() {
            @Override
            public void onNotify(final ShareContent result) {

                // Guards the onNotify path against a null content object; reports code 3 and
                // stops.
                if (result == null) {
                    MSDKLog.e("[ " + seqID + " ] the shareContent is null, please check !");
                    IT.onPluginRetCallback(observerId,
                            new MSDKRet(methodID, 3, 3, "the shareContent is null, please check !"), seqID);

                    return;
                }

                // In gaming mode image and video content bypass the dialogs and are uploaded; link
                // content (10001) is not handled here and falls through to the dialog path below.
                if (isGameMode()) {
                    if (reqInfo.type == 10002) {
                        GamingImageUploader imageUploader = new GamingImageUploader(MSDKPlatform.getActivity());

                        // This cast relies on type 10002 content being a SharePhotoContent built
                        // with exactly one photo that holds a bitmap, as
                        // createFacebookLinkOrImageContent does.
                        Bitmap bitmap = ((SharePhotoContent) result).getPhotos().get(0).getBitmap();
                        // Upload results come only through onCompleted: a null response gives 9999
                        // with -1, a Graph error gives 9999 with its error code, anything else
                        // gives 0.
                        imageUploader.uploadToMediaLibrary(reqInfo.title, bitmap, true, new MediaUploadCallback() {

                            @Override
                            public void onCompleted(GraphResponse response) {

                                if (response == null) {
                                    MSDKLog.e("Media Upload Failed: facebook callback is null");
                                    IT.onPluginRetCallback(observerId,
                                            new MSDKRet(methodID, 9999, -1,"facebook callback is null"), seqID);
                                    return;
                                }

                                if (response.getError() != null) {
                                    MSDKLog.e("Media Upload Failed: " + response.getError().toString());
                                    IT.onPluginRetCallback(observerId,
                                            new MSDKRet(methodID, 9999, response.getError().getErrorCode(), response.getError().toString()), seqID);
                                    return;
                                }

                                MSDKLog.d("[ " + seqID + " ] " + "sendOrShareLinkOrIMG methodID : "
                                        + methodID + " , onSuccess called, result :  " + result.toString());
                                IT.onPluginRetCallback(observerId,
                                        new MSDKRet(methodID, 0, 0, "Facebook game share image success"), seqID);
                            }
                        });
                        // Returning here keeps the dialog path below from also running for an
                        // uploaded image.
                        return;
                    }

                    if (reqInfo.type == 10005) {
                        GamingVideoUploader videoUploader = new GamingVideoUploader(MSDKPlatform.getActivity());

                        // The progress bar is optional: it stays null when either resource name is
                        // missing (getIdentifier returns 0) or any step throws, and the upload
                        // proceeds without it.
                        ProgressBar fbProgressBar = null;

                        try {
                            // Resources are found by name in the host app's package at runtime, so
                            // the app must ship the layout "msdk_facerbook_progressbar_layout",
                            // spelled as here, containing the id "msdk_facebook_progressbar".
                            int layoutId = MSDKPlatform.getActivity().getResources().getIdentifier("msdk_facerbook_progressbar_layout", "layout", MSDKPlatform.getActivity().getPackageName());

                            if (layoutId != 0) {

                                LayoutInflater factory = LayoutInflater.from(MSDKPlatform.getActivity());
                                // Inflated without a parent; the bar is then detached from this
                                // layout, because Android refuses to add a view that already has a
                                // parent, and placed in the activity's content frame.
                                View layout = factory.inflate(layoutId, null);

                                int progressBarId = MSDKPlatform.getActivity().getResources().getIdentifier("msdk_facebook_progressbar", "id", MSDKPlatform.getActivity().getPackageName());

                                if (progressBarId != 0) {
                                    fbProgressBar = layout.findViewById(progressBarId);

                                    FrameLayout rootContainer = MSDKPlatform.getActivity().findViewById(android.R.id.content);
                                    ((ViewGroup) fbProgressBar.getParent()).removeView(fbProgressBar);

                                    rootContainer.addView(fbProgressBar);

                                    fbProgressBar.setVisibility(View.VISIBLE);
                                }
                            }

                        }catch (Exception e){
                            MSDKLog.e("can not find the resource of the facebook progress bar");
                        }

                        // Effectively final copy so the anonymous callback and the catch block can
                        // both refer to the bar.
                        final ProgressBar finalFbProgressBar = fbProgressBar;
                        try {
                            // The local URL is the Uri.fromFile of reqInfo.mediaPath set in
                            // createFacebookLinkOrImageContent; a missing file is reported through
                            // FileNotFoundException, handled below.
                            videoUploader.uploadToMediaLibrary(reqInfo.title,
                                    ((ShareVideoContent) result).getVideo().getLocalUrl(), new MediaUploadCallback(finalFbProgressBar) {

                                        @Override
                                        public void onCompleted(GraphResponse response) {
                                            if (response.getError() != null) {
                                                MSDKLog.e("Media Upload Failed: " + response.getError().toString());
                                                IT.onPluginRetCallback(observerId,
                                                        new MSDKRet(methodID, 9999, response.getError().getErrorCode(), response.getError().toString()), seqID);
                                            } else {
                                                MSDKLog.d("[ " + seqID + " ] " + "sendOrShareLinkOrIMG methodID : "
                                                        + methodID + " , onSuccess called, result :  " + result.toString());
                                                IT.onPluginRetCallback(observerId,
                                                        new MSDKRet(methodID, 0, 0, "Facebook game share video success"), seqID);
                                            }

                                            // The bar is hidden and detached after both the error
                                            // and the success report, so it does not outlast the
                                            // upload.
                                            if (finalFbProgressBar != null) {
                                                finalFbProgressBar.setVisibility(View.GONE);
                                                ((ViewGroup) finalFbProgressBar.getParent()).removeView(finalFbProgressBar);
                                            }
                                        }
                                    });
                        } catch (FileNotFoundException e) {
                            MSDKLog.d("Not found the sharing video");
                            // On a missing file the bar is cleaned up first, then code 3 is
                            // reported and no upload callback will follow.
                            if (finalFbProgressBar != null) {
                                finalFbProgressBar.setVisibility(View.GONE);
                                ((ViewGroup) finalFbProgressBar.getParent()).removeView(finalFbProgressBar);
                            }
                            IT.onPluginRetCallback(observerId,
                                    new MSDKRet(methodID, 3, 3, "the video uri 's real file is not found, please check!" ), seqID);
                            return;
                        }

                        return;
                    }
                }

                // Reached outside gaming mode for all content types, and in gaming mode for link
                // content.
                FacebookDialogBase<ShareContent, Sharer.Result> messageDeliverDialog = null;
                // share passes 211 for a ShareDialog and sendMessage passes 212 for a
                // MessageDialog; any other methodID is answered with 7.
                if (methodID == 212) {
                    messageDeliverDialog = new MessageDialog(MSDKPlatform.getActivityCur());
                } else if (methodID == 211) {
                    messageDeliverDialog = new ShareDialog(MSDKPlatform.getActivityCur());
                } else {
                    MSDKLog.e("[ " + seqID + " ] " + "sendOrShareLinkOrIMG not support methodID : " + methodID);
                    IT.onPluginRetCallback(observerId,
                            new MSDKRet(methodID, 7, 7, "sendOrShareLinkOrIMG not support methodID: " + methodID), seqID);
                    return;
                }

                // Only the send path needs the Messenger package; without it the result is code 15
                // and no callback is registered or queued.
                if (methodID == 212
                        && !MSDKDeviceInfo.isAppInstalled(mCurCtx, MESSENGER_PACKAGE_NAME)) {
                    MSDKLog.e("[ " + seqID + " ] need Messenger installed or login!");
                    IT.onPluginRetCallback(observerId,
                            new MSDKRet(methodID, 15, -1, "need Messenger installed or login!"), seqID);
                }
                else {
                    // Registered on the shared manager before canShow, so this happens even when
                    // the dialog is then refused.
                    messageDeliverDialog.registerCallback(mCallbackManager, new FacebookCallback<Sharer.Result>() {
                        @Override
                        public void onSuccess(Sharer.Result result) {
                            MSDKLog.d("[ " + seqID + " ] " + "sendOrShareLinkOrIMG methodID : "
                                    + methodID + " , onSuccess called, result :  " + result.toString());
                            IT.onPluginRetCallback(observerId,
                                    new MSDKRet(methodID, 0, 0, methodID == 212 ? "show Messenger dialog success" : "show facebook share success"), seqID);
                        }

                        @Override
                        public void onCancel() {
                            MSDKLog.d("[ " + seqID + " ] " + "sendOrShareLinkOrIMG methodID : "
                                    + methodID + " , onCancel called");
                            IT.onPluginRetCallback(observerId,
                                    new MSDKRet(methodID, 2), seqID);
                        }

                        @Override
                        public void onError(FacebookException error) {
                            MSDKLog.d("[ " + seqID + " ] " + "sendOrShareLinkOrIMG methodID : "
                                    + methodID + " , onError called, error : " + error.toString());
                            IT.onPluginRetCallback(observerId,
                                    new MSDKRet(methodID, 9999, -1, error.getMessage()), seqID);
                        }
                    });

                    // When the dialog cannot show this content, 9999 is reported and no handler is
                    // queued.
                    if (messageDeliverDialog.canShow(result)) {
                        // The handler must be queued before show so the dialog's result comes back
                        // through mCallbackManager.
                        addFBFriendCallBackToMessageQueue(seqID);
                        messageDeliverDialog.show(result);

                        // For a share this yields
                        // {"method":"messageDeliverDialog.show","methodID":211}; if a put throws,
                        // repExtra stays null and null is what is logged.
                        JSONObject jsonObject = new JSONObject();
                        String repExtra = null;
                        try {
                            jsonObject.put("method", "messageDeliverDialog.show");
                            jsonObject.put("methodID", methodID);

                            repExtra = jsonObject.toString();
                        } catch (JSONException e) {
                            MSDKLog.d("reportLog json parse error, message : " + e.getMessage());
                        }
                        IT.reportLog(FACEBOOK_FRIEND_REPORT_TYPE, seqID, repExtra);
                    } else {
                        MSDKLog.e("[ " + seqID + " ] " + "facebook share or send dialog can not show now");
                        IT.onPluginRetCallback(observerId,
                                new MSDKRet(methodID, 9999, 9999, "share or send dialog can not show now"), seqID);
                    }
                }
            }

            // Failures from content creation are forwarded unchanged; their methodNameID is
            // already the caller's 211 or 212.
            @Override
            public void onResult(MSDKRet result) {
                MSDKLog.e("[ " + seqID + " ] " + "MSDKInnerCallback onResult : " + result);
                IT.onPluginRetCallback(observerId, result, seqID);
            }
        });
    }

    /**
     * create facebook link or image content
     * @param methodID : share (211) or send message (212)
     * @param reqInfo
     * @param seqID
     * @param innerCallback
     */
    private void createFacebookLinkOrImageContent(final int methodID, final MSDKFriendReqInfo reqInfo, final String seqID, final MSDKInnerCallback<ShareContent> innerCallback) {
        // Each branch ends in exactly one call, onNotify with built content or onResult with an
        // error; link and video finish synchronously, while image waits for IT.queryBitmap.
        MSDKLog.d("[ " + seqID + " ] " + "with args methodID : " + methodID +  ", reqInfo : " + reqInfo);

        if (reqInfo.type == 10001) {
            if (IT.isNonEmpty(reqInfo.link)) {
                ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
                // The link is parsed as given without validation; friend tags are added only when
                // sharing (211), never when sending a message.
                builder.setContentUrl(Uri.parse(reqInfo.link));
                if (methodID == 211) {
                    setShareTaggablePeople(builder, reqInfo, seqID);
                }

                innerCallback.onNotify(builder.build());
            } else {
                MSDKLog.e("[ " + seqID + " ] " + "the link is null when share/send link, please check!");
                innerCallback.onResult(new MSDKRet(methodID, 11, 11, "the link is null when share/send link, please check!"));
            }
        } else if (reqInfo.type == 10002) {
            if (IT.isNonEmpty(reqInfo.imagePath)) {
                SharePhotoContent.Builder builder = new SharePhotoContent.Builder();
                final SharePhoto.Builder photoBuilder = new SharePhoto.Builder();
                // The callback receives a map keyed by path; the bitmap stored under
                // reqInfo.imagePath is the one used.
                IT.queryBitmap(new MSDKInnerCallback<HashMap<String, Bitmap>>() {
                    @Override
                    public void onNotify(HashMap<String, Bitmap> result) {
                        // An empty map, no entry for the path, or a recycled bitmap all fail with
                        // code 3 and third code -1, since a recycled bitmap cannot be drawn.
                        if (IT.isEmpty(result) || result.get(reqInfo.imagePath) == null || result.get(reqInfo.imagePath).isRecycled()) {
                            MSDKLog.e("[ " + seqID + " ] " + "query bitmap onNotify: can't find imagePath: " + reqInfo.imagePath);
                            innerCallback.onResult(new MSDKRet(methodID, 3, -1, "query bitmap onNotify, can't find imagePath : " + reqInfo.imagePath));
                            return;
                        }

                        photoBuilder.setBitmap(result.get(reqInfo.imagePath));
                        photoBuilder.setUserGenerated(true);

                        // Exactly one photo is added, which the gaming upload path depends on when
                        // it reads photo 0.
                        builder.addPhoto(photoBuilder.build());

                        if (methodID == 211) {
                            setShareTaggablePeople(builder, reqInfo, seqID);
                        }

                        innerCallback.onNotify(builder.build());
                    }

                    @Override
                    public void onResult(MSDKRet result) {
                        MSDKLog.e("[ " + seqID + " ] " + "query bitmap onResult, imagePath : " + reqInfo.imagePath + ", message : " + result.thirdMsg);
                        // The ret from queryBitmap is relabelled with the caller's methodID so the
                        // observer sees 211 or 212.
                        result.methodNameID = methodID;
                        innerCallback.onResult(result);
                        return;
                    }
                }, reqInfo.imagePath);
            } else {
                MSDKLog.e("[ " + seqID + " ] " + "the imagePath is null when share/send image, please check!");
                innerCallback.onResult(new MSDKRet(methodID, 11, 11, "the imagePath is null when share/send image, please check!"));
            }
        } else if (reqInfo.type == 10005) {
            if (IT.isNonEmpty(reqInfo.mediaPath)) {
                // Whether the file exists is not checked here; in gaming mode a missing file
                // surfaces as the uploader's FileNotFoundException.
                File file = new File(reqInfo.mediaPath);
                ShareVideo shareVideo = new ShareVideo.Builder()
                        .setLocalUrl(Uri.fromFile(file))
                        .build();
                ShareVideoContent.Builder builder = new ShareVideoContent.Builder().setVideo(shareVideo);
                if (methodID == 211) {
                    setShareTaggablePeople(builder, reqInfo, seqID);
                }

                innerCallback.onNotify(builder.build());
            } else {
                MSDKLog.e("[ " + seqID + " ] " + "the mediaPath is null when share/send video, please check!");
                innerCallback.onResult(new MSDKRet(methodID, 11, 11, "the mediaPath is null when share/send video, please check!"));
            }
        } else {
            // Any type other than 10001, 10002 or 10005 fails with code 7.
            MSDKLog.e("[ " + seqID + " ] " + "not support type : " + reqInfo.type);
            innerCallback.onResult(new MSDKRet(methodID, 7, 7, "not support type : " + reqInfo.type));
        }
    }

    /**
     * Reads the "friends" array from extraJson into the content's people ids;
     * {"friends":["111","222"]} tags 111 and 222. A missing key means no tags. Bad or absent JSON is only
     * logged, and the share goes ahead untagged.
     */
    private void setShareTaggablePeople(ShareContent.Builder contentBuilder, MSDKFriendReqInfo reqInfo, String seqID) {
        try {
            JSONObject extraJsonObject = new JSONObject(reqInfo.extraJson);
            if (extraJsonObject.has(FACEBOOK_TAGGABLE_PEOPLE_LIST)) {
                JSONArray friendsJsonArray = extraJsonObject.getJSONArray(FACEBOOK_TAGGABLE_PEOPLE_LIST);
                List<String> friendsList = new ArrayList<String>();
                for (int i = 0; i < friendsJsonArray.length(); i++) {
                    friendsList.add(friendsJsonArray.getString(i));
                }

                // An empty "friends" array still calls setPeopleIds, just with an empty list.
                contentBuilder.setPeopleIds(friendsList);
            } else {
                MSDKLog.d("[ " + seqID + " ] friends is null, not set taggable people");
            }
        } catch (JSONException | NullPointerException e) {
            MSDKLog.e("[ " + seqID + " ] set share taggable people error for json exception, message : " + e.getMessage());
        }

        return;
    }

    /**
     * Registers a one-shot handler under key FACEBOOK_FRIEND_CALLBACK. It is removed after the first forwarded
     * onActivityResult or on onDestroy, so each dialog show must queue it again. seqID is used
     * only for logging.
     */
    private void addFBFriendCallBackToMessageQueue(final String seqID) {
        // Called before every show in this class, since the handler deletes itself after one use.
        FacebookLifeCycleObserver.mActivityMessageQueue.put(FacebookLifeCycleObserver.FACEBOOK_FRIEND_CALLBACK, new IActivityEventHandler() {

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {

                MSDKLog.d("[ " + seqID + " ] " + "onActivityResult, requestCode : " + requestCode + ", resultCode : " + resultCode);
                // Forwarding comes first; mCallbackManager matches the request code to the
                // registered dialog callback, then the entry is removed.
                mCallbackManager.onActivityResult(requestCode, resultCode, data);
                FacebookLifeCycleObserver.mActivityMessageQueue.delete(FacebookLifeCycleObserver.FACEBOOK_FRIEND_CALLBACK);

                return;
            }

            @Override
            public void onDestroy() {
                MSDKLog.d("[ " + seqID + " ] " + "onDestroy");
                // Removes the entry without forwarding anything, so a dialog still open at destroy
                // gets no result through this handler.
                FacebookLifeCycleObserver.mActivityMessageQueue.delete(FacebookLifeCycleObserver.FACEBOOK_FRIEND_CALLBACK);

                return;
            }

        });
    }

    /**
     * Evaluated at each call, so a login change between calls is seen; a missing token or graph
     * domain counts as not gaming, and only the exact value "gaming" counts as gaming.
     */
    private boolean isGameMode() {
        AccessToken accessToken =  AccessToken.getCurrentAccessToken();
        if (accessToken == null || accessToken.getGraphDomain() == null)
            return false;

        return accessToken.getGraphDomain().equals("gaming");
    }
}
