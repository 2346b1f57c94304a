/*
 * Reads one application meta-data value from the manifest and returns it as text. It falls back to
 * def when the key is absent or the lookup throws.
 */
package com.tencent.gcloud.msdk.tools;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 描述：读取AndroidManifest中application的meta-data
 */
public class MetaDataUtils {

    public static String readFromAppLN(Context context, String key, String def) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            if (meta != null && meta.get(key) != null) {
                // String.valueOf also turns integer or boolean meta-data into text, e.g. an int 5
                // becomes "5".
                return String.valueOf(meta.get(key));
            }
        } catch (Exception e) {
            MSDKLog.e("read meta-data " + key + " : " + e.getMessage());
        }
        return def;
    }
}
