/*
 * Shows the EU user agreement pages one at a time and records the player's consent. The
 * constructor takes the page URLs from the EU config, or two bundled asset pages when the config
 * is empty, builds the layout and wires its buttons. Each left-button press marks the current page
 * agreed and moves on. Once every page is agreed, the consent is saved, callWay continues either
 * the game's EU selection or the login UI, and the activity finishes. The shared
 * Constants.EU_USER_AGREEMENT_EXIT flag is reset to 0 on entry and set to 1 by the agree, refuse
 * and back paths, so onDestroy can spot an unexpected close.
 */
package com.elvano.sdk.gtarcade.module.login;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.elvano.sdk.gtarcade.SdkActivity;
import com.elvano.sdk.gtarcade.common.util.LayoutUtils;
import com.elvano.sdk.gtarcade.common.util.PreferenceTools;
import com.elvano.sdk.gtarcade.common.util.ToastUtils;
import com.elvano.sdk.gtarcade.common.util.Tools;
import com.elvano.sdk.gtarcade.config.SdkConfig;
import com.elvano.sdk.gtarcade.constant.Constants;
import com.elvano.sdk.gtarcade.module.BaseModel;
import com.elvano.sdk.gtarcade.module.base.AgreementInfo;
import com.elvano.sdk.gtarcade.module.base.GtaLog;
import com.elvano.sdk.gtarcade.module.base.response.InitConfig;
import com.elvano.sdk.gtarcade.module.login.view.EuUserAgreementLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户欧盟用户协议
 */
public class EuUserAgreementModel extends BaseModel {

    private EuUserAgreementLayout mLayout;

    /**
     * Index in mListInfo of the page being agreed; agree() only moves it forward and stops at the
     * last index.
     */
    private int checkedPosition = 0;

    /**
     * Agreement pages in display order; after the constructor it holds at least one entry, since
     * an empty config falls back to the two asset pages.
     */
    private List<AgreementInfo> mListInfo;

    /**
     * Read once from preferences. When true, a completed agreement goes to euSelectSuccess and
     * loginFailed is not called on back or unexpected close. When false, the flow continues to the
     * login UI.
     */
    private boolean isGameCalled;

    public EuUserAgreementModel(SdkActivity activity, Intent intent) {
        super();
        mSdkActivity = activity;

        // Cleared here so that onDestroy only sees 1 if this screen set it itself.
        Constants.EU_USER_AGREEMENT_EXIT = 0;

        mListInfo = new ArrayList<AgreementInfo>();

        List<InitConfig> list = SdkConfig.getInstance().getEuUrlConfig();

        // Each config entry's value becomes one page URL, in config order; a null or empty list
        // falls back to local pages so there is always something to show.
        if (list != null && list.size() > 0) {
            GtaLog.i("欧盟用户协议 = " + list.toString());

            for (int i = 0; i < list.size(); i++) {
                AgreementInfo info = new AgreementInfo();
                info.setUrl(list.get(i).getValue());
                mListInfo.add(info);
            }
        }else {
            AgreementInfo terms = new AgreementInfo();
            terms.setUrl("file:///android_asset/euUserterms.html");
            mListInfo.add(terms);

            AgreementInfo privacy = new AgreementInfo();
            privacy.setUrl("file:///android_asset/euPrivacy.html");
            mListInfo.add(privacy);
        }

        mLayout = new EuUserAgreementLayout(activity, mListInfo);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // These fixed sizes replace the MATCH_PARENT/WRAP_CONTENT passed above, giving a 330 x 310
        // dp box centered in the activity.
        params.width = LayoutUtils.dpToPx(mSdkActivity, 330);

        params.height = LayoutUtils.dpToPx(mSdkActivity, 310);

        params.gravity = Gravity.CENTER;

        mSdkActivity.setContentView(mLayout, params);

        isGameCalled = PreferenceTools.getBoolean(mSdkActivity, "gta_eu_data", "is_game_called");

        mLayout.setOnLeftButtonListener(allAgreeListener);

        mLayout.setOnRightButtonListener(startListener);
    }


