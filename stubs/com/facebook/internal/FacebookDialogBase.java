// Stand-in for the Facebook SDK's dialog base (com.facebook.internal.FacebookDialogBase): show opens
// the Facebook screen (FacebookActivity) for a result; that result, passed back through a
// CallbackManager, reaches the registered callback as a success, a cancel or an error.
package com.facebook.internal;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

public abstract class FacebookDialogBase<CONTENT, RESULT> {
    private final Activity activity;
    private final int requestCode;
    private final String dialog;

    protected FacebookDialogBase(Activity activity, int requestCode, String dialog) {
        this.activity = activity;
        this.requestCode = requestCode;
        this.dialog = dialog;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public boolean canShow(CONTENT content) {
        // Any content passes here, unlike the SDK, where canShow is false when no mode handler can
        // show the content.
        return true;
    }

    public void show(CONTENT content) {
        if (!canShow(content)) {
            throw new FacebookException("Unable to show the provided content via the " + dialog + " dialog");
        }
        Intent intent = new Intent(activity, FacebookActivity.class).putExtra(FacebookActivity.EXTRA_DIALOG, dialog);
        putContent(intent, content);
        // Only FacebookActivity is started, whereas the SDK picks among its native, web and other
        // handlers.
        activity.startActivityForResult(intent, requestCode);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<RESULT> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(requestCode, new CallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                if (resultCode != Activity.RESULT_OK || data == null) {
                    callback.onCancel();
                } else if (data.hasExtra(FacebookActivity.EXTRA_ERROR)) {
                    callback.onError(new FacebookException(data.getStringExtra(FacebookActivity.EXTRA_ERROR)));
                } else {
                    callback.onSuccess(result(data));
                }
                return true;
            }
        });
    }

    /** What the screen is asked to show. */
    protected void putContent(Intent intent, CONTENT content) {
    }

    protected abstract RESULT result(Intent data);
}
