// Stand-in for the Facebook SDK's gaming image uploader (com.facebook.gamingservices.GamingImageUploader).
package com.facebook.gamingservices;

import android.content.Context;
import android.graphics.Bitmap;

import com.facebook.GraphRequest;

import java.io.ByteArrayOutputStream;

public class GamingImageUploader {
    public GamingImageUploader(Context context) {
    }

    public void uploadToMediaLibrary(String caption, Bitmap imageBitmap, boolean shouldLaunchMediaDialog,
                                     GraphRequest.OnProgressCallback callback) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        imageBitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        // No Graph request is made; the PNG goes to the in-memory MediaLibrary, unlike the SDK.
        MediaLibrary.upload(caption, "image", png.toByteArray(), callback);
    }
}
