package com.tencent.gcloud;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

/**
 * The GCloud core's lifecycle observer, created by GCloudAppLifecycle by class name: hands the game
 * activity and its lifecycle events to the native core. A native call that fails, for example
 * before the core library is loaded, is logged and skipped.
 */
public class GCloudAppLifecycleListener {
    private static final String TAG = "GCloudAppLifecycle";

    public void onCreate(Activity activity, Bundle savedInstanceState) {
        passOn("onCreate", activity);
    }

    public void onStart() {
        passOn("onStart", null);
    }

    public void onResume() {
        passOn("onResume", null);
    }

    public void onPause() {
        passOn("onPause", null);
    }

    public void onStop() {
        passOn("onStop", null);
    }

    public void onRestart() {
        passOn("onRestart", null);
    }

    public void onDestroy() {
        passOn("onDestroy", null);
    }

    /** The activity goes with onCreate; the later events are the same activity's. */
    private static void passOn(String event, Activity activity) {
        try {
            onLifecycleEvent(event, activity);
        } catch (Throwable e) {
            Log.e(TAG, event + " not passed to the core: " + e);
        }
    }

    private static native void onLifecycleEvent(String event, Activity activity);
}
