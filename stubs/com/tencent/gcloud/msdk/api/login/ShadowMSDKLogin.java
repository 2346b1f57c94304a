// Stand-in for the native MSDK core's login state behind com.tencent.gcloud.msdk.api.login.MSDKLogin:
// answers the login that ShadowIT made from the last plug-in login, or retCode 1 before any.
package com.tencent.gcloud.msdk.api.login;

import com.tencent.gcloud.msdk.tools.ShadowIT;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = MSDKLogin.class, isInAndroidSdk = false)
public class ShadowMSDKLogin {

    @Implementation
    protected static MSDKLoginRet getLoginRet() {
        MSDKLoginRet ret = ShadowIT.loginRet();
        return ret != null ? ret : new MSDKLoginRet(0, 1);
    }
}
