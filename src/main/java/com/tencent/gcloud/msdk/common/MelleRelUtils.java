/*
 * Reports the MelleRel plugin once per process, after MSDKPlatform has an activity.
 */
package com.tencent.gcloud.msdk.common;

import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.MSDKLog;

public class MelleRelUtils {
    private static boolean isInited = false;

    public static void initialize(String seqID) {

        if (!isInited) {
            // Returns before setting isInited, so a call made before an activity exists does not
            // block a later call from reporting.
            if (MSDKPlatform.getActivity() == null) {
                MSDKLog.e("must execute MSDKlatform.initialize() first !!!");
                return;
            }

            IT.reportPlugin("5.0.001.123", MelleRelConst.Channel.CHANNEL, "1.0.1", seqID, null);
            isInited = true;
        }
    }
}
