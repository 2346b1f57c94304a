/*
 * Connects the SDK's push interface to Firebase Cloud Messaging through a FirebaseApp registered
 * under the name "MSDK". The constructor and registerPush both run initFirebase, which creates
 * that app only when no app of that name exists yet, so repeated calls reuse it. registerPush
 * reads the instance token from that named app. setTag and deleteTag go through handleTag, which
 * maps tags onto topics. Each interface method ends by sending an MSDKRet with its own
 * methodNameID to IT.onPluginRetCallback under observer 501 with the caller's flowID. The methods
 * Firebase is not used for reply with retCode 7 and do nothing else.
 */
package com.tencent.gcloud.msdk.push;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.api.MSDKRet;
import com.tencent.gcloud.msdk.api.push.MSDKLocalNotification;
import com.tencent.gcloud.msdk.core.push.PushInterface;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.MSDKLog;

import java.util.List;

public class FirebasePush implements PushInterface {

    /**
     * Name under which the FirebaseApp is created and later looked up; initFirebase and
     * registerPush must use the same value.
     */
    private static final String MSDK_LABEL = "MSDK";

    public FirebasePush() {
        MSDKLog.d("FirebasePush start");
        initFirebase();
        // Reports this plugin with a fixed version string and a channel JSON of FirebasePush; it
        // runs once per instance, after the init attempt whether or not that succeeded.
        IT.reportPlugin("5.16.000.4055", "Firebase", null, null,
                "{\"channel\":\"FirebasePush\"}");
    }

    /**
     * 初始化Firebase
     */
    private void initFirebase() {
        MSDKLog.d("initFirebase start");

        // Without an activity there is no application context to read options from, so no app is
        // created; a later registerPush then fails at getInstance.
        if (MSDKPlatform.getActivity() == null) {
            MSDKLog.e("init Firebase error, MSDKPlatform.getActivity() is null");
            return;
        }

        FirebaseOptions options =
                FirebaseOptions.fromResource(
                        MSDKPlatform.getActivity().getApplicationContext());

        boolean isInited = false;

        // Scans every registered app by name, because FirebaseApp.initializeApp throws for a name
        // already in use; a second call, e.g. from registerPush after the constructor, finds the
        // app and skips creation.
        List<FirebaseApp> firebaseApps = FirebaseApp.getApps(
                MSDKPlatform.getActivity().getApplicationContext());
        for (FirebaseApp app :
                firebaseApps) {
            if (MSDK_LABEL.equals(app.getName())) {
                isInited = true;
            }
        }

        try {
            if (!isInited) {
                FirebaseApp app = FirebaseApp.initializeApp(
                        MSDKPlatform.getActivity().getApplicationContext(),
                        options,
                        MSDK_LABEL);
                if (app != null) {
                    MSDKLog.d("FirebaseApp app : " + app.toString());
                } else {
                    MSDKLog.e("FirebaseApp is null");
                }
            } else {
                MSDKLog.d("Firebase already initialized");
            }
        } catch (Exception e) {
            // Errors are only logged, so the constructor never fails here and the next
            // registerPush retries initialisation.
            MSDKLog.d("init Firebase error : " + e.getMessage());
        }
    }

    @Override
    public void registerPush(String acc, String flowID) {
        MSDKLog.d(" [ " + flowID + " ] register with " + acc);
        MSDKRet ret;
        // Runs initialisation again so a registration made after the constructor ran without an
        // activity can still create the app.
        initFirebase();
        try {
            // getInstance throws when no app of this name exists, which lands in the catch below
            // and yields retCode -1 with the exception's message.
            FirebaseApp app = FirebaseApp.getInstance(MSDK_LABEL);
            if (app != null) {
                String token = FirebaseInstanceId.getInstance(app).getToken();
                MSDKLog.d("Firebase token : " + token);
                ret = new MSDKRet(0, 0, "");
                // The token goes back as the pushToken field of extraJson, e.g. token abc gives
                // {"pushToken":"abc"}.
                ret.extraJson = "{\"pushToken\":\"" + token + "\"}";
            } else {
                MSDKLog.d("FirebaseApp is null");
                ret = new MSDKRet(9999, -1, "FirebaseApp is null");
            }
        } catch (Exception e) {
            ret = new MSDKRet(-1, -1, e.getMessage());
        }
        // Set after the try so the success, null-app and exception replies all carry method id
        // 511.
        ret.methodNameID = 511;
        IT.onPluginRetCallback(501, ret, flowID);
    }

