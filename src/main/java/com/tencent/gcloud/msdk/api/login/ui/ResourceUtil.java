/*
 * Reads a string resource in a chosen language without changing the locale of the given context.
 */
package com.tencent.gcloud.msdk.api.login.ui;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * 描述：按指定语言读取字符串资源
 */
public class ResourceUtil {

    public static String getLocaleStringResource(Context context, Locale locale, int resId) {
        if (locale == null) {
            return context.getString(resId);
        }
        // Copied so the context's own configuration is left unchanged; a new configuration context
        // is created on each call.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration).getResources().getString(resId);
    }
}
