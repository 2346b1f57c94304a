/*
 * Checks whether a package is installed by asking the PackageManager for its info. A null context,
 * an empty name or NameNotFoundException all answer false.
 */
package com.tencent.gcloud.msdk.tools;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 描述：设备与应用信息
 */
public class MSDKDeviceInfo {

    public static boolean isAppInstalled(Context context, String packageName) {
        if (context == null || IT.isEmpty(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            MSDKLog.d(packageName + " is not installed");
            return false;
        }
    }
}
