// Stand-in for the Facebook SDK's game request dialog (com.facebook.share.widget.GameRequestDialog):
// sends a request to the given recipients, or to the friends the player picks, through the Facebook
// screen.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.FacebookActivity;
import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.List;

public class GameRequestDialog extends FacebookDialogBase<GameRequestContent, GameRequestDialog.Result> {
    public static final int REQUEST_CODE = 0xface + 7;

    public GameRequestDialog(Activity activity) {
        super(activity, REQUEST_CODE, "game_request");
    }

    @Override
    public boolean canShow(GameRequestContent content) {
        return content != null && content.getMessage() != null;
    }

    @Override
    protected void putContent(Intent intent, GameRequestContent content) {
        intent.putExtra(FacebookActivity.EXTRA_CONTENT, content.getTitle() + ": " + content.getMessage()
                + " (" + content.getFilters() + ")");
        if (content.getRecipients() != null) {
            intent.putStringArrayListExtra(FacebookActivity.EXTRA_PEOPLE, new ArrayList<String>(content.getRecipients()));
        }
    }

    @Override
    protected Result result(Intent data) {
        return new Result(data.getStringExtra(FacebookActivity.EXTRA_REQUEST_ID),
                data.getStringArrayListExtra(FacebookActivity.EXTRA_PEOPLE));
    }

    public static final class Result {
        private final String requestId;
        private final List<String> to;

        Result(String requestId, List<String> to) {
            this.requestId = requestId;
            this.to = to == null ? new ArrayList<String>() : to;
        }

        public String getRequestId() {
            return requestId;
        }

        public List<String> getRequestRecipients() {
            return to;
        }
    }
}
