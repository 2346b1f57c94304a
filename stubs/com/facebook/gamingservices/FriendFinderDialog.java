// Stand-in for the Facebook SDK's gaming friend finder (com.facebook.gamingservices.FriendFinderDialog):
// opens the friend finder on the Facebook screen; it needs a signed-in player.
package com.facebook.gamingservices;

import android.app.Activity;
import android.content.Intent;

import com.facebook.internal.FacebookDialogBase;

public class FriendFinderDialog extends FacebookDialogBase<Void, FriendFinderDialog.Result> {
    public static final int REQUEST_CODE = 0xface + 18;

    public FriendFinderDialog(Activity activity) {
        super(activity, REQUEST_CODE, "friend_finder");
    }

    public void show() {
        show(null);
    }

    @Override
    protected Result result(Intent data) {
        return new Result();
    }

    public static final class Result {
    }
}
