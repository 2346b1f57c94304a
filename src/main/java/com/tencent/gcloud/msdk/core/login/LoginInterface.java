/*
 * Contract for a channel's login plugin: login takes the login parameters, while logout takes only
 * the base ones with the sequence id.
 */
package com.tencent.gcloud.msdk.core.login;

import com.tencent.gcloud.msdk.api.MSDKBaseParams;
import com.tencent.gcloud.msdk.api.login.MSDKLoginParams;

/**
 * 描述：登录插件接口，插件类名为 com.tencent.gcloud.msdk.login.[Channel]Login
 */
public interface LoginInterface {

    void login(MSDKLoginParams params);

    void logout(MSDKBaseParams params);
}
