/*
 * Shows a refusal notice in the EU consent flow, worded by the go_to_page extra: one text for a
 * refused data-collection step, with the app name filled into %1$s, and another for a refused user
 * agreement. Back reopens the refused step through LoginManager. Exit reports a login failure
 * unless the game started the flow. Both set Constants.EU_REFUSE_HINT_EXIT to 1 before finishing,
 * and onDestroy treats any close without it as abnormal. getBackModel sends the system back action
 * to goToPage, or, with no page, shows a data error toast and falls back to the base model.
 */
package com.elvano.sdk.gtarcade.module.login;

import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.elvano.sdk.gtarcade.SdkActivity;
import com.elvano.sdk.gtarcade.common.util.LayoutUtils;
import com.elvano.sdk.gtarcade.common.util.PreferenceTools;
import com.elvano.sdk.gtarcade.common.util.ToastUtils;
import com.elvano.sdk.gtarcade.common.util.Tools;
import com.elvano.sdk.gtarcade.constant.Constants;
import com.elvano.sdk.gtarcade.module.BaseModel;
import com.elvano.sdk.gtarcade.module.base.GtaLog;
import com.elvano.sdk.gtarcade.module.login.view.EuRefuseHintLayout;

/**
 * 欧盟拒绝提示页面
 */
public class EuRefuseHintModel extends BaseModel {
    private EuRefuseHintLayout mLayout;
    private String goToPage; // 跳转到的页面
    private boolean isGameCalled = false;  // 是否由游戏调用

    public EuRefuseHintModel(SdkActivity activity, Intent data) {
        mSdkActivity = activity;
        // Starts at 0; each deliberate exit path sets it to 1 so onDestroy can tell it apart from
        // an unexpected close.
        Constants.EU_REFUSE_HINT_EXIT = 0;
        mLayout = new EuRefuseHintLayout(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.width = LayoutUtils.dpToPx(mSdkActivity, 330);
        params.height = LayoutUtils.dpToPx(mSdkActivity, 310);
        params.gravity = Gravity.CENTER;
        mSdkActivity.setContentView(mLayout, params);

        // 获取是否游戏进入标识
        isGameCalled = PreferenceTools.getBoolean(mSdkActivity, "gta_eu_data", "is_game_called");
        // 获取跳转到的页面
        goToPage = data.getStringExtra("go_to_page");
        // Any other or empty page value sets no hint text here.
        if (!TextUtils.isEmpty(goToPage) && goToPage.equals(EuDataCollectionModel.class.getName())) {
            String refuseDataCollection = "Unfortunately we are unable to offer %1$s (Android) to you now. Our data is stored outside of the EEA and our support teams necessarily access that data from other jurisdictions in order to offer the services to you. Click \"Back\" to reconsider.";
            String hintText = String.format(refuseDataCollection, Tools.getAppName(mSdkActivity));
            mLayout.setHintContentText(hintText);
        } else if (!TextUtils.isEmpty(goToPage) && goToPage.equals(EuUserAgreementModel.class.getName())) {
            String refuseUserAgreement = "Unfortunately without your agreement on the terms set out in the Privacy Policy, we will not be able to continue providing services to you or continue processing your data. Click \"Back\" to reconsider.";
            mLayout.setHintContentText(refuseUserAgreement);
        }
        mLayout.setOnLeftButtonListener(backListener);
        mLayout.setOnRightButtonListener(exitListener);
    }

    @Override
    protected String getBackModel() {
        Constants.EU_REFUSE_HINT_EXIT = 1;
        String s;
        // With no target page the flow cannot continue: a data error toast is shown, a non-game
        // session reports a login failure, and the base model's back target is used.
        if (TextUtils.isEmpty(goToPage)) {
            ToastUtils.show(mSdkActivity, Tools.getString(mSdkActivity, "gta_data_exception"));
            if (!isGameCalled) {
                LoginManager.getInstance().loginFailed();
            }
            s = super.getBackModel();
        } else {
            s = goToPage;
        }
        return s;
    }

    @Override
    public void onDestroy() {
        // Reports a login failure only on a close without a deliberate exit, with EXIT_TYPE 0,
        // outside a game-called session.
        if (Constants.EU_REFUSE_HINT_EXIT == 0) {
            if (Constants.EXIT_TYPE == 0) {
                if (!isGameCalled) {
                    GtaLog.debugLog("异常关闭了自动登录界面");
                    LoginManager.getInstance().loginFailed();
                }
            }
        }
        super.onDestroy();
    }

    private View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reopens the refused step. An unknown page is handled as in getBackModel, with a
            // toast and a login failure.
            if (!TextUtils.isEmpty(goToPage) && goToPage.equals(EuDataCollectionModel.class.getName())) {
                LoginManager.getInstance().dataCollection(mSdkActivity, "");
            } else if (!TextUtils.isEmpty(goToPage) && goToPage.equals(EuUserAgreementModel.class.getName())) {
                LoginManager.getInstance().euUserAgreement(mSdkActivity);
            } else {
                ToastUtils.show(mSdkActivity, Tools.getString(mSdkActivity, "gta_data_exception"));
                if (!isGameCalled) {
                    LoginManager.getInstance().loginFailed();
                }
            }
            Constants.EU_REFUSE_HINT_EXIT = 1;
            mSdkActivity.finish();
        }
    };
    private View.OnClickListener exitListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Exit ends the login attempt; game-called sessions skip the failure callback.
            if (!isGameCalled) {
                LoginManager.getInstance().loginFailed();
            }
            Constants.EU_REFUSE_HINT_EXIT = 1;
            mSdkActivity.finish();
        }
    };
}
