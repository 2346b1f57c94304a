/*
 * Connects MSDK login and logout to a platform module whose results come back through an
 * asynchronous listener. login and logout only store their params and start the platform call. The
 * listener passed to YzSDK.initItop in the constructor routes "platform" replies by function name.
 * A login reply is stored and followed by a "getfbid" invoke, and only the reply to that second
 * call builds and sends the MSDK login result, combining the stored login JSON with Facebook data.
 * The stored params fields are the state shared between the request methods and the listener.
 */
package com.tencent.gcloud.msdk.login;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.mellerel.forgta.PluginBase;
import com.mellerel.openapi.MelleRel;
import com.tencent.gcloud.msdk.api.MSDKBaseParams;
import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.api.MSDKRet;
import com.tencent.gcloud.msdk.api.login.MSDKLoginParams;
import com.tencent.gcloud.msdk.api.login.MSDKLoginPluginInfo;
import com.tencent.gcloud.msdk.api.login.MSDKLoginRet;
import com.tencent.gcloud.msdk.common.FacebookUtil;
import com.tencent.gcloud.msdk.common.FbBean;
import com.tencent.gcloud.msdk.common.LoginTicketBean;
import com.tencent.gcloud.msdk.common.MelleRelConst;
import com.tencent.gcloud.msdk.common.MelleRelUtils;
import com.tencent.gcloud.msdk.common.PlatformModule;
import com.tencent.gcloud.msdk.common.LoginBean;
import com.tencent.gcloud.msdk.core.login.LoginInterface;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.MSDKLog;
import com.elvano.android.framework.JsonUtils;
import com.elvano.android.framework.json.JSONObject;
import com.elvano.bcore.utils.EncryptUtils;
import com.yz.unity.OnMelleRelItopListener;
import com.yz.unity.YzSDK;

import java.util.HashMap;
import java.util.Map;

public class MelleRelLogin implements LoginInterface {

    /**
     * Set by login and read when the getfbid reply arrives; a second login before that reply
     * overwrites it, so the result is sent with the latest seqID and methodID.
     */
    private MSDKLoginParams loginParams;
    /**
     * Set by logout and read by SSCallLogOut when the logout reply arrives.
     */
    private MSDKBaseParams msdkBaseParams;
    /**
     * Raw JSON of the latest platform login reply, stored by the listener just before getfbid is
     * invoked and parsed in SSCallLogin.
     */
    private String loginResult = "";
    public MelleRelLogin(String seqID){
        MSDKLog.d("[ "+ seqID + "]  Login initialize start ");
        MelleRelUtils.initialize(seqID);
        // Field initializers run before the constructor body, so onMelleRelItopListener is already
        // assigned when it is passed here.
        YzSDK.initItop(MSDKPlatform.getActivity(),onMelleRelItopListener);
        // 向控制台输出版本号
        Log.d("mellerel","**********************************************");
        Log.d("mellerel", "*  MelleRelForUnity:"+YzSDK.MELLEREL_UNITY_VERSION);
        Log.d("mellerel", "*  MelleRel-MSDK:1.0.1");
        Log.d("mellerel","**********************************************");
    }

    @Override
    public void login(final MSDKLoginParams loginParams) {
        this.loginParams = loginParams;
        // The outcome is not returned; it arrives through onMellerelItop with module "platform"
        // and function "login".
        PlatformModule.getInstance().login();
    }

    @Override
    public void logout(MSDKBaseParams msdkBaseParams) {
        this.msdkBaseParams = msdkBaseParams;
        // When hasLogout is false, no platform call is made and no logout result is sent to MSDK.
        if(PlatformModule.getInstance().hasLogout()){
            PlatformModule.getInstance().logout();
        }
    }

    OnMelleRelItopListener onMelleRelItopListener = new OnMelleRelItopListener() {
        @Override
        public void onMellerelItop(String moduleNameorNull, String functionNameorNull, String result) {
            // The literals are on the left, so null module or function names simply match nothing.
            if("platform".equals(moduleNameorNull) && "login".equals(functionNameorNull)){
                loginResult = result;
                // The login result is not reported yet; it waits for the getfbid reply.
                CheckFbInfo();
            }else if("platform".equals(moduleNameorNull) && "logout".equals(functionNameorNull)){
                SSCallLogOut(result);
            }else if("platform".equals(moduleNameorNull) && "getfbid".equals(functionNameorNull)){
                SSCallLogin(result);
            }
        }
    };

    private void CheckFbInfo(){
        Map<String, Object> params = new HashMap<String, Object>();
        // Called with an empty params map; its reply is routed to SSCallLogin with the Facebook
        // result.
        MelleRel.invoke("platform","getfbid",params);
    }

