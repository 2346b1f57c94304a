// Stand-in for the video player SDK's utilities (com.tencent.liteav.basic.util.TXCCommonUtil): the stand-in's version.
package com.tencent.liteav.basic.util;

public class TXCCommonUtil {
    public static String getSDKVersionStr() {
        return "1.0.0-standin";
    }
}
