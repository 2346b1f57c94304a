// Stand-in for the Facebook SDK's link share content (com.facebook.share.model.ShareLinkContent).
package com.facebook.share.model;

import android.net.Uri;

public final class ShareLinkContent extends ShareContent<ShareLinkContent, ShareLinkContent.Builder> {
    private final Uri contentUrl;

    private ShareLinkContent(Builder builder) {
        super(builder);
        this.contentUrl = builder.contentUrl;
    }

    public Uri getContentUrl() {
        return contentUrl;
    }

    @Override
    public String toString() {
        return "ShareLinkContent{" + contentUrl + ", people=" + getPeopleIds() + "}";
    }

    public static final class Builder extends ShareContent.Builder<ShareLinkContent, Builder> {
        private Uri contentUrl;

        public Builder setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        @Override
        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}
