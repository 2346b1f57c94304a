// Stand-in for the Facebook SDK's Graph API request callbacks (com.facebook.GraphRequest).
package com.facebook;

public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface OnProgressCallback extends Callback {
        void onProgress(long current, long max);
    }
}
