// Stand-in for the Facebook SDK's shared photo (com.facebook.share.model.SharePhoto).
package com.facebook.share.model;

import android.graphics.Bitmap;

/**
 * Holds only a bitmap here; the SDK's SharePhoto also takes an image URL and a caption.
 */
public final class SharePhoto {
    private final Bitmap bitmap;
    private final boolean userGenerated;

    private SharePhoto(Builder builder) {
        this.bitmap = builder.bitmap;
        this.userGenerated = builder.userGenerated;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public boolean getUserGenerated() {
        return userGenerated;
    }

    public static final class Builder {
        private Bitmap bitmap;
        private boolean userGenerated;

        public Builder setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        public Builder setUserGenerated(boolean userGenerated) {
            this.userGenerated = userGenerated;
            return this;
        }

        public SharePhoto build() {
            return new SharePhoto(this);
        }
    }
}
