/*
 * Logs analytics events to Firebase Analytics behind the SDK's ReportInterface. init stores the
 * FirebaseAnalytics instance in a static field that reportEvent and getInstanceID read, so init
 * must run first. Until then events are dropped and getInstanceID returns an empty string.
 */
package com.tencent.gcloud.msdk.report;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.core.Report.ReportInterface;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.MSDKLog;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class FirebaseReport implements ReportInterface {

    private static final String DEFAULT_EVENT_NAME = "default_event";

    /**
     * Static and public, so it is shared by every FirebaseReport instance and by any code that
     * reads it directly.
     */
    public static FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void init() {
        MSDKLog.d("Firebase Report init start");
        // Needs MSDKPlatform.getActivity() to be non-null; with a null activity this dereference
        // throws a NullPointerException.
        mFirebaseAnalytics=
                FirebaseAnalytics.getInstance(MSDKPlatform.getActivity().getApplicationContext());
        IT.reportPlugin("5.16.000.4055", "Firebase", null, null,
                "{\"channel\":\"FirebaseReport\"}");
    }

    @Override
    public void reportEvent(String flowID, String eventName,
                            HashMap<String, String> params,
                            boolean isRealTime, String extraJson) {

        MSDKLog.d("[" + flowID + "] reportEvent eventName : " + eventName
                + ", isRealTime : " + isRealTime
                + ", params : " + (params != null ? params.toString() : "NULL")
                + " extraJson : " + extraJson);

        // An empty or null name is replaced, e.g. reportEvent with "" logs default_event with the
        // given parameters.
        if (!IT.isNonEmpty(eventName)) {
            eventName = DEFAULT_EVENT_NAME;
        }

        Bundle firebaseBundle = new Bundle();

        if (params != null) {

            Set<Map.Entry<String, String>> entries = params.entrySet();
            for (Map.Entry<String, String> entry :
                    entries) {
                firebaseBundle.putString(entry.getKey(), entry.getValue());
            }
        }

        // The check comes after the bundle is built, so parameters are copied even for an event
        // that is then dropped.
        if (mFirebaseAnalytics == null) {
            MSDKLog.e("Firebase cannot reportEvent, init first please");
            return;
        }

        mFirebaseAnalytics.logEvent(eventName, firebaseBundle);
    }

    @Override
    public void setPushToken(String flowID, String token) {
        MSDKLog.d("[ " + flowID + " ] Firebase push token, not need");
    }

    @Deprecated
    public String getInstanceID(String flowID) {
        MSDKLog.d("[ " + flowID + "] getInstanceID invoked");
        String fbiid = "";
        if (mFirebaseAnalytics != null) {
            fbiid = mFirebaseAnalytics.getFirebaseInstanceId();
        } else {
            MSDKLog.d("[ " + flowID + "] MSDKFirebase must initialize first, return empty value");
        }
        MSDKLog.d("[ " + flowID + "] MSDKFirebase getInstanceID is: " + fbiid);
        return fbiid;
    }
}
