package com.tencent.gcloud.msdk.tools;

import android.app.Activity;

import com.tencent.gcloud.msdk.api.MSDKPlatform;

import java.io.File;

/**
 * 描述：文件工具
 */
public class FileUtils {

    private static final String MSDK_DIR = "msdk";

    public static boolean isFileExist(String path) {
        return !IT.isEmpty(path) && new File(path).isFile();
    }

    /**
     * The MSDK folder of the game: under the app's files folder when internal, else under its
     * storage folder (IT.getStoragePath). "" while no game activity is known.
     */
    public String filePathForMSDK(boolean internal) {
        Activity activity = MSDKPlatform.getActivity();
        if (activity == null) {
            MSDKLog.e("filePathForMSDK : no activity");
            return "";
        }
        File dir = internal ? new File(activity.getFilesDir(), MSDK_DIR) : IT.getStoragePath(activity, MSDK_DIR);
        if (dir == null) {
            dir = new File(activity.getFilesDir(), MSDK_DIR);
        }
        if (!dir.exists() && !dir.mkdirs()) {
            MSDKLog.e("make dir " + dir + " failed");
        }
        return dir.getAbsolutePath();
    }

    /** Deletes the folder and all it holds; true when nothing of it is left. */
    public boolean deleteDir(File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    deleteDir(child);
                } else if (!child.delete()) {
                    MSDKLog.e("delete " + child + " failed");
                }
            }
        }
        return dir.delete() || !dir.exists();
    }
}
