/*
 * Wraps a Firebase Analytics handle so the MSDK extend layer can fetch the app instance ID off the
 * calling thread. The constructor stores the handle in a static field that every instance shares.
 * getInstanceIDAsync reads it on a new thread, packs the ID into a JSON extra on an MSDKExtendRet
 * and delivers it through IT.onPluginRetCallback under the caller's seqID.
 */
package com.tencent.gcloud.msdk.extend;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.api.extend.MSDKExtendRet;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.MSDKLog;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseExtend {

    /** METHOD NAME **/
    private static final String METHOD_NAME_GET_INSTANCE_ID_ASYNC = "getInstanceIDAsync";

    /* INSTANCE ID */
    private static final String MSDK_FIREBASE_INSTANCE_ID = "instanceID";

    /* Firebase Analytics */
    public static FirebaseAnalytics mFirebaseAnalytics;

    public FirebaseExtend(String seqID) {
        MSDKLog.d("[ " + seqID + "] Firebase Extend initialize");

        // Because the field is static, the most recently constructed instance's handle is the one
        // used. MSDKPlatform.getActivity() returning null would throw here.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(MSDKPlatform.getActivity().getApplicationContext());
    }

    /**
     * 异步方式获取当前应用的instance_id<br/>
     * 需要在FirebaseExtend初始化之后调用
     *
     * @param paramsJson    入参
     * @param seqID         当前调用的唯一标志
     *
     * @see MSDKExtendRet
     * @return 一直返回null，实际返回在PluginCallback中
     * */
    public String getInstanceIDAsync(String paramsJson, final String seqID) {
        MSDKLog.d("[ " + seqID + " ] " +  METHOD_NAME_GET_INSTANCE_ID_ASYNC  + " invoked");

        /* 异步方式获取InstanceID */
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The ID stays empty when the constructor has not run, so the callback still
                // fires, carrying an empty instanceID instead of being skipped.
                String instanceID = "";
                if(mFirebaseAnalytics != null ) {
                    //使用Firebase Analytics获取InstanceID
                    instanceID = mFirebaseAnalytics.getFirebaseInstanceId();
                } else{
                    MSDKLog.d("[ " + seqID + "] MSDKFirebase must initialize first, return empty value");
                }

                MSDKLog.d("[ " + seqID + "] MSDKFirebase " + METHOD_NAME_GET_INSTANCE_ID_ASYNC + " is: " + instanceID);

                MSDKExtendRet result = new MSDKExtendRet(
                        1111,
                        0,
                        "Firebase",
                        METHOD_NAME_GET_INSTANCE_ID_ASYNC
                );

                JSONObject extraJson = new JSONObject();
                try {
                    extraJson.put(MSDK_FIREBASE_INSTANCE_ID, instanceID);
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                // The extra travels as a serialized string, for example {"instanceID":"abc"},
                // which the receiver parses by the MSDK_FIREBASE_INSTANCE_ID key.
                result.extraJson = extraJson.toString();
                IT.onPluginRetCallback(
                        1101,
                        result,
                        seqID
                );
            }
        }).start();

        return null;
    }
}
