/*
 * Reads toolbar options from the extraJson of a WebView request. Each getter parses the text again
 * through parse, which turns empty or unparseable text into an empty object, so every option then
 * takes its default. The x5, upload and fullscreen options default to false; the bar flags and
 * back press default to true.
 */
package com.tencent.gcloud.msdk.view;

import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.MSDKLog;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：从WebView请求的extraJson读取工具栏设置
 */
public class ToolBarWebViewSetting {

    /** 工具栏上的分享渠道，逗号分隔的字符串或数组，如 "Facebook,Browser" */
    public static final String KEY_SHARE_CHANNELS = "shareChannels";
    public static final String KEY_X5_ENABLE = "x5Enable";
    public static final String KEY_X5_UPLOAD_ENABLE = "x5UploadEnable";
    public static final String KEY_PORTRAIT_BAR_ENABLE = "portraitBarEnable";
    public static final String KEY_LANDSCAPE_BAR_ENABLE = "landscapeBarEnable";
    public static final String KEY_TOOLBAR_ENABLE = "toolBarEnable";
    public static final String KEY_BACKPRESS_ENABLE = "canBackPressed";
    public static final String KEY_FULLSCREEN_ENABLE = "isFullScreen";

    private static JSONObject parse(String extraJson) {
        if (IT.isEmpty(extraJson)) {
            return new JSONObject();
        }
        try {
            return new JSONObject(extraJson);
        } catch (Exception e) {
            MSDKLog.e("parse webview extraJson error : " + e.getMessage());
            return new JSONObject();
        }
    }

    public static String[] getShareChannels(String extraJson) {
        JSONObject json = parse(extraJson);
        // An array is read item by item; optString turns items that are not strings into text.
        JSONArray array = json.optJSONArray(KEY_SHARE_CHANNELS);
        if (array != null) {
            String[] channels = new String[array.length()];
            for (int i = 0; i < array.length(); i++) {
                channels[i] = array.optString(i);
            }
            return channels;
        }
        // Otherwise a comma-separated string is split, and spaces around commas are dropped. E.g.
        // " Facebook , Browser " trims to "Facebook , Browser" and splits into Facebook and
        // Browser.
        String channels = json.optString(KEY_SHARE_CHANNELS, "").trim();
        // Empty text gives no channels rather than one empty channel, which splitting "" would
        // produce.
        return channels.isEmpty() ? new String[0] : channels.split("\\s*,\\s*");
    }

    public static boolean isX5Enable(String extraJson) {
        return parse(extraJson).optBoolean(KEY_X5_ENABLE, false);
    }

    public static boolean isX5UploadEnable(String extraJson) {
        return parse(extraJson).optBoolean(KEY_X5_UPLOAD_ENABLE, false);
    }

    public static boolean isPortraitBarEnable(String extraJson) {
        return parse(extraJson).optBoolean(KEY_PORTRAIT_BAR_ENABLE, true);
    }

    public static boolean isLandscapeBarEnable(String extraJson) {
        return parse(extraJson).optBoolean(KEY_LANDSCAPE_BAR_ENABLE, true);
    }

    public static boolean isToolBarEnable(String extraJson) {
        return parse(extraJson).optBoolean(KEY_TOOLBAR_ENABLE, true);
    }

    public static boolean isBackpressEnable(String extraJson) {
        return parse(extraJson).optBoolean(KEY_BACKPRESS_ENABLE, true);
    }

    public static boolean isFullscreenEnable(String extraJson) {
        return parse(extraJson).optBoolean(KEY_FULLSCREEN_ENABLE, false);
    }
}