    @Override
    public void unregisterPush(String flowID) {
        MSDKLog.d(" [ " + flowID + " ] unregisterPush start");
        // No Firebase call is made; the caller only gets the retCode 7 reply with method id 512.
        MSDKRet ret = new MSDKRet(7, -1, "");
        ret.methodNameID = 512;
        IT.onPluginRetCallback(501, ret, flowID);
    }

    @Override
    public void setTag(String tag, String flowID) {
        MSDKLog.d(" [ " + flowID + " ] setTag with " + tag);
        handleTag(false, tag, flowID);
    }

    @Override
    public void deleteTag(String tag, String flowID) {
        MSDKLog.d(" [ " + flowID + " ] deleteTag with " + tag);
        handleTag(true, tag, flowID);
    }

    /**
     * Firebase 本地通知不支持
     *
     * @param msdkLocalNotification
     * @param flowID
     */
    @Override
    public void addLocalNotification(MSDKLocalNotification msdkLocalNotification, String flowID) {
        MSDKLog.d(" [ " + flowID + " ] addLocalNotification start");
        MSDKRet ret = new MSDKRet(7, -1, "");
        ret.methodNameID = 515;
        IT.onPluginRetCallback(501, ret, flowID);
    }

    /**
     * Firebase 本地通知不支持
     *
     * @param flowID
     */
    @Override
    public void clearLocalNotifications(String flowID) {
        MSDKLog.d(" [ " + flowID + " ] clearLocalNotifications start");
        MSDKRet ret = new MSDKRet(7, -1, "");
        ret.methodNameID = 516;
        IT.onPluginRetCallback(501, ret, flowID);
    }

    @Override
    public void setAccount(String account, String flowID) {
        MSDKLog.d(" [ " + flowID + " ] setAccount start, account : " + account);
        // Accounts have no Firebase counterpart here; both account methods reply with retCode 7,
        // with ids 520 and 521.
        MSDKRet ret = new MSDKRet(7, -1, "");
        ret.methodNameID = 520;
        IT.onPluginRetCallback(501, ret, flowID);
    }

    @Override
    public void deleteAccount(String account, String flowID) {
        MSDKLog.d(" [ " + flowID + " ] deleteAccount start, account : " + account);
        MSDKRet ret = new MSDKRet(7, -1, "");
        ret.methodNameID = 521;
        IT.onPluginRetCallback(501, ret, flowID);
    }

    /**
     * 处理Tag，Firebase 的 Tag 就是topic
     *
     * @param shouldDel
     * @param tag
     * @param flowID
     */
    private void handleTag(boolean shouldDel, String tag, String flowID) {
        MSDKLog.d(
                " [ " + flowID + " ] handleTag start, isDel : " + shouldDel + ", tag : " + tag);

        // retCode starts at 0. Only an empty tag or a rejected topic name changes it, to 11. The
        // method id (513 set, 514 delete) is on every reply.
        MSDKRet ret = new MSDKRet(0, -1, "");
        ret.methodNameID = shouldDel ? 514 : 513;

        if (IT.isNonEmpty(tag)) {
            MSDKLog.d("tag is : " + tag + (shouldDel ? ", delete topic" : ", subscribe topic"));
            try {
                // Uses the default app's FirebaseMessaging instance, not the MSDK-named app; the
                // result of the subscribe or unsubscribe call is not awaited, so retCode 0 only
                // means the call did not throw.
                if (shouldDel) {
                    FirebaseMessaging.getInstance().unsubscribeFromTopic(tag);
                } else {
                    FirebaseMessaging.getInstance().subscribeToTopic(tag);
                }
            } catch (IllegalArgumentException e) {
                MSDKLog.d("Firebase handleTag error " + e.getMessage());
                ret.retCode = 11;
                ret.retMsg = "Firebase handleTag error " + e.getMessage();
            }
        } else {
            MSDKLog.d("Firebase handleTag failed for tag is empty or null");
            ret.retCode = 11;
            ret.retMsg = "Firebase handleTag failed for tag is empty or null";
        }

        IT.onPluginRetCallback(501, ret, flowID);
    }
}
