/*
 * Signs a user in to Facebook through the Facebook Android SDK, hands the resulting access token
 * to MSDK, and signs the user out. The constructor initializes the SDK helper and reads the
 * configured login mode. login builds the permission list, then registers a one-shot
 * activity-result handler that feeds a fresh CallbackManager, and registers the login callback on
 * that manager. It then starts the read-permission login and reports the operation. Results arrive
 * later through the callback: success goes through notifyLoginParams as type 109, while cancel and
 * error go out as type 101.
 */
package com.tencent.gcloud.msdk.login;

import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.tencent.gcloud.msdk.FacebookLifeCycleObserver;
import com.tencent.gcloud.msdk.api.MSDKBaseParams;
import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.api.MSDKRet;
import com.tencent.gcloud.msdk.api.login.MSDKLoginParams;
import com.tencent.gcloud.msdk.api.login.MSDKLoginPluginInfo;
import com.tencent.gcloud.msdk.api.login.MSDKLoginRet;
import com.tencent.gcloud.msdk.common.FacebookUtil;
import com.tencent.gcloud.msdk.core.interfaces.IActivityEventHandler;
import com.tencent.gcloud.msdk.core.login.LoginInterface;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.MSDKLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Facebook implementation of LoginInterface.
 *
 */
public class FacebookLogin implements LoginInterface {


    /**
     * Report type passed to IT.reportLog by both login and logout.
     */
    private final String FACEBOOK_LOGIN_REPORT_TYPE = "FacebookLogin";
    /**
     * Gaming permissions are added only when FacebookSdk.getSdkVersion() is at or above this
     * version, compared part by part as numbers.
     */
    private final String FACEBOOK_GAME_MIN_SDK_VERSION = "6.4.0";
    /**
     * Overwritten in the constructor from config; login reads it to decide whether gaming
     * permissions are added.
     */
    private String mLoginMode = FacebookUtil.FACEBOOK_LOGIN_MODE_APP;

    public FacebookLogin(String seqID) {

        //初始化FacebookSDK
        MSDKLog.d("[ " + seqID + "] Facebook Login initialize start");
        FacebookUtil.initialize(seqID);
        // Falls back to app mode when the key is absent; login compares this value
        // case-insensitively against the game mode.
        mLoginMode = IT.getConfig(FacebookUtil.FACEBOOK_LOGIN_MODE,FacebookUtil.FACEBOOK_LOGIN_MODE_APP);

    }

    /**
     * Read user information after the user authorizes third-party.
     * You need to provide the token to MSDK after login succeed.
     */
    @Override
    public void login(final MSDKLoginParams params) {
        MSDKLog.d("[ " + params.seqID + " ] methodID : " + params.methodID + ", login with permissions : " + params.permissions + ", extra : " + params.extraJson);
        // login
        LoginManager.getInstance().logOut();

        // Starts empty, so with no permissions passed and no gaming mode the login is requested
        // with an empty list.
        List<String> fbPermissionList  = new ArrayList<>();
        // 权限以逗号分隔
        if(IT.isNonEmpty(params.permissions)){
            String permissions = params.permissions;
            // Spaces around the commas are dropped, so "email, user_friends" yields "email" and
            // "user_friends".
            String[] permissionArray = permissions.trim().split("\\s*,\\s*");
            // Entries are kept as given, including duplicates and their order.
            Collections.addAll(fbPermissionList, permissionArray);
        }
        // 如果subChannel是Game或登录模式为Game,并且版本支持Gaming,需要添加Gaming相关权限
        if(IT.isNonEmpty(params.subChannel) && params.subChannel.equals("Game") || mLoginMode.equalsIgnoreCase(FacebookUtil.FACEBOOK_LOGIN_MODE_GAME) ){
            // Example: an SDK reporting "6.3.2" compares below "6.4.0" and gives -1, so the list
            // is left unchanged and only a log line is written.
            if(compareVersion(FacebookSdk.getSdkVersion(), FACEBOOK_GAME_MIN_SDK_VERSION) >= 0){

                //Gaming模式下移除基础权限-public_profile
                if(fbPermissionList.contains("public_profile")){
                    // remove(Object) drops one occurrence of the string.
                    fbPermissionList.remove("public_profile");
                }

                // The contains checks stop gaming_profile and gaming_user_picture from being added
                // twice when the caller already requested them.
                if(!fbPermissionList.contains("gaming_profile")){
                    fbPermissionList.add("gaming_profile");
                }

                if(!fbPermissionList.contains("gaming_user_picture")){
                    fbPermissionList.add("gaming_user_picture");
                }

            }else{
                MSDKLog.d("facebook sdk version is too low to support Gaming, please update your sdk !");
            }
        }

        MSDKLog.d("[ " + params.seqID + " ] facebook permission list : " + Arrays.deepToString(fbPermissionList.toArray()));

        // 初始化FacebookSDK登录，需要创建CallbackManager，用于请求结果回调
        final CallbackManager callbackManager = CallbackManager.Factory.create();

        //注册onActivityResult处理器，用于回调函数的分发
        FacebookLifeCycleObserver.mActivityMessageQueue.put(FacebookLifeCycleObserver.FACEBOOK_LOGIN_CALLBACK, new IActivityEventHandler() {
            // Forwards the result and then deletes its own entry, so the handler serves one
            // result; each login puts a fresh one under the same key.
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                // 获取到CallbackManager结果回调
                MSDKLog.d("[ " + params.seqID + " ] onActivityResult, requestCode : " + requestCode + ", resultCode : " + resultCode);
                // This call is what drives the FacebookCallback registered below into onSuccess,
                // onCancel or onError.
                callbackManager.onActivityResult(requestCode, resultCode, data);
                // 处理完成后移除监听器
                FacebookLifeCycleObserver.mActivityMessageQueue.delete(FacebookLifeCycleObserver.FACEBOOK_LOGIN_CALLBACK);
            }

            @Override
            public void onDestroy() {
                MSDKLog.d("[ " + params.seqID + " ] onDestroy");
                // Also removed on destroy so the handler and its captured params do not stay in
                // the queue after the activity goes away.
                FacebookLifeCycleObserver.mActivityMessageQueue.delete(FacebookLifeCycleObserver.FACEBOOK_LOGIN_CALLBACK);
            }
        });

