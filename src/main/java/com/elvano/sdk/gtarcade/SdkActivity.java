/*
 * Hosts one SDK screen per activity. onCreate builds the model class named in the intent through
 * its (SdkActivity, Intent) constructor, and Back and destroy are then passed to that model. A
 * missing or unbuildable model, including a null name, is logged and the activity finishes. Back
 * asks the model for a follow-up model, opens it if one is named, and finishes this activity
 * instead of running the default Back.
 */
package com.elvano.sdk.gtarcade;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.elvano.sdk.gtarcade.module.BaseModel;
import com.elvano.sdk.gtarcade.module.UiManager;
import com.elvano.sdk.gtarcade.module.base.GtaLog;

/**
 * Hosts one SDK screen: builds the model named in its intent, which sets the content itself, and
 * passes Back and destroy to it.
 */
public class SdkActivity extends Activity {
    public static final String EXTRA_MODEL = "model";
    private BaseModel mModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String name = getIntent().getStringExtra(EXTRA_MODEL);
        try {
            mModel = (BaseModel) Class.forName(name).getConstructor(SdkActivity.class, Intent.class)
                    .newInstance(this, getIntent());
        } catch (Exception e) {
            GtaLog.i("no screen for " + name + ": " + e);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // backModel runs the model's getBackModel, which may set exit flags or report failure,
        // before finish leads to onDestroy.
        String next = mModel == null ? null : mModel.backModel();
        if (!TextUtils.isEmpty(next)) {
            UiManager.getInstance().startModel(this, next, null);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        if (mModel != null) {
            mModel.onDestroy();
        }
        super.onDestroy();
    }
}
