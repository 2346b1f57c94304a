package com.elvano.sdk.gtarcade.common.util;

import android.content.Context;

public class Tools {

    /** The application's label. */
    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /** A string resource looked up by its name; the name itself when there is none. */
    public static String getString(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? name : context.getString(id);
    }
}
