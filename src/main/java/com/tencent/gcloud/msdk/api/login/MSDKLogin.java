package com.tencent.gcloud.msdk.api.login;

/**
 * 描述：登录模块，登录态由MSDK核心保存
 */
public class MSDKLogin {

    /**
     * The login result the core holds for the current player; its retCode is non-zero while no
     * one is logged in.
     */
    public static native MSDKLoginRet getLoginRet();
}
