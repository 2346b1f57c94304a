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
        try {
            onActivityCreate(activity);
        } catch (Throwable e) {
            Log.e(TAG, "onCreate not passed to the core: " + e);
        }
    }

    public void onStart() {
        passOn("onStart");
    }

    public void onResume() {
        passOn("onResume");
    }

    public void onPause() {
        passOn("onPause");
    }

    public void onStop() {
        passOn("onStop");
    }

    public void onRestart() {
        passOn("onRestart");
    }

    public void onDestroy() {
        passOn("onDestroy");
    }

    private static void passOn(String event) {
        try {
            onLifecycleEvent(event);
        } catch (Throwable e) {
            Log.e(TAG, event + " not passed to the core: " + e);
        }
    }

    private static native void onActivityCreate(Activity activity);
    private static native void onLifecycleEvent(String event);
}
