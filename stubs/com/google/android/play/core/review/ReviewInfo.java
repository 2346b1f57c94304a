// Stand-in for Play Core's ReviewInfo: the token of one review flow.
package com.google.android.play.core.review;

public class ReviewInfo {
    final String packageName;

    ReviewInfo(String packageName) {
        this.packageName = packageName;
    }
}
