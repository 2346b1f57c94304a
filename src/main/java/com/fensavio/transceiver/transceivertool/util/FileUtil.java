package com.fensavio.transceiver.transceivertool.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileUtil {
    private static final String TAG = "ENQSDK";

    /**
     * The app's external files folder without a trailing '/', or "" when there is none.
     */
    public static String getExFileDir(Context context) {
        if (context == null) {
            return "";
        }
        File dir = context.getExternalFilesDir(null);
        return dir == null ? "" : dir.getAbsolutePath();
    }

    /**
     * True when a file or folder exists at the path.
     */
    public static boolean checkFileExists(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * True when the path lies inside the app's own data folder or its folder on external storage.
     */
    public static boolean isAppPath(Context context, String path) {
        try {
            String file = new File(path).getCanonicalPath();
            File external = context.getExternalFilesDir(null);
            return file.startsWith(new File(context.getApplicationInfo().dataDir).getCanonicalPath() + File.separator)
                    || (external != null && file.startsWith(external.getParentFile().getCanonicalPath() + File.separator));
        } catch (IOException e) {
            return false;
        }
    }

    public static String getStringFromFile(String path) throws IOException {
        return new String(file2ByteArray(path), StandardCharsets.UTF_8);
    }

    public static byte[] file2ByteArray(String path) throws IOException {
        return Files.readAllBytes(new File(path).toPath());
    }

    /**
     * True when the file is gone afterwards, also when it was never there.
     */
    public static boolean deleteFile(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        return !file.exists() || file.delete();
    }

    /**
     * True when the folder exists afterwards, also when it already existed.
     */
    public static boolean createDirs(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean createFile(String path) {
        try {
            File file = new File(path);
            return file.exists() || file.createNewFile();
        } catch (IOException e) {
            LogUtil.e(TAG, e.toString());
            return false;
        }
    }

    public static long getFileSize(String path) {
        return new File(path).length();
    }

    /**
     * Zips the files of srcDir (without sub-folders) into zipFile.
     */
    public static boolean compress(String srcDir, String zipFile) {
        File[] files = new File(srcDir).listFiles();
        if (files == null) {
            LogUtil.e(TAG, "compress: no folder " + srcDir);
            return false;
        }
        return compress(files, zipFile);
    }

    /**
     * Zips the given files (folders among them are left out) into zipFile.
     */
    public static boolean compress(File[] files, String zipFile) {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipFile))) {
            byte[] buf = new byte[8192];
            for (File file : files) {
                if (!file.isFile()) {
                    continue;
                }
                zip.putNextEntry(new ZipEntry(file.getName()));
                try (FileInputStream in = new FileInputStream(file)) {
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        zip.write(buf, 0, n);
                    }
                }
                zip.closeEntry();
            }
            return true;
        } catch (Exception e) {
            LogUtil.e(TAG, "compress failed:" + e.toString());
            return false;
        }
    }
}
