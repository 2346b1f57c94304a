// Stand-in for the Facebook SDK's share dialog (com.facebook.share.widget.ShareDialog): shares a
// link, photos or a video to the feed through the Facebook screen.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.FacebookActivity;
import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideoContent;

import java.util.ArrayList;

public class ShareDialog extends FacebookDialogBase<ShareContent, Sharer.Result> {
    public static final int REQUEST_CODE = 0xface + 1;

    public ShareDialog(Activity activity) {
        this(activity, REQUEST_CODE, "share");
    }

    ShareDialog(Activity activity, int requestCode, String dialog) {
        super(activity, requestCode, dialog);
    }

    /** A link with its URL, at least one photo with a bitmap, or a video with its file. */
    @Override
    public boolean canShow(ShareContent content) {
        if (content instanceof ShareLinkContent) {
            return ((ShareLinkContent) content).getContentUrl() != null;
        }
        if (content instanceof SharePhotoContent) {
            if (((SharePhotoContent) content).getPhotos().isEmpty()) {
                return false;
            }
            for (SharePhoto photo : ((SharePhotoContent) content).getPhotos()) {
                if (photo.getBitmap() == null) {
                    return false;
                }
            }
            return true;
        }
        return content instanceof ShareVideoContent && ((ShareVideoContent) content).getVideo() != null
                && ((ShareVideoContent) content).getVideo().getLocalUrl() != null;
    }

    @Override
    protected void putContent(Intent intent, ShareContent content) {
        intent.putExtra(FacebookActivity.EXTRA_CONTENT, content.toString());
        if (content.getPeopleIds() != null) {
            intent.putStringArrayListExtra(FacebookActivity.EXTRA_PEOPLE, new ArrayList<String>(content.getPeopleIds()));
        }
    }

    @Override
    protected Sharer.Result result(Intent data) {
        return new Sharer.Result(data.getStringExtra(FacebookActivity.EXTRA_POST_ID));
    }
}