        // The callback is registered before the login is started, so it is in place when the
        // activity result is forwarded.
        LoginManager.getInstance().registerCallback(callbackManager,
                //注册Callback用于处理LoginManager.logInWithReadPermissions(Activity, permissions);
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        MSDKLog.d("[ " + params.seqID + " ] onSuccess");
                        // Only the access token from the result is passed on.
                        notifyLoginParams(params.seqID, params.methodID, loginResult.getAccessToken());
                    }

                    @Override
                    public void onCancel() {
                        MSDKLog.d("[ " + params.seqID + " ] onCancel");
                        //登录取消的情况
                        IT.onPluginRetCallback(101,new MSDKLoginRet(params.methodID,2,-1),params.seqID);
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        MSDKLog.e("[ " + params.seqID + " ] onError,  msg : " + exception.getMessage());
                        //登录异常
                        IT.onPluginRetCallback(101,new MSDKLoginRet(params.methodID, 9999,"facebook error occur", -1, exception.getMessage()),params.seqID);
                    }
                });
        //捕获logInWithReadPermissions抛出的异常
        try {
            // Exceptions thrown synchronously while starting the login are reported as 101 with 11
            // in place of the -1 used by onError, so the two failure paths can be told apart.
            LoginManager.getInstance().logInWithReadPermissions(MSDKPlatform.getActivity(), fbPermissionList);
        }catch (Exception e){
            MSDKLog.e("[ " + params.seqID + " ] logInWithReadPermissions error, message : " + e.getMessage());
            //登录异常
            IT.onPluginRetCallback(101,new MSDKLoginRet(params.methodID, 9999,"facebook error occur", 11, e.getMessage()),params.seqID);
        }
        // 上报操作
        JSONObject jsonObject = new JSONObject();
        // Stays null if building the JSON fails, in which case reportLog receives a null extra.
        String repExtra = null;
        try {
            jsonObject.put("method","logInWithReadPermissions");
            repExtra = jsonObject.toString();
        }catch (JSONException e){
            MSDKLog.e("[ " + params.seqID + " ] reportLog json error, message : " + e.getMessage());

        }
        // The report is sent whether the login started or threw.
        IT.reportLog(FACEBOOK_LOGIN_REPORT_TYPE,params.seqID,repExtra);
    }

    /**
     * Clear user authorize information and notify the logout result.
     **/
    @Override
    public void logout(MSDKBaseParams params) {
        // clearAuthorize
        LoginManager.getInstance().logOut();
        MSDKLog.d("[ " + params.seqID + " ] logout success");
        // Success is reported right after the local logOut, without waiting on any reply.
        IT.onPluginRetCallback(108,new MSDKRet(117,0),params.seqID);
        IT.reportLog(FACEBOOK_LOGIN_REPORT_TYPE,params.seqID,"{\"method\":\"logOut\"}");
    }

    /**
     * Notify MSDK of the login result.
     *
     */
    private void notifyLoginParams(String seqID, final int methodID, AccessToken token) {
        // Carries the method ID of the originating login so MSDK can match the result.
        MSDKLoginPluginInfo pluginResult = new MSDKLoginPluginInfo(methodID);
        pluginResult.channel = FacebookUtil.FACEBOOK_CHANNEL;
        pluginResult.channelID = FacebookUtil.FACEBOOK_CHANNEL_ID;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("access_token", token.getToken());
            // pluginData becomes {"access_token":"<token>"}; if the put throws, pluginData keeps
            // its default and the callback is still sent.
            pluginResult.pluginData = jsonObject.toString();
        } catch (JSONException e) {
            MSDKLog.e("[ " + seqID + " ] login json op error: " + e.getMessage());
        }

        MSDKLog.d("[ " + seqID + " ] methodID : " + methodID + ", pluginResult : " + pluginResult.toString());
        // Type 109 carries the success result here, while failures in login use type 101.
        IT.onPluginRetCallback(109,pluginResult,seqID);
    }

    /**
     * Returns -1, 0 or 1 by comparing dot-separated parts as integers, with missing parts counting
     * as 0. For example, "6.4" equals "6.4.0", and "12.1.0" vs "6.4.0" gives 1 because 12 > 6
     * numerically, not by text.
     */
    private static int compareVersion(String v1, String v2) {
        String[] p1 = v1.split("\\."), p2 = v2.split("\\.");
        for (int i = 0; i < Math.max(p1.length, p2.length); i++) {
            int n1 = versionPart(p1, i), n2 = versionPart(p2, i);
            if (n1 != n2) {
                return n1 < n2 ? -1 : 1;
            }
        }
        return 0;
    }

    private static int versionPart(String[] parts, int i) {
        // Keeps only the leading digits, so "0-beta" becomes 0, a part starting with a non-digit
        // becomes 0, and a digit run beyond int range makes parseInt throw.
        String digits = i < parts.length ? parts[i].replaceAll("\\D.*", "") : "";
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
