// Stand-in for the Facebook Android SDK (com.facebook.FacebookSdk): keeps the app id and whether the
// SDK was initialised; the version is what the plug-ins compare against.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    /** The version this SDK reports; a test may set another. */
    public static String sdkVersion = "12.3.0";

    private static volatile boolean initialized;
    private static volatile String applicationId;
    private static volatile Context applicationContext;

    public static boolean isInitialized() {
        return initialized;
    }

    public static void setApplicationId(String id) {
        applicationId = id;
    }

    public static String getApplicationId() {
        return applicationId;
    }

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
        initialized = true;
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    public static String getSdkVersion() {
        return sdkVersion;
    }
}
