// Stand-in for the native MSDK core's login module behind MSDKPlatform.Login: canBind and bind of
// the Passport (e-mail) channel against the account service stand-in; results come back on the
// main thread through MSDKCoreScreens (the bind screen first, then the game's login observer).
package com.tencent.gcloud.msdk.api;

import com.tencent.gcloud.msdk.api.account.AccountService;
import com.tencent.gcloud.msdk.api.login.MSDKLoginRet;
import com.tencent.gcloud.msdk.tools.IT;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = MSDKPlatform.Login.class, isInAndroidSdk = false)
public class ShadowMSDKPlatformLogin {

    static final String PASSPORT = "Passport";

    @Implementation
    protected static void canBind(String channel, String channelInfo, String extraJson) {
        String seqID = IT.createSequenceId();
        MSDKLoginRet ret;
        String account = IT.getJsonString(channelInfo, "account");
        if (!PASSPORT.equals(channel)) {
            ret = new MSDKLoginRet(128, 7);
        } else if (IT.isEmpty(account)) {
            ret = new MSDKLoginRet(128, 11);
        } else {
            boolean canBind = AccountService.canBind(account);
            ret = new MSDKLoginRet(128, 0);
            ret.extraJson = "{\"canBind\":" + canBind + ",\"isRegister\":" + !canBind + "}";
        }
        ret.channel = channel;
        ret.seqID = seqID;
        MSDKCoreScreens.deliverLoginRet(ret, seqID);
    }

    @Implementation
    protected static void bind(String channel, String permissions, String subChannel, String extraJson) {
        String seqID = IT.createSequenceId();
        MSDKLoginRet ret;
        try {
            JSONObject json = new JSONObject(extraJson);
            String account = json.optString("account");
            if (!PASSPORT.equals(channel)) {
                ret = new MSDKLoginRet(113, 7);
            } else if (!"loginWithCode".equals(json.optString("type")) || IT.isEmpty(account) || !json.has("verifyCode")) {
                ret = new MSDKLoginRet(113, 11);
            } else {
                int answer = AccountService.bind(account, json.getLong("verifyCode"), json.optInt("isReceiveEmail") == 1);
                if (answer == 0) {
                    ret = new MSDKLoginRet(113, 0);
                    ret.extraJson = new JSONObject().put("account", account).toString();
                } else if (answer == AccountService.WRONG_VERIFY_CODE) {
                    ret = new MSDKLoginRet(113, 9999, IT.getRetMsg(9999), answer, "verify code is wrong");
                } else {
                    ret = new MSDKLoginRet(113, 9999, IT.getRetMsg(9999), answer, "account is bound already");
                }
            }
        } catch (Exception e) {
            ret = new MSDKLoginRet(113, 11, IT.getRetMsg(11), -1, String.valueOf(e));
        }
        ret.channel = channel;
        ret.seqID = seqID;
        MSDKCoreScreens.deliverLoginRet(ret, seqID);
    }
}
