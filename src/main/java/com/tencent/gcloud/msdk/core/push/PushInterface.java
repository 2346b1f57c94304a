/*
 * Declares the calls every push channel plug-in must answer: registering and unregistering the
 * device, adding and removing tags and accounts, and adding or clearing local notifications. Each
 * call also takes a flowID string.
 */
package com.tencent.gcloud.msdk.core.push;

import com.tencent.gcloud.msdk.api.push.MSDKLocalNotification;

/**
 * 描述：推送插件接口，插件类名为 com.tencent.gcloud.msdk.push.[Channel]Push
 */
public interface PushInterface {

    void registerPush(String account, String flowID);

    void unregisterPush(String flowID);

    void setTag(String tag, String flowID);

    void deleteTag(String tag, String flowID);

    void addLocalNotification(MSDKLocalNotification notification, String flowID);

    void clearLocalNotifications(String flowID);

    void setAccount(String account, String flowID);

    void deleteAccount(String account, String flowID);
}
