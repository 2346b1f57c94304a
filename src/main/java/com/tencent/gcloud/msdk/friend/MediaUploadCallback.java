/*
 * Turns a Facebook Graph request's upload progress into a 0–100 value on an optional ProgressBar,
 * and does nothing when the request completes.
 */
package com.tencent.gcloud.msdk.friend;

import android.widget.ProgressBar;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

class MediaUploadCallback implements GraphRequest.Callback, GraphRequest.OnProgressCallback {
    private ProgressBar progressBar;

    public MediaUploadCallback() {
        this.progressBar = null;
    }

    public MediaUploadCallback(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    @Override
    public void onCompleted(GraphResponse response) {
    }

    @Override
    public void onProgress(long current, long max) {
        if (this.progressBar != null) {
            // Computes the ratio in double and scales it to a percentage, so 512 of 2048 bytes
            // gives 0.25 × 100 = 25; with no bar set, progress is ignored.
            this.progressBar.setProgress((int) Math.round((((double) current) / ((double) max)) * 100.0d));
        }
    }
}
