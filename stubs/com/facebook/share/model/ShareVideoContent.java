// Stand-in for the Facebook SDK's video share content (com.facebook.share.model.ShareVideoContent).
package com.facebook.share.model;

/**
 * Holds only the video here; the SDK's version also takes a title, a description and a preview
 * photo.
 */
public final class ShareVideoContent extends ShareContent<ShareVideoContent, ShareVideoContent.Builder> {
    private final ShareVideo video;

    private ShareVideoContent(Builder builder) {
        super(builder);
        this.video = builder.video;
    }

    public ShareVideo getVideo() {
        return video;
    }

    @Override
    public String toString() {
        return "ShareVideoContent{" + (video == null ? null : video.getLocalUrl()) + ", people=" + getPeopleIds() + "}";
    }

    public static final class Builder extends ShareContent.Builder<ShareVideoContent, Builder> {
        private ShareVideo video;

        public Builder setVideo(ShareVideo video) {
            this.video = video;
            return this;
        }

        @Override
        public ShareVideoContent build() {
            return new ShareVideoContent(this);
        }
    }
}
