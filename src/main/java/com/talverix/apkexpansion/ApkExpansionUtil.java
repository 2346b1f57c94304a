/*
 * Builds the expected expansion-file paths from the current activity's package name and version
 * code. It then opens those zip files to check for, or read, the entry "assets/<name>". Each
 * lookup reopens the zip, so nothing is cached between calls. Errors never propagate: a missing
 * activity or failed package lookup gives an empty path, a zip that cannot be opened counts as
 * having no entry, and a failed read returns the shared empty array.
 */
package com.talverix.apkexpansion;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Reads the game's assets from the APK expansion files (main and patch OBB zips), kept where the
 * device keeps them: <external storage>/Android/obb/<package>/<main|patch>.<versionCode>.<package>.obb.
 * An asset is the zip entry "assets/<name>". A miss returns sEmptyBytesArray, always that instance.
 */
public class ApkExpansionUtil {
    private static final String TAG = "ApkExpansionUtil";

    /**
     * A shared zero-length array that callers can compare by identity to spot a miss; reading an
     * entry that is really empty returns a new empty array, not this one.
     */
    public static final byte[] sEmptyBytesArray = new byte[0];

    private static String getObbPath(String kind) {
        // When there is no current activity, "" is returned, which every check below treats as a
        // miss.
        Context context = UnityPlayer.currentActivity;
        if (context == null) {
            return "";
        }
        try {
            String packageName = context.getPackageName();
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            File dir = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + packageName);
            // For package com.a.b, versionCode 12 and kind "main", the path is <external
            // storage>/Android/obb/com.a.b/main.12.com.a.b.obb.
            return new File(dir, kind + "." + info.versionCode + "." + packageName + ".obb").getAbsolutePath();
        } catch (Exception e) {
            Log.e(TAG, "getObbPath " + kind + " failed: " + e);
            return "";
        }
    }

    public static String GetMainObbPath() {
        return getObbPath("main");
    }

    public static String GetPatchObbPath() {
        return getObbPath("patch");
    }

    /**
     * An empty path is not a file, so with no activity this returns false.
     */
    public static boolean IsUseObb() {
        return new File(GetMainObbPath()).isFile();
    }

    public static boolean IsUsePatchObb() {
        return new File(GetPatchObbPath()).isFile();
    }

    public static boolean IsFileExistInMainObbAssets(String fileName) {
        return isFileExist(GetMainObbPath(), fileName);
    }

    public static boolean IsFileExistInPatchObbAssets(String fileName) {
        return isFileExist(GetPatchObbPath(), fileName);
    }

    public static byte[] ReadFileInMainObbAssets(String fileName) {
        return readFile(GetMainObbPath(), fileName);
    }

    public static byte[] ReadFileInPatchObbAssets(String fileName) {
        return readFile(GetPatchObbPath(), fileName);
    }

    private static boolean isFileExist(String obbPath, String fileName) {
        // Opening "" or a missing or corrupt file throws IOException, which counts as false.
        try (ZipFile zip = new ZipFile(obbPath)) {
            return zip.getEntry("assets/" + fileName) != null;
        } catch (IOException e) {
            return false;
        }
    }

    private static byte[] readFile(String obbPath, String fileName) {
        try (ZipFile zip = new ZipFile(obbPath)) {
            ZipEntry entry = zip.getEntry("assets/" + fileName);
            if (entry == null) {
                // A missing entry returns without logging; only I/O failures are logged.
                return sEmptyBytesArray;
            }
            try (InputStream in = zip.getInputStream(entry)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                return out.toByteArray();
            }
        } catch (IOException e) {
            Log.e(TAG, "read " + fileName + " from " + obbPath + " failed: " + e);
            return sEmptyBytesArray;
        }
    }
}
