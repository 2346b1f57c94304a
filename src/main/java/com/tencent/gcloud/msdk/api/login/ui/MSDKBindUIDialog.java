/*
 * Dialog subclass for the bind UI that adds a visibility check; its constructors and saved-state
 * hooks pass straight through to Dialog.
 */
package com.tencent.gcloud.msdk.api.login.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

public class MSDKBindUIDialog extends Dialog {
    public MSDKBindUIDialog(Context context) {
        super(context);
    }

    public MSDKBindUIDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected MSDKBindUIDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    public Bundle onSaveInstanceState() {
        return super.onSaveInstanceState();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * True only when the dialog has a window and that window's decor view is VISIBLE; a null
     * window, or a decor view that is INVISIBLE or GONE, gives false.
     */
    public boolean isVisible() {
        return getWindow() != null && getWindow().getDecorView().getVisibility() == View.VISIBLE;
    }
}
