/*
 * Sends analytics events to Facebook through AppEventsLogger, behind the SDK's ReportInterface.
 * init delegates setup to FacebookUtil. reportEvent needs the platform activity and creates a
 * fresh logger on each call. setPushToken only logs.
 */
package com.tencent.gcloud.msdk.report;

import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.common.FacebookUtil;
import com.tencent.gcloud.msdk.core.Report.ReportInterface;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.MSDKLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class FacebookReport implements ReportInterface {

    @Override
    public void init() {
        MSDKLog.d("Facebook Report init");
        // All Facebook setup is left to FacebookUtil.initialize; this class keeps no state of its
        // own.
        FacebookUtil.initialize("");
    }

    @Override
    public void reportEvent(String flowID,
                            String eventName,
                            HashMap<String, String> params,
                            boolean isRealTime,
                            String extraJson) {

        MSDKLog.d("[ " + flowID + " ] reportEvent eventName : " + eventName + ", isRealTime : "
                + isRealTime + ", params : " + (params != null ? params.toString() : "NULL")
                + " extraJson : " + extraJson);

        // An empty event name or a missing activity drops the event with only an error log;
        // nothing is returned to the caller either way.
        if (IT.isEmpty(eventName)) {
            MSDKLog.e("[ " + flowID + "] must specify the eventName");
            return;
        }

        if (MSDKPlatform.getActivity() == null) {
            MSDKLog.e("[ " + flowID + "] must execute MSDKPlatform.initialize() first !!!");
            return;
        }

        // A logger is built per event from the current activity, so nothing is cached between
        // calls.
        AppEventsLogger logger = AppEventsLogger.newLogger(MSDKPlatform.getActivity());

        // isRealTime and extraJson appear only in the log above; they do not change what is sent.
        if (params == null || params.size() == 0) {
            MSDKLog.d(
                    "[" + flowID + "] Facebook report with eventName :  " + eventName
                            + " and has no parameter");
            logger.logEvent(eventName);
        } else {
            MSDKLog.d("[" + flowID + "] Facebook report with eventName : " + eventName
                    + " and has parameters");

            // Every parameter is copied as a string into the bundle, e.g. {level=3} gives a bundle
            // with string key level and value "3".
            Set<Map.Entry<String, String>> entrySet = params.entrySet();
            Iterator<Map.Entry<String, String>> iterator = entrySet.iterator();
            Bundle bundle = new Bundle();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                bundle.putString(entry.getKey(), entry.getValue());
            }
            logger.logEvent(eventName, bundle);
        }
    }

    @Override
    public void setPushToken(String flowID, String token) {
        MSDKLog.d("[ " + flowID + " ] Facebook push token, not need");
    }
}
