package com.tencent.gcloud.msdk.api.login.ui;

import android.util.Patterns;

/**
 * 描述：登录界面工具
 */
public class MSDKLoginUIUtils {

    /**
     * Returns false for null; otherwise the whole string, not just a part, must match.
     */
    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
