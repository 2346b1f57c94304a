/*
 * Receives Firebase Cloud Messaging messages in a FirebaseMessagingService and forwards them to
 * the SDK's callback channel. onMessageReceived takes the notification body and copies the data
 * payload into a JSON object. It then hands both to onPushHandled, which wraps them in an
 * MSDKPushRet and sends it to IT.onPluginRetCallback under observer 502.
 */
package com.tencent.gcloud.msdk.push;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.tencent.gcloud.msdk.api.push.MSDKPushRet;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.MSDKLog;
import com.tencent.gcloud.msdk.tools.NDKHelper;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebasePushReceiver extends FirebaseMessagingService {

    /**
     * Values for MSDKPushRet.type; onMessageReceived passes the foreground value, and this class
     * never passes the background one.
     */
    public static int FIREBASE_RECEIVE_IN_FOREGROUND = 0;
    public static int FIREBASE_RECEIVE_IN_BACKGROUND = 1;

    static {
        // Runs NDKHelper.loadSO once when the class is loaded, before the service handles any
        // message.
        NDKHelper.loadSO();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        MSDKLog.d("FirebasePushReceiver onMessageReceived : " + remoteMessage.getFrom());
        String body = "";

        // Data-only messages carry no notification, so body stays the empty string.
        if (remoteMessage.getNotification() != null) {
            body = remoteMessage.getNotification().getBody();
            MSDKLog.d("FirebasePushReceiver Message Notification Body: " + body);
        }

        JSONObject extraJson = new JSONObject();

        try {
            // Each data entry becomes a string field, e.g. {k=v} gives {"k":"v"}; a JSONException
            // stops the copying, and the fields already added are still sent.
            if (remoteMessage.getData().size() > 0) {
                Map<String, String> datas = remoteMessage.getData();
                MSDKLog.d("FirebasePushReceiver Message data payload: " + datas);
                for (String key :
                        datas.keySet()) {
                    extraJson.put(key, datas.get(key));
                }
            }
        } catch (JSONException e) {
            MSDKLog.e("FirebasePushReceiver build extraJson exception : " + e.getMessage());
        }

        onPushHandled(FIREBASE_RECEIVE_IN_FOREGROUND, 517, body, extraJson.toString());
    }

    @Override
    public void onDeletedMessages() {
        MSDKLog.d("FirebasePushReceiver onDeleteMessage");
    }

    /**
     * 在发现push的时候，即执行该方法
     *
     * @param type      push接收到的方式， 0：前台接收；1：后台接收
     * @param methodID  前端的事件类型
     * @param msdkRet   数据正文
     * @param extraJson 透传数据
     */
    public static void onPushHandled(int type, int methodID, String msdkRet, String extraJson) {

        MSDKLog.d(
                "FirebasePushReceiver onPushHandled, type : " + type
                        + ", content : " + msdkRet
                        + ", methodID : " + methodID);

        int observerID = 502;
        MSDKPushRet ret = new MSDKPushRet(0);

        ret.type = type;
        ret.methodNameID = methodID;
        ret.notification = msdkRet;
        ret.extraJson = extraJson;

        // Incoming pushes have no caller flowID, so a fresh sequence id from IT.createSequenceId
        // tags the callback.
        IT.onPluginRetCallback(observerID, ret, IT.createSequenceId());
    }
}
