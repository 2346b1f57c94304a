package com.elvano.sdk.gtarcade.module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.elvano.sdk.gtarcade.SdkActivity;
import com.elvano.sdk.gtarcade.module.web.WebModel;

/**
 * Opens the SDK's screens.
 */
public class UiManager {
    private static final UiManager sInstance = new UiManager();

    public static UiManager getInstance() {
        return sInstance;
    }

    /** Opens SdkActivity with the model of that class name and the extras. */
    public void startModel(Context context, String modelName, Bundle extras) {
        Intent intent = new Intent(context, SdkActivity.class);
        intent.putExtra(SdkActivity.EXTRA_MODEL, modelName);
        if (extras != null) {
            intent.putExtras(extras);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Opens the page in the SDK's web screen: with a title bar (Back, Close) when showTitle, over
     * the whole screen when fullScreen; in the device's browser instead when external.
     */
    public void loadWeb(Context context, String url, boolean showTitle, boolean fullScreen, boolean external) {
        if (external) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return;
        }
        Bundle extras = new Bundle();
        extras.putString(WebModel.EXTRA_URL, url);
        extras.putBoolean(WebModel.EXTRA_SHOW_TITLE, showTitle);
        extras.putBoolean(WebModel.EXTRA_FULL_SCREEN, fullScreen);
        startModel(context, WebModel.class.getName(), extras);
    }
}
