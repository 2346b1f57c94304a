// Stand-in for the Facebook SDK's gaming video uploader (com.facebook.gamingservices.GamingVideoUploader):
// reads the video file and uploads it.
package com.facebook.gamingservices;

import android.content.Context;
import android.net.Uri;

import com.facebook.GraphRequest;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class GamingVideoUploader {
    private final Context context;

    public GamingVideoUploader(Context context) {
        this.context = context;
    }

    public void uploadToMediaLibrary(String caption, Uri videoUri, GraphRequest.OnProgressCallback callback)
            throws FileNotFoundException {
        InputStream in = "file".equals(videoUri.getScheme()) ? new FileInputStream(videoUri.getPath())
                : context.getContentResolver().openInputStream(videoUri);
        ByteArrayOutputStream video = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[8192];
            // The whole video is read into memory and kept locally, whereas the SDK uploads it to
            // Facebook in chunks.
            for (int n; (n = in.read(buffer)) > 0; ) {
                video.write(buffer, 0, n);
            }
            in.close();
        } catch (IOException e) {
            throw new FileNotFoundException(videoUri + " : " + e.getMessage());
        }
        MediaLibrary.upload(caption, "video", video.toByteArray(), callback);
    }
}
