// Stand-in for the Facebook SDK's Messenger dialog (com.facebook.share.widget.MessageDialog): sends
// a link through the Facebook screen as Messenger does.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;

public class MessageDialog extends ShareDialog {
    public static final int REQUEST_CODE = 0xface + 2;

    public MessageDialog(Activity activity) {
        super(activity, REQUEST_CODE, "message");
    }

    @Override
    public boolean canShow(ShareContent content) {
        return content instanceof ShareLinkContent && super.canShow(content);
    }
}
