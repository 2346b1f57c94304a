// Stand-in for the Play Store's in-app review flow (Play Core ReviewManager): a request gives a
// ReviewInfo for this app, and a launch finishes without showing anything, as the Play Store does
// when it decides not to show the review card. A launch with no activity fails.
package com.google.android.play.core.review;

import android.app.Activity;

import com.google.android.play.core.tasks.Task;

public class ReviewManager {
    private final String packageName;

    ReviewManager(String packageName) {
        this.packageName = packageName;
    }

    public Task<ReviewInfo> requestReviewFlow() {
        return Task.succeeded(new ReviewInfo(packageName));
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        if (activity == null || reviewInfo == null || !packageName.equals(reviewInfo.packageName)) {
            return Task.failed(new IllegalArgumentException("no activity or review info for " + packageName));
        }
        return Task.succeeded(null);
    }
}
