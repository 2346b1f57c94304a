/*
 * Shows the data-collection consent screen and routes its choices through LoginManager: Agree
 * opens the user agreement and Disagree the refusal hint, and both then finish this screen. The
 * shared static EU_DATA_COLLECTION_EXIT flag is reset to 0 on creation and set to 1 on each
 * deliberate exit. onDestroy therefore calls loginFailed only when the screen goes away some other
 * way, such as the title bar's Close, while EXIT_TYPE is 0 and is_game_called is false.
 */
package com.elvano.sdk.gtarcade.module.login;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.elvano.sdk.gtarcade.SdkActivity;
import com.elvano.sdk.gtarcade.common.util.PreferenceTools;
import com.elvano.sdk.gtarcade.constant.Constants;
import com.elvano.sdk.gtarcade.module.BaseModel;
import com.elvano.sdk.gtarcade.module.login.view.EuDataCollectionLayout;

/**
 * 欧盟数据收集同意页面: Agree goes on to the user agreement, Disagree to the refusal screen.
 */
public class EuDataCollectionModel extends BaseModel {
    private final boolean isGameCalled;
    private final String mBackModel;

    public EuDataCollectionModel(SdkActivity activity, Intent data) {
        mSdkActivity = activity;
        Constants.EU_DATA_COLLECTION_EXIT = 0;
        EuDataCollectionLayout layout = new EuDataCollectionLayout(activity);
        showContent(layout);
        isGameCalled = PreferenceTools.getBoolean(activity, Constants.EU_PREF, "is_game_called");
        mBackModel = data.getStringExtra(Constants.EXTRA_BACK_MODEL);
        layout.setOnLeftButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginManager.getInstance().euUserAgreement(mSdkActivity);
                Constants.EU_DATA_COLLECTION_EXIT = 1;
                mSdkActivity.finish();
            }
        });
        layout.setOnRightButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginManager.getInstance().refuseHint(mSdkActivity, EuDataCollectionModel.class.getName());
                Constants.EU_DATA_COLLECTION_EXIT = 1;
                mSdkActivity.finish();
            }
        });
    }

    @Override
    protected String getBackModel() {
        // Set first, so the onDestroy that follows finish does not call loginFailed a second time.
        Constants.EU_DATA_COLLECTION_EXIT = 1;
        if (TextUtils.isEmpty(mBackModel)) {
            // With no back model in the intent, Back reports failure unless is_game_called is set
            // and returns null, so SdkActivity only finishes; otherwise SdkActivity opens the
            // named model.
            if (!isGameCalled) {
                LoginManager.getInstance().loginFailed();
            }
            return super.getBackModel();
        }
        return mBackModel;
    }

    @Override
    public void onDestroy() {
        if (Constants.EU_DATA_COLLECTION_EXIT == 0 && Constants.EXIT_TYPE == 0 && !isGameCalled) {
            LoginManager.getInstance().loginFailed();
        }
        super.onDestroy();
    }
}
