// Stand-in for the native MSDK core's account module behind MSDKPlatform.Account: the receive-mail
// setting and the verification code mail of the Passport channel, from the account service
// stand-in; results come back on the main thread through MSDKCoreScreens.
package com.tencent.gcloud.msdk.api;

import com.tencent.gcloud.msdk.api.account.AccountService;
import com.tencent.gcloud.msdk.api.account.MSDKAccountRet;
import com.tencent.gcloud.msdk.tools.IT;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = MSDKPlatform.Account.class, isInAndroidSdk = false)
public class ShadowMSDKPlatformAccount {

    public static final int GET_RECEIVE_EMAIL = 1317;
    public static final int REQUEST_VERIFY_CODE = 1312;

    private static MSDKAccountRet check(int methodNameID, String channel, String account) {
        if (!ShadowMSDKPlatformLogin.PASSPORT.equals(channel)) {
            return new MSDKAccountRet(methodNameID, 7);
        }
        if (IT.isEmpty(account)) {
            return new MSDKAccountRet(methodNameID, 11);
        }
        return null;
    }

    @Implementation
    protected static void getReceiveEmail(String channel, String account, int accountType, String langType,
                                          String areaCode, String extraJson) {
        String seqID = IT.createSequenceId();
        MSDKAccountRet ret = check(GET_RECEIVE_EMAIL, channel, account);
        if (ret == null) {
            ret = new MSDKAccountRet(GET_RECEIVE_EMAIL, 0);
            ret.isReceiveEmail = AccountService.isReceiveEmail(account) ? 1 : 0;
        }
        MSDKCoreScreens.deliverAccountRet(ret, seqID);
    }

    @Implementation
    protected static void requestVerifyCode(String channel, String account, int codeType, int accountType,
                                            String langType, String areaCode, String extraJson) {
        String seqID = IT.createSequenceId();
        MSDKAccountRet ret = check(REQUEST_VERIFY_CODE, channel, account);
        if (ret == null) {
            AccountService.sendVerifyCode(account, langType);
            ret = new MSDKAccountRet(REQUEST_VERIFY_CODE, 0);
        }
        MSDKCoreScreens.deliverAccountRet(ret, seqID);
    }
}
