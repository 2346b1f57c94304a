// Stand-in for Play Core's ReviewManagerFactory.
package com.google.android.play.core.review;

import android.content.Context;

public class ReviewManagerFactory {
    public static ReviewManager create(Context context) {
        return new ReviewManager(context.getPackageName());
    }
}
