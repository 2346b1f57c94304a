// Stand-in for the GCloud core's lifecycle natives behind com.tencent.gcloud.GCloudAppLifecycleListener:
// each event kept and printed by GCloudCore with the game activity.
package com.tencent.gcloud.core;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = com.tencent.gcloud.GCloudAppLifecycleListener.class, isInAndroidSdk = false)
public class ShadowGCloudAppLifecycleListener {
    @Implementation
    protected static void onLifecycleEvent(String event, Activity activity) {
        GCloudCore.lifecycle(event, activity);
    }
}