    private View.OnClickListener allAgreeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            agree();
        }
    };

    /**
     * Declining hands over to the refuse hint through LoginManager, marks the exit as deliberate
     * and closes.
     */
    private View.OnClickListener startListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LoginManager.getInstance().refuseHint(mSdkActivity, EuUserAgreementModel.class.getName());
            Constants.EU_USER_AGREEMENT_EXIT = 1;
            mSdkActivity.finish();
        }
    };

    /**
     * Example with two pages: the first press marks page 0, sets checkedPosition to 1 and loads
     * page 1's URL. The second press takes the else branch and marks page 1, after which no page
     * reports state 0 and the consent is saved.
     */
    private void agree() {
        if (mListInfo != null && mListInfo.size() > 0) {
            if (checkedPosition < mListInfo.size() - 1) {
                mListInfo.get(checkedPosition).setState(1);
                checkedPosition++;
                mLayout.getWebView().loadUrl(mListInfo.get(checkedPosition).getUrl());
                GtaLog.debugLog("web加载的url =  " + mLayout.getWebView().getUrl());
            }else {
                mListInfo.get(checkedPosition).setState(1);
            }

            //获取是否全部同意
            boolean allAgree = true;
            for (int i = 0; i < mListInfo.size(); i++) {
                if (mListInfo.get(i).getState() == 0) {
                    allAgree = false;
                }
            }

            if (allAgree) {

                PreferenceTools.createSaveBoolean(mSdkActivity, "gta_eu_data",
                        "gta_eu_saved_agreement", true);

                callWay();

                // Set before finish so onDestroy does not treat this close as abnormal.
                Constants.EU_USER_AGREEMENT_EXIT = 1;
                mSdkActivity.finish();
            }
        }else {
            ToastUtils.show(mSdkActivity, Tools.getString(mSdkActivity, "gta_agreen_protocal"));
        }

    }

    /**
     * When the game started this flow, the interim year, month, day and country values are copied
     * to their final keys before success is reported. Otherwise the login UI is opened next.
     */
    private void callWay() {
        if (isGameCalled) {
            int checkedYear = PreferenceTools.getInt(mSdkActivity, "gta_eu_data",
                    "gta_eu_saved_year_interim");
            int checkedMonth = PreferenceTools.getInt(mSdkActivity, "gta_eu_data",
                    "gta_eu_saved_month_interim");
            int checkedDay = PreferenceTools.getInt(mSdkActivity, "gta_eu_data",
                    "gta_eu_saved_day_interim");
            String savedCountryStr = PreferenceTools.getSaveString(mSdkActivity, "gta_eu_data",
                    "gta_eu_saved_countay_interim");

            PreferenceTools.createSaveInt(mSdkActivity, "gta_eu_data",
                    "gta_eu_saved_year", checkedYear);
            PreferenceTools.createSaveInt(mSdkActivity, "gta_eu_data",
                    "gta_eu_saved_month", checkedMonth);
            PreferenceTools.createSaveInt(mSdkActivity, "gta_eu_data",
                    "gta_eu_saved_day", checkedDay);
            PreferenceTools.createSaveString(mSdkActivity, "gta_eu_data",
                    "gta_eu_saved_countay_mode", savedCountryStr);

            LoginManager.getInstance().euSelectSuccess();
        }else {
            LoginManager.getInstance().loginUi(mSdkActivity);
        }
    }

    /**
     * Back counts as a deliberate exit; outside a game-started flow it also fails the pending
     * login.
     */
    @Override
    protected String getBackModel() {

        Constants.EU_USER_AGREEMENT_EXIT = 1;

        if (!isGameCalled) {
            LoginManager.getInstance().loginFailed();
        }

        return super.getBackModel();
    }

    @Override
    public void onDestroy() {
        // 当前界面不是自主关闭的
        if (Constants.EU_USER_AGREEMENT_EXIT == 0) {
            if (Constants.EXIT_TYPE == 0) {
                if (!isGameCalled) {
                    GtaLog.debugLog("异常关闭了自动登录界面");
                    LoginManager.getInstance().loginFailed();
                }
            }
        }

        super.onDestroy();
    }
}
