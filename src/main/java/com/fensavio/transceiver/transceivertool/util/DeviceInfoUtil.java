/*
 * Gives two heuristic device checks from fixed local data: isRooted looks for an su binary in a
 * fixed list of system directories, and isRunningOnEmulator matches Build properties against known
 * emulator strings. Neither method keeps any state.
 */
package com.fensavio.transceiver.transceivertool.util;

import android.os.Build;

import java.io.File;
import java.util.ArrayList;

/**
 * 跟设备相关的一些工具类
 */
public class DeviceInfoUtil {


    ////////////////////////////////////////////////////////////
    //只是供参考,使用的话建议进一步寻找root目录文件来判断 覆盖面更广
    ///////////////////////////////////////////////////////////
    public static boolean isRooted() {
        boolean isRooted = false;

        // Each path ends with a slash, so appending "su" gives e.g. /system/xbin/su; the loop
        // stops at the first regular file found, and isFile already implies exists.
        for (String searchPath : suSearchPaths) {
            File su = new File(searchPath + "su");
            if (su.isFile() && su.exists()) {
                isRooted = true;
                break;
            }
        }

        return isRooted;
    }

    /**
     * Declared after isRooted but, being static, it is filled when the class loads, before any
     * call.
     */
    private static final String[] suSearchPaths = {
            "/system/bin/", "/system/xbin/",
            "/system/sbin/", "/sbin/", "/vendor/bin/"};


    ///////////////////////////////////////////////////////////////////////////
    // about emulator
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Return whether app runs in emulator.
     *
     * @return {@code true}: yes<br>{@code false}: no
     */
    public static boolean isRunningOnEmulator() {
        // First pass uses case-sensitive substring tests, so a HARDWARE of goldfish_arm matches
        // here.
        if (
                        Build.BRAND.contains("generic")
                        || Build.DEVICE.contains("generic")
                        || Build.PRODUCT.contains("sdk")
                        || Build.HARDWARE.contains("goldfish")
                        || Build.MANUFACTURER.contains("Genymotion")
                        || Build.PRODUCT.contains("vbox86p")
                        || Build.DEVICE.contains("vbox86p")
                        || Build.HARDWARE.contains("vbox86")) {
            return true;
        } else {
            // Second pass uses List.contains, which is an exact equals test, so the lowercased
            // HARDWARE must equal a key: "Nox" matches, "nox_x86" does not.
            ArrayList<String> emuKeys = new ArrayList<>(20);
            emuKeys.add("ttvm");
            emuKeys.add("nox");
            emuKeys.add("cancro");
            emuKeys.add("intel");

            emuKeys.add("vbox");
            emuKeys.add("vbox86");
            emuKeys.add("vbox86p");

            emuKeys.add("android_x86");

            emuKeys.add("sdk");
            emuKeys.add("emulator");
            emuKeys.add("netease");

            emuKeys.add("android");
            emuKeys.add("goldfish");
            emuKeys.add("generic");

            emuKeys.add("genymotion");


            String hardware = Build.HARDWARE;
            if (hardware != null && emuKeys.contains(hardware.toLowerCase())) return true;
            String model = Build.MODEL;
            // MODEL, MANUFACTURER and BOARD are still tested by case-sensitive substring, so
            // "Emulator" in the model does not match.
            if (model != null && (model.contains("sdk") || model.contains("emulator"))) return true;
            String manufacturer = Build.MANUFACTURER;
            if (manufacturer != null && (manufacturer.contains("emulator") || manufacturer.contains("netease"))) return true;
            String board = Build.BOARD;
            //noinspection RedundantIfStatement
            if (board != null && (board.contains("android") ||board.contains("goldfish"))) return true;
            return false;
        }
    }

}
