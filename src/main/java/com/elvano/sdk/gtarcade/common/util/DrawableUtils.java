package com.elvano.sdk.gtarcade.common.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class DrawableUtils {

    /** A drawable resource looked up by its name; null when there is none. */
    public static Drawable getDrawable(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        return id == 0 ? null : context.getDrawable(id);
    }
}