    private void SSCallLogin(String fbResult){
        // Without a stored login request there is no seqID or methodID to report under, so the
        // reply is dropped.
        if(loginParams == null){
            MSDKLog.e( "[login fuction] NullPointException :loginParams is empty");
            return;
        }
        Gson gson = new Gson();
        LoginBean loginBean = gson.fromJson(loginResult,LoginBean.class);
        // Code 1 means success; any other code is a failure path.
        int code = loginBean.getCode();

        if(1 != code){
            String msg = loginBean.getMsg();
            // -10105 is treated as cancel and sent as 101 with 2; any other non-1 code is sent as
            // 101 with 9999. Both pass along the platform code and message.
            if(-10105 == code){
                //cancel
                MSDKLog.e("[ " + loginParams.seqID + " ] login cancel : "+ msg);
                IT.onPluginRetCallback(101, new MSDKLoginRet(loginParams.methodID,2,msg,code,msg),loginParams.seqID);
            }else{
                //fail
                MSDKLog.e("[ " + loginParams.seqID + " ] login failed : "+ msg);
                IT.onPluginRetCallback(101, new MSDKLoginRet(loginParams.methodID, 9999,"login get exception : "+ msg,code,msg),loginParams.seqID);
            }
        }else {
            String osdk_uid="";
            // The ticket is Base64-encoded JSON; its osdk_user_id becomes "username", which stays
            // "" when data or the ticket is missing.
            if(loginBean.getData()!=null && !TextUtils.isEmpty(loginBean.getData().getOsdk_ticket())){
                String deBaseStr = EncryptUtils.deBase64fromString(loginBean.getData().getOsdk_ticket());
                LoginTicketBean loginTicketBean = gson.fromJson(deBaseStr,LoginTicketBean.class);
                osdk_uid = loginTicketBean.getOsdk_user_id();
            }
            Log.e("mellerelItop", "登录成功");
            try {
                MSDKLoginPluginInfo pluginResult = new MSDKLoginPluginInfo(loginParams.methodID);
                pluginResult.channel = MelleRelConst.Channel.CHANNEL;
                pluginResult.channelID = MelleRelConst.Channel.CHANNEL_ID;
                // A null user id becomes "" for channelOpenID, while "uid" below receives the raw
                // value.
                pluginResult.channelOpenID = loginBean.getData().getUserinfo().getUser_id()==null?"":loginBean.getData().getUserinfo().getUser_id();
                JSONObject params = new JSONObject();
                params.put("token", loginBean.getData().getPlatform_token());
                params.put("uid", loginBean.getData().getUserinfo().getUser_id());
                params.put("username",osdk_uid);
                // facebook 登录信息
                FbBean fbBean = gson.fromJson(fbResult,FbBean.class);
                // Facebook sub-channel fields are added only when the getfbid reply has code 1 and
                // PluginBase holds a non-empty token. Otherwise pluginData carries just token, uid
                // and username.
                if(fbBean!=null && 1==fbBean.getCode()){
                    if(!TextUtils.isEmpty(PluginBase.getFacebookToken())){
                        JSONObject sub_channel_info = new JSONObject();
                        params.put("sub_channel_info",sub_channel_info);
                        params.put("sub_channelid",FacebookUtil.FACEBOOK_CHANNEL_ID);
                        sub_channel_info.put("access_token",PluginBase.getFacebookToken());
                    }
                }
                pluginResult.pluginData = params.toString();
                MSDKLog.e("[ " + loginParams.seqID + " ] login success, channelOpenID : "+ pluginResult.channelOpenID);
                IT.onPluginRetCallback(109,pluginResult,loginParams.seqID);
            } catch (NullPointerException e) {
                MSDKLog.e("[ " + loginParams.seqID + " ] catch exception : "+ e.getMessage());
                IT.onPluginRetCallback(101, new MSDKLoginRet(loginParams.methodID, 9999,"login get exception : "+ e.getMessage(),code,e.getMessage()),loginParams.seqID);
            }
        }
    }

    private void SSCallLogOut(String result){
        // A logout reply with no stored logout request is dropped, since there is no seqID to
        // report under.
        if (msdkBaseParams==null){
            MSDKLog.e("[logout fuction] NullPointException :msdkBaseParams is empty");
            return;
        }
        MSDKLog.d("[ " + msdkBaseParams.seqID + " ] logout success");
        JSONObject json =JsonUtils.parseObject(result);
        // Code 1 is sent as MSDKRet(117,0); any other code is sent as MSDKRet(117,2).
        if(1==json.getIntValue("code")){
            IT.onPluginRetCallback(108,new MSDKRet(117,0),msdkBaseParams.seqID);
            MSDKLog.d("[ " + msdkBaseParams.seqID + " ] 注销成功，游戏重新返回登录页面");
        }else{
            json.getString("msg");
            MSDKLog.d("[ " + msdkBaseParams.seqID + " ] 取消注销");
            IT.onPluginRetCallback(108,new MSDKRet(117,2),msdkBaseParams.seqID);
        }
    }
}
