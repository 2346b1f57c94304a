/*
 * Shows the country selection screen in BaseModel's centered box: a title, a hint, a dropdown of
 * countries and one Continue button. The countries come from SdkConfig's init country data.
 * Continue saves the chosen code to the EU_PREF preferences, opens the date-of-birth screen
 * through LoginManager and finishes. The static EU_SELECT_REGION_EXIT flag is reset to 0 on
 * creation and set to 1 on each deliberate exit. onDestroy therefore calls loginFailed only for
 * other closes, while EXIT_TYPE is 0 and is_game_called is false.
 */
package com.elvano.sdk.gtarcade.module.login;

import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.elvano.sdk.gtarcade.SdkActivity;
import com.elvano.sdk.gtarcade.common.util.LayoutUtils;
import com.elvano.sdk.gtarcade.common.util.PreferenceTools;
import com.elvano.sdk.gtarcade.common.util.Tools;
import com.elvano.sdk.gtarcade.common.view.CustomTextView;
import com.elvano.sdk.gtarcade.common.view.SmallBtnLayout;
import com.elvano.sdk.gtarcade.config.SdkConfig;
import com.elvano.sdk.gtarcade.constant.Constants;
import com.elvano.sdk.gtarcade.module.BaseModel;
import com.elvano.sdk.gtarcade.module.base.response.CountryResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 欧盟国家/地区选择页面: the player confirms the country (the one the server found is preselected),
 * then the date of birth follows.
 */
public class EuSelectRegionModel extends BaseModel {
    private final boolean isGameCalled;
    /**
     * Country codes in spinner order: index i here matches item i of the adapter's names.
     */
    private final List<String> mCodes = new ArrayList<String>();
    private final Spinner mSpinner;

    public EuSelectRegionModel(SdkActivity activity, Intent data) {
        mSdkActivity = activity;
        Constants.EU_SELECT_REGION_EXIT = 0;
        isGameCalled = PreferenceTools.getBoolean(activity, Constants.EU_PREF, "is_game_called");

        CountryResponse.InitCountry country = SdkConfig.getInstance().getEuCountry();
        // Without country data the list stays empty and Continue is disabled below.
        if (country != null) {
            mCodes.addAll(country.getEuCountries());
            // The server's own country is put first when the EU list lacks it, so it can be chosen
            // without being added twice.
            if (!mCodes.contains(country.getCountry())) {
                mCodes.add(0, country.getCountry());
            }
        }
        List<String> names = new ArrayList<String>();
        for (String code : mCodes) {
            // An empty language with the code as region gives the country's English name; for
            // example, DE becomes Germany.
            names.add(new Locale("", code).getDisplayCountry(Locale.ENGLISH));
        }

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setBackgroundColor(0xfff5f5f5);
        int margin = LayoutUtils.dpToPx(activity, 30);

        TextView title = new CustomTextView(activity);
        title.setText(Tools.getString(activity, "gta_eu_region_title"));
        title.setTextColor(Color.BLACK);
        title.setTextSize(16);
        LinearLayout.LayoutParams paramsTitle = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        paramsTitle.topMargin = LayoutUtils.dpToPx(activity, 24);
        layout.addView(title, paramsTitle);

        TextView hint = new CustomTextView(activity);
        hint.setText(Tools.getString(activity, "gta_eu_region_hint"));
        hint.setTextColor(0xff666666);
        hint.setTextSize(12);
        LinearLayout.LayoutParams paramsHint = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        paramsHint.setMargins(margin, LayoutUtils.dpToPx(activity, 16), margin, 0);
        layout.addView(hint, paramsHint);

        mSpinner = new Spinner(activity, Spinner.MODE_DROPDOWN);
        mSpinner.setBackgroundColor(Color.WHITE);
        mSpinner.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_dropdown_item, names));
        // Preselection order: the code saved earlier under the _mode key, else the server's
        // country, else the first entry. indexOf gives -1 for a code not in the list, which
        // Math.max turns into 0.
        int saved = mCodes.indexOf(PreferenceTools.getSaveString(activity, Constants.EU_PREF, "gta_eu_saved_countay_mode"));
        if (saved < 0 && country != null) {
            saved = mCodes.indexOf(country.getCountry());
        }
        mSpinner.setSelection(Math.max(saved, 0));
        LinearLayout.LayoutParams paramsSpinner = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LayoutUtils.dpToPx(activity, 40));
        paramsSpinner.setMargins(margin, LayoutUtils.dpToPx(activity, 16), margin, 0);
        layout.addView(mSpinner, paramsSpinner);

        SmallBtnLayout buttons = new SmallBtnLayout(activity);
        // Only the left button shows, and it is enabled only when there is a country, so the get
        // in its listener never runs on an empty list.
        buttons.setVisible(true, false);
        buttons.setLeftText(Tools.getString(activity, "gta_continue"));
        buttons.setClickable(!mCodes.isEmpty(), false);
        buttons.setLeftButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = mCodes.get(mSpinner.getSelectedItemPosition());
                // The key depends on is_game_called: the _interim key when it is true and the
                // _mode key otherwise; the preselection above reads only the _mode key.
                PreferenceTools.createSaveString(mSdkActivity, Constants.EU_PREF,
                        isGameCalled ? "gta_eu_saved_countay_interim" : "gta_eu_saved_countay_mode", code);
                LoginManager.getInstance().dateBirth(mSdkActivity);
                Constants.EU_SELECT_REGION_EXIT = 1;
                mSdkActivity.finish();
            }
        });
        LinearLayout.LayoutParams paramsBottom = new LinearLayout.LayoutParams(LayoutUtils.dpToPx(activity, 270), ViewGroup.LayoutParams.WRAP_CONTENT);
        paramsBottom.topMargin = LayoutUtils.dpToPx(activity, 40);
        layout.addView(buttons, paramsBottom);
        showContent(layout);
    }

    @Override
    protected String getBackModel() {
        // Back marks a deliberate exit, reports failure unless is_game_called is set, and returns
        // null so SdkActivity just finishes.
        Constants.EU_SELECT_REGION_EXIT = 1;
        if (!isGameCalled) {
            LoginManager.getInstance().loginFailed();
        }
        return super.getBackModel();
    }

    @Override
    public void onDestroy() {
        if (Constants.EU_SELECT_REGION_EXIT == 0 && Constants.EXIT_TYPE == 0 && !isGameCalled) {
            LoginManager.getInstance().loginFailed();
        }
        super.onDestroy();
    }
}
