package com.elvano.sdk.gtarcade.module;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.elvano.sdk.gtarcade.SdkActivity;
import com.elvano.sdk.gtarcade.common.util.LayoutUtils;

/**
 * One SDK screen, built by SdkActivity with (SdkActivity, Intent).
 */
public abstract class BaseModel {
    protected SdkActivity mSdkActivity;

    /**
     * The model that Back opens; null closes the screen only.
     */
    protected String getBackModel() {
        return null;
    }

    public final String backModel() {
        return getBackModel();
    }

    public void onDestroy() {
    }

    /** Shows the layout as the 330 x 310 dp box in the middle of the screen. */
    protected void showContent(View layout) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutUtils.dpToPx(mSdkActivity, 330),
                LayoutUtils.dpToPx(mSdkActivity, 310), Gravity.CENTER);
        mSdkActivity.setContentView(layout, params);
    }
}
