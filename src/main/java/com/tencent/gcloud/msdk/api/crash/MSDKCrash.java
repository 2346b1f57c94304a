package com.tencent.gcloud.msdk.api.crash;

/**
 * 描述：崩溃上报时由MSDK核心向游戏的崩溃观察者取附加信息
 */
public class MSDKCrash {

    /** 附加文本，没有时为空串 */
    public static native String attachmentMessageForException();

    /** 附加二进制数据，没有时为null */
    public static native byte[] attachmentForException();
}
