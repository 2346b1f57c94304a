// Stand-in for the native MSDK core's crash part behind com.tencent.gcloud.msdk.api.crash.MSDKCrash:
// when a crash is reported it asks the game's crash observer for the extra message and the
// attachment; without an observer there are none.
package com.tencent.gcloud.msdk.api.crash;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = MSDKCrash.class, isInAndroidSdk = false)
public class ShadowMSDKCrash {

    /** The game's crash observer. */
    public interface CrashObserver {
        String onCrashExtraMessageNotify();

        byte[] onCrashExtraDataNotify();
    }

    private static volatile CrashObserver crashObserver;

    public static void setCrashObserver(CrashObserver observer) {
        crashObserver = observer;
    }

    @Implementation
    protected static String attachmentMessageForException() {
        CrashObserver observer = crashObserver;
        String message = observer == null ? null : observer.onCrashExtraMessageNotify();
        return message == null ? "" : message;
    }

    @Implementation
    protected static byte[] attachmentForException() {
        CrashObserver observer = crashObserver;
        return observer == null ? null : observer.onCrashExtraDataNotify();
    }
}
