package com.tencent.gcloud.msdk.api.push;

/**
 * 描述：本地通知
 */
public class MSDKLocalNotification {
}
