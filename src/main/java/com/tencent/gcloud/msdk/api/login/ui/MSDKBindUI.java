/*
 * Drives an email binding dialog. openBindUI reads the countdown length, the terms and privacy
 * URLs and the display locale, then initBindUIView inflates and shows the container and wires its
 * email field, checkbox, back, close and next controls. Pressing Next validates the email and
 * calls MSDKPlatform.Login.canBind. Results arrive through checkHandleInBindUI and
 * checkHandleAccountRetInBindUI, which branch on methodNameID to request the receive-email flag
 * and a verification code, switch to the verification code page, and finally show the success
 * page. The shared MSDKCountDownTimer outlives a single open, and isBindUIOpen gates both result
 * handlers until destroyBindUIView tears the views down and nulls them so the next open inflates
 * fresh ones.
 */
package com.tencent.gcloud.msdk.api.login.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.api.account.MSDKAccountRet;
import com.tencent.gcloud.msdk.api.login.MSDKLoginParams;
import com.tencent.gcloud.msdk.api.login.MSDKLoginRet;
import com.tencent.gcloud.msdk.core.R;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.MSDKLog;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the state of one bind session at a time. Its result handlers act only while isBindUIOpen
 * is true, which initBindUIView sets and destroyBindUIView clears. It also receives clicks from
 * the verification code layout through the OnClickListener interface.
 */
public class MSDKBindUI implements MSDKBindUIEnterVerifyCodeLayout.OnClickListener {

    // language code that needs RTL layout
    public static final String MSDK_BINDUI_ARABIC_LANGUAGE = "ar";

    /**
     * Channel name passed to canBind, getReceiveEmail and requestVerifyCode, so all three requests
     * target the same channel.
     */
    public static final String MSDK_BIND_UI_CHANNEL = "Passport";

    /**
     * Sent as accountType in the canBind JSON and as the account type in both Account requests.
     */
    public static final int MSDK_PASSPORT_ACCOUNT_TYPE = 1;

    // verify code type used to request the verification code
    public static final int MSDK_LOGIN_WITH_CODE_TYPE = 2;

    // key of the custom countdown time in the login params extra json
    public static final String MSDK_BIND_UI_COUNT_DOWN_TIME = "countDownTime";

    public static final String MSDK_BIND_UI_IS_UE4_ENGINE = "isUE4Engine";

    // key to get language type param from config
    public static String MSDK_BIND_UI_LANG_TYPE_PARAM = "MSDK_BIND_UI_LANG_TYPE_PARAM";

    // key to get terms of service url from config
    public static String MSDK_BIND_UI_TERMS_OF_SERVICES_URL = "MSDK_BIND_UI_TERMS_OF_SERVICES_URL";

    // key to get privacy policy url from config
    public static String MSDK_BIND_UI_PRIVACY_POLICY_URL = "MSDK_BIND_UI_PRIVACY_POLICY_URL";

    // key to get verify code length from config
    public static String MSDK_BIND_UI_VERIFY_CODE_LENGTH = "MSDK_BIND_UI_VERIFY_CODE_LENGTH";

    // key to get language code from config
    public static String MSDK_BIND_UI_LANGUAGE_ANDROID = "MSDK_BIND_UI_LANGUAGE_ANDROID";

    // key to get country code from config
    public static String MSDK_BIND_UI_COUNTRY_ANDROID = "MSDK_BIND_UI_COUNTRY_ANDROID";

    // to check whether ui is already opened
    private boolean isBindUIOpen = false;

    /**
     * Chooses how the container is shown: true puts it in a full-screen dialog, and false adds it
     * to the activity content view through mParentLayout. openBindUI resets it to true on every
     * open.
     */
    private boolean isUE4Engine = true;

    // the bind ui dialog
    private MSDKBindUIDialog mBindUIContainerDialog;

    /**
     * Taken from MSDKPlatform.getActivityCur at the start of initBindUIView. It is used for
     * inflating views, reading resources and hiding the keyboard on teardown.
     */
    private Activity mActivity;

    // the main container for bind ui
    private ViewGroup mBindUIContainerLayout;

    /**
     * Activity content view that the container is added to when isUE4Engine is false. It is nulled
     * on teardown and looked up again on the next open.
     */
    private ViewGroup mParentLayout;
    /**
     * The view added to mParentLayout, kept so destroyBindUIView removes exactly that view.
     */
    private ViewGroup mCurrentView;

    // the close button
    private RelativeLayout mCloseButton;

    // the back button
    private RelativeLayout mBackButton;

    // the terms and policy checkbox root layout
    private ViewGroup mTermsPolicyCheckGroup;

    // the group to contain enter email views
    private ViewGroup mBindUIEnterEmailLayout;

    // next button
    private Button mNextButton;
    /**
     * Shows validation and server messages on the email page, and is hidden again when the
     * verification code page opens.
     */
    private TextView mNoticeTextView;

    /**
     * Its text length, together with the policy checkbox when that is shown, decides whether Next
     * is enabled.
     */
    private EditText mEmailEditText;

    // input email title textview
    private TextView mEmailTitleTextView;

    // terms and policy text
    private TextView mTermsAndPolicyTextView;

    // enter verify code layout
    private MSDKBindUIEnterVerifyCodeLayout mBindUIEnterVerifyCodeLayout;

    // seqId, used to send result back
    private String mSeqId;

    // the bind success group
    private ViewGroup mBindUISuccessLayout;

    private TextView mSuccessTextView;

    // countdown time, default is 60s
    private int mCountDownTime;

    /**
     * Looked up only when shouldShowCheckboxGroup is true, so it stays null otherwise; every place
     * that reads it is behind that flag.
     */
    private CheckBox mPolicyCheckBox;

    // enter email input result
    private String mEmailAccount;

    // whether the entered email is the same as the previous one
    private boolean mSameEmail;

    /**
     * Set from isReceiveEmail in the account result. When true, the verify code page hides its
     * receive-email group.
     */
    private boolean mIsAlreadyReceiveEmail;

    // is need show privacy, when the two configs is set, it will be true
    private boolean shouldShowCheckboxGroup;

    /**
     * Read from config on every open. The empty string or "NONE" counts as not configured.
     */
    private String termsUrl = "";

    /**
     * Follows the same rules as termsUrl, and both must be configured for the checkbox group to
     * appear.
     */
    private String privacyUrl = "";

    /**
     * Locale used for every string lookup through ResourceUtil and passed to the verify code
     * layout. It is built in openBindUI before initBindUIView reads it.
     */
    private Locale currentLocale = null;

    /**
     * Starts a bind session. seqId is stored for the close callback, then the countdown, URLs and
     * locale are resolved before the views are built, because initBindUIView reads all of them.
     * For example, extraJson {"countDownTime":30} replaces the default 60 with 30.
     */
    public void openBindUI(String seqId, MSDKLoginParams params) {
        MSDKLog.d("openBindUI invoked");
        mSeqId = seqId;
        isUE4Engine = true;
        mCountDownTime = 60;
        if (params != null && params.extraJson.length() > 0) {
            int customCountDownTime = IT.getJsonInt(params.extraJson, MSDK_BIND_UI_COUNT_DOWN_TIME);
            // A value of -1 from IT.getJsonInt is treated as not provided, so the default of 60
            // stays.
            if (customCountDownTime != -1) {
                mCountDownTime = customCountDownTime;
            }
        }
        // Pushed into the shared timer before any page uses it, so the countdown started after a
        // code request runs for this length.
        MSDKCountDownTimer.setCountDownTime(mCountDownTime);

        termsUrl = IT.getConfig(MSDK_BIND_UI_TERMS_OF_SERVICES_URL, "");
        privacyUrl = IT.getConfig(MSDK_BIND_UI_PRIVACY_POLICY_URL, "");
        // if terms of service and privacy url not all config, will not show checkbox layout
        shouldShowCheckboxGroup = true;
        if ("NONE".equals(termsUrl) || "".equals(termsUrl)) {
            shouldShowCheckboxGroup = false;
        }
        if ("NONE".equals(privacyUrl) || "".equals(privacyUrl)) {
            shouldShowCheckboxGroup = false;
        }

        // get language config
        String langConfig = IT.getConfig(MSDK_BIND_UI_LANGUAGE_ANDROID, "");
        // Country defaults to "NONE", which, like an empty value, leads to a locale built from the
        // language only.
        String countryConfig = IT.getConfig(MSDK_BIND_UI_COUNTRY_ANDROID, "NONE");
        // Example: language "EN" with country "us" gives new Locale("en", "us"), and language "fr"
        // with no country gives new Locale("fr"). An empty language falls back to the device
        // default locale.
        if(!langConfig.isEmpty()) {
            MSDKLog.d("[ " + seqId + " ]   is " + langConfig);
            if(!countryConfig.isEmpty() && !countryConfig.equals("NONE")) {
                currentLocale = new Locale(langConfig.toLowerCase(), countryConfig.toLowerCase());
            } else {
                currentLocale = new Locale(langConfig.toLowerCase());
            }
        } else {
            currentLocale = Locale.getDefault();
        }
        initBindUIView();
    }

    /**
     * Builds and shows the UI and wires every listener. The listeners read fields set here and
     * later by the result handlers, so this must run after openBindUI has resolved the URLs,
     * locale and countdown.
     */
    private void initBindUIView() {
        MSDKLog.d("initLoginUIView invoked");
        setActivity(MSDKPlatform.getActivityCur());
        // set as open immediately
        isBindUIOpen = true;

        LayoutInflater layoutInflater;
        if (!isUE4Engine) {
            MSDKLog.d("initBindUIView - Unity implementation");
            layoutInflater = LayoutInflater.from(mActivity);
            if (mParentLayout == null) {
                mParentLayout = mActivity.getWindow().getDecorView().findViewById(android.R.id.content);
            }
        } else {
            MSDKLog.d("initBindUIView - UE4 implementation");
            layoutInflater = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        // The container is inflated only when null. destroyBindUIView nulls it, so each open after
        // a teardown gets a fresh view tree.
        if (mBindUIContainerLayout == null) {
            mBindUIContainerLayout = (ViewGroup)layoutInflater.inflate(R.layout.msdk_bind_ui_container, null, false);
            // handle RTL layout
            String langConfig = IT.getConfig(MSDK_BIND_UI_LANGUAGE_ANDROID, "");
            // RTL direction is applied only when the language config is exactly "ar" and the API
            // level is JELLY_BEAN_MR1 or later, where layout direction exists.
            if(!langConfig.isEmpty() && langConfig.equals(MSDK_BINDUI_ARABIC_LANGUAGE) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                mBindUIContainerLayout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            }
        }

        if (!isUE4Engine) {
            MSDKLog.d("initBindUIView - Unity implementation");
            mCurrentView = mBindUIContainerLayout;
            mParentLayout.addView(mCurrentView);
            mBindUIContainerLayout.setVisibility(View.VISIBLE);
        } else{
            MSDKLog.d("initBindUIView - UE4 implementation");
            //init as transparent fullscreen dialog
            mBindUIContainerDialog = new MSDKBindUIDialog(mActivity,R.style.DialogTransparentFullScreen);
            // The dialog is not cancelable, so the system back key cannot dismiss it. Only the
            // close button or the success timer ends the session.
            mBindUIContainerDialog.setCancelable(false);
            mBindUIContainerDialog.setContentView(mBindUIContainerLayout);
            mBindUIContainerDialog.show();
            // the region covered by the dialog should stay transparent
            mBindUIContainerDialog.getWindow().setDimAmount(0.0f);
        }

        mEmailTitleTextView = mBindUIContainerLayout.findViewById(R.id.msdk_bind_email_title);
        // Strings are fetched through ResourceUtil with currentLocale rather than taken from the
        // layout, so the configured language applies even when it differs from the device locale.
        String emailTitleString = ResourceUtil.getLocaleStringResource(mActivity, currentLocale, R.string.msdk_bind_enter_your_email);
        mEmailTitleTextView.setText(emailTitleString);

        // init enter email page related ui
        mEmailEditText = mBindUIContainerLayout.findViewById(R.id.msdk_bind_email_input_edittext);
        // handle RTL layout
        String langConfig = IT.getConfig(MSDK_BIND_UI_LANGUAGE_ANDROID, "");
        if(!langConfig.isEmpty() && langConfig.equals(MSDK_BINDUI_ARABIC_LANGUAGE) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mEmailEditText.setTextDirection(View.TEXT_DIRECTION_RTL);
        }
        // disable the fullscreen extract ui of the keyboard
        mEmailEditText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        // The watcher restyles the field and recomputes whether Next is enabled on every edit.
        mEmailEditText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                if (mEmailEditText != null) {
                    // make hint italic when no text, normal when has text
                    String content = mEmailEditText.getText().toString();
                    if (content != null && !content.isEmpty()) {
                        mEmailEditText.setTypeface(null, Typeface.NORMAL);
                        // Typed text uses the normal typeface and the msdk_bind_ui_text_size_17_5
                        // dimension. The size is given in pixels because getDimension returns a
                        // pixel value.
                        mEmailEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                mActivity.getResources().getDimension(R.dimen.msdk_bind_ui_text_size_17_5));
                    } else {
                        mEmailEditText.setTypeface(null, Typeface.ITALIC);
                    }
                }

                // Next is enabled only when the field has text and, if the terms group is shown,
                // the policy box is checked. For example, typing one character with the box
                // unchecked leaves Next disabled.
                if (shouldShowCheckboxGroup) {
                    if (mEmailEditText.getText().length() > 0
                            && mPolicyCheckBox.isChecked()) {
                        mNextButton.setEnabled(true);
                    } else {
                        mNextButton.setEnabled(false);
                    }
                } else {
                    if (mEmailEditText.getText().length() > 0) {
                        mNextButton.setEnabled(true);
                    } else {
                        mNextButton.setEnabled(false);
                    }
                }
            }
        });
        // The notice text is preset to the invalid-email message. Its visibility is controlled by
        // the Next click and the result handlers.
        mNoticeTextView = mBindUIContainerLayout.findViewById(R.id.msdk_bind_email_notice_textview);
        String enterValidEmailNoticeString = ResourceUtil.getLocaleStringResource(mActivity, currentLocale, R.string.msdk_bind_please_enter_valid_email);
        mNoticeTextView.setText(enterValidEmailNoticeString);

        mBindUIEnterEmailLayout = mBindUIContainerLayout.findViewById(R.id.layout_msdk_bind_ui_enter_email);

        // init bind success ui
        mBindUISuccessLayout = mBindUIContainerLayout.findViewById(R.id.msdk_bindui_success_layout);
        mSuccessTextView = mBindUISuccessLayout.findViewById(R.id.msdk_bind_ui_success_textview);
        String successText = ResourceUtil.getLocaleStringResource(mActivity, currentLocale, R.string.msdk_bind_you_are_all_set);
        mSuccessTextView.setText(successText);

        // Looked up even when the URLs are missing, so the else branch below can hide it.
        mTermsPolicyCheckGroup = mBindUIContainerLayout.findViewById(R.id.msdk_bind_email_check_group);

        if(shouldShowCheckboxGroup) {
            // init terms and policy text
            mTermsAndPolicyTextView = mBindUIContainerLayout.findViewById(R.id.msdk_bind_ui_terms_and_policy_text);
            String andStringFormat = ResourceUtil.getLocaleStringResource(mActivity, currentLocale, R.string.msdk_bind_and);
            String termStringValue = ResourceUtil.getLocaleStringResource(mActivity, currentLocale, R.string.msdk_bind_terms_of_service);
            String privacyPolicyValue = ResourceUtil.getLocaleStringResource(mActivity, currentLocale, R.string.msdk_bind_privacy_policy);

            // String.format fills the localized "and" pattern with the two link labels. The spans
            // below are then placed by searching for each label in the result.
            String termsAndPrivacy = String.format(andStringFormat, termStringValue, privacyPolicyValue);
            // set clickable and color
            final int highlightColorValue = mActivity.getResources().getColor(R.color.msdk_clickable_text_color_2d98d3);
            // Example: if the formatted text were "Terms of Service and Privacy Policy", the terms
            // spans would cover 0 to 16 and the policy spans 21 to 35.
            int indexOfTermString = termsAndPrivacy.indexOf(termStringValue);
            int indexOfPolicyString = termsAndPrivacy.indexOf(privacyPolicyValue);
            SpannableStringBuilder spanBuilder = new SpannableStringBuilder(termsAndPrivacy);
            ClickableSpan termsClickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    MSDKLog.d("## terms is clicked");
                    // Opens termsUrl through the platform web view. All arguments other than the
                    // URL are fixed.
                    MSDKPlatform.WebView.openUrl(termsUrl, 1, false, true, "", false);
                }
            };
            ClickableSpan policyClickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    MSDKLog.d("## policy is clicked");
                    // only open the privacy policy when it is configured
                    if (!privacyUrl.isEmpty()) {
                        MSDKPlatform.WebView.openUrl(privacyUrl, 1, false, true, "", false);
                    }
                }
            };
            spanBuilder.setSpan(termsClickableSpan, indexOfTermString, indexOfTermString + termStringValue.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanBuilder.setSpan(policyClickableSpan, indexOfPolicyString, indexOfPolicyString + privacyPolicyValue.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // These overrides only set the paint color to highlightColorValue over the two link
            // ranges, because updateDrawState is replaced without calling the parent.
            spanBuilder.setSpan(new UnderlineSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(highlightColorValue);
                }
            }, indexOfTermString, indexOfTermString + termStringValue.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanBuilder.setSpan(new UnderlineSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(highlightColorValue);
                }
            }, indexOfPolicyString, indexOfPolicyString + privacyPolicyValue.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            mTermsAndPolicyTextView.setText(spanBuilder);
            // LinkMovementMethod routes touches on the text to the ClickableSpan onClick handlers;
            // without it the links would not respond.
            mTermsAndPolicyTextView.setMovementMethod(LinkMovementMethod.getInstance());

            mPolicyCheckBox = mBindUIContainerLayout.findViewById(R.id.msdk_bind_ui_send_email_notice_checkbox);
            // Applies the watcher's rule from the other side, so toggling the box enables Next
            // only when the email field already has text.
            mPolicyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (mEmailEditText.getText().length() > 0
                            && isChecked) {
                        mNextButton.setEnabled(true);
                    } else {
                        mNextButton.setEnabled(false);
                    }
                }
            });
        } else {
            // not config privacy and terms of service, won't show
            MSDKLog.d("MSDK_BIND_UI_TERMS_OF_SERVICES_URL and MSDK_BIND_UI_PRIVACY_POLICY_URL not config, will not show terms and privacy");
            // INVISIBLE rather than GONE keeps the group's space in the layout.
            mTermsPolicyCheckGroup.setVisibility(View.INVISIBLE);
        }

        // back button click listener
        mBackButton = mBindUIContainerLayout.findViewById(R.id.msdk_bind_ui_back);
        // Switches back to the email page. The verify code layout keeps its state and is shown
        // again on the next account result.
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBindUIEnterVerifyCodeLayout.showVerifyCodeNotice(View.INVISIBLE);
                mBindUIEnterVerifyCodeLayout.setVisibility(View.INVISIBLE);
                mBindUIEnterEmailLayout.setVisibility(View.VISIBLE);
                mBackButton.setVisibility(View.INVISIBLE);
            }
        });

        // close button click event 
        mCloseButton = mBindUIContainerLayout.findViewById(R.id.msdk_bind_ui_close);
        // Reports the user close through IT.onPluginRetCallback with the mSeqId stored by
        // openBindUI, then hides and destroys the UI.
        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MSDKLog.d("MSDKLoginUI - close button clicked");
                IT.onPluginRetCallback(101, new MSDKLoginRet(127, 2, 2,
                        "the bind ui is closed by user."), mSeqId);
                mBindUIContainerLayout.setVisibility(View.GONE);

                isBindUIOpen = false;
                //will destroy all view of the ui
                destroyBindUIView();
            }
        });

        // init next button, check the email and its bind state when clicked
        mNextButton = mBindUIContainerLayout.findViewById(R.id.msdk_bind_ui_email_next_button);
        String nextButtonText = ResourceUtil.getLocaleStringResource(mActivity, currentLocale, R.string.msdk_bind_button_next);
        mNextButton.setText(nextButtonText);
        // Captures the previous email before overwriting it, so mSameEmail can be computed. Before
        // any earlier Next in this object there is no previous email, so mSameEmail is false.
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String previousEmailAccount = mEmailAccount;
                mEmailAccount = mEmailEditText.getText().toString();
                // remember whether the same email is entered again
                if (!IT.isEmpty(previousEmailAccount) && previousEmailAccount.equals(mEmailAccount)) {
                    mSameEmail = true;
                } else {
                    mSameEmail = false;
                }
                // check email legal first
                if (MSDKLoginUIUtils.isValidEmail(mEmailAccount)) {
                    // email is valid, then check register state
                    JSONObject channelInfo = new JSONObject();
                    try {
                        channelInfo.put("accountType", MSDK_PASSPORT_ACCOUNT_TYPE);
                        channelInfo.put("account", mEmailAccount);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The answer is not returned here; checkHandleInBindUI reacts to the result
                    // when it arrives.
                    MSDKPlatform.Login.canBind(MSDK_BIND_UI_CHANNEL, channelInfo.toString(), "");
                } else {
                    String enterValidEmailNoticeString = ResourceUtil.getLocaleStringResource(mActivity, currentLocale, R.string.msdk_bind_please_enter_valid_email);
                    mNoticeTextView.setText(enterValidEmailNoticeString);
                    mNoticeTextView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Also called at the start of initBindUIView with the current platform activity, which
     * replaces any earlier value.
     */
    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    /**
     * Handles login-side results while the UI is open. It returns false when the UI is closed or
     * after a successful methodNameID 113 result, and true in every other case, including IDs it
     * does not recognise.
     */
    public boolean checkHandleInBindUI(MSDKLoginRet loginRet, String seqId) {
        MSDKLog.d("[ " + seqId + " ] checkHandleInBindUI invoked, loginRet: " + loginRet);
        // check if bind ui is opened
        boolean result;

        if (!isBindUIOpen) {
            MSDKLog.d("[ " + seqId + " ] bind ui is not opened, no need to hanle in ui");
            // bind ui is not open
            result = false;
        } else if (loginRet.methodNameID == 113) {
            if (loginRet.retCode != 0) {
                MSDKLog.d("bind failed with msg " + loginRet.thirdCode + ", " + loginRet.thirdMsg);
                // wrong verification code
                if (loginRet.thirdCode == 2114) {
                    // show wrong verify code error message
                    String invalidVerifyCodeString = ResourceUtil.getLocaleStringResource(mActivity, currentLocale, R.string.msdk_bind_enter_valid_verification_code);
                    mBindUIEnterVerifyCodeLayout.setVerifyCodeNoticeText(invalidVerifyCodeString);
                    mBindUIEnterVerifyCodeLayout.showVerifyCodeNotice(View.VISIBLE);
                } else {
                    // Any other failure shows the server's retMsg as-is in the code notice.
                    mBindUIEnterVerifyCodeLayout.setVerifyCodeNoticeText(loginRet.retMsg);
                    mBindUIEnterVerifyCodeLayout.showVerifyCodeNotice(View.VISIBLE);
                }
                result = true;
            } else {
                // hide the back button
                if (mBackButton != null) {
                    mBackButton.setVisibility(View.GONE);
                }

                // hide the close button
                if (mCloseButton != null) {
                    mCloseButton.setVisibility(View.GONE);
                }

                // display bind success text
                if (mBindUISuccessLayout != null) {
                    mBindUISuccessLayout.setVisibility(View.VISIBLE);
                }

                // will hide all enter verify page ui
                if (mBindUIEnterVerifyCodeLayout != null) {
                    mBindUIEnterVerifyCodeLayout.showEnterVerifyCodeHome(View.INVISIBLE);
                }

                // timer destroy all views
                CountDownTimer waitingDestroyAllViewTimer = new CountDownTimer(3 * 1000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        // destroy all ui related views here
                        destroyBindUIView();
                    }
                };
                waitingDestroyAllViewTimer.start();
                result = false;
            }
        } else if (loginRet.methodNameID == 128) {
            // For methodNameID 128, retCode 0 carries canBind in extraJson. Any other code shows
            // retMsg on the email page.
            if (loginRet.retCode == 0) {
                boolean canBind = false;
                // parse extra json value to check whether the account can be bound
                try {
                    JSONObject jsonObject = new JSONObject(loginRet.extraJson);
                    // canBind is assigned before isRegister is read, so a missing isRegister key
                    // logs an error but keeps the parsed canBind. A missing canBind key or
                    // malformed JSON leaves it false, and the account-exists notice is shown.
                    canBind = jsonObject.getBoolean("canBind");
                    jsonObject.getBoolean("isRegister");
                } catch (JSONException e) {
                    MSDKLog.e("[ " + loginRet.seqID + " ] parse json error: " + e.getMessage());
                }

                if (canBind) {
                    MSDKLog.d("account not exists, continue send verify code and get receive email tag");
                    // get configured language type, default is en_US
                    String langType = IT.getConfig(MSDK_BIND_UI_LANG_TYPE_PARAM, "en_US");
                    // Requested on every bindable check. Its result, handled in
                    // checkHandleAccountRetInBindUI, is what switches to the code page, even when
                    // no new code is requested below.
                    MSDKPlatform.Account.getReceiveEmail(MSDK_BIND_UI_CHANNEL, mEmailAccount, MSDK_PASSPORT_ACCOUNT_TYPE, langType, "", "");

                    int timerState = MSDKCountDownTimer.getInstance().getTimerState();

                    // same email: only request again when the timer is stopped; new email: restart the timer
                    if (mSameEmail) {
                        if (timerState == MSDKCountDownTimer.STOP) {
                            MSDKPlatform.Account.requestVerifyCode(MSDK_BIND_UI_CHANNEL, mEmailAccount, MSDK_LOGIN_WITH_CODE_TYPE, MSDK_PASSPORT_ACCOUNT_TYPE, langType, "", "");
                            MSDKCountDownTimer.getInstance().startTimer();
                        }
                    } else {
                        if (timerState == MSDKCountDownTimer.RUNNING) {
                            MSDKCountDownTimer.getInstance().cancelTimer();
                        }
                        MSDKPlatform.Account.requestVerifyCode(MSDK_BIND_UI_CHANNEL, mEmailAccount, MSDK_LOGIN_WITH_CODE_TYPE, MSDK_PASSPORT_ACCOUNT_TYPE, langType, "", "");
                        MSDKCountDownTimer.getInstance().startTimer();
                    }
                } else {
                    MSDKLog.d("account exists and registered");
                    // account already registered, show notice
                    String accountExistsString = ResourceUtil.getLocaleStringResource(mActivity, currentLocale, R.string.msdk_bind_account_exists);
                    mNoticeTextView.setText(accountExistsString);
                    mNoticeTextView.setVisibility(View.VISIBLE);
                }
            } else {
                MSDKLog.d("check register status error: " + loginRet.retCode + " message: " + loginRet.retMsg);
                mNoticeTextView.setText(loginRet.retMsg);
                mNoticeTextView.setVisibility(View.VISIBLE);
            }

            // Returns true whether or not the account can be bound.
            result = true;
        } else {
            result = true;
        }

        return result;
    }

    /**
     * Handles account-side results and returns false only when the UI is closed, true otherwise.
     */
    public boolean checkHandleAccountRetInBindUI(MSDKAccountRet accountRet, String seqId) {
        MSDKLog.d("[ " + seqId + " ] checkHandleAccountRetInBindUI invoked, accountRet: " + accountRet);
        boolean result;
        if (!isBindUIOpen) {
            MSDKLog.d("[ " + seqId + " ] bind ui is not opened, no need to hanle in ui");
            result = false;

        } else if (accountRet.methodNameID == 1317) {
            // A failed lookup is logged and treated as not receiving email, and the page still
            // switches to code entry.
            if (accountRet.retCode == 0) {
                if (accountRet.isReceiveEmail == 1) {
                    mIsAlreadyReceiveEmail = true;
                } else {
                    mIsAlreadyReceiveEmail = false;
                }
            } else {
                MSDKLog.d("check register status error: " + accountRet.retCode + " message: " + accountRet.retMsg);
                mIsAlreadyReceiveEmail = false;
            }
            MSDKLog.d("[ " + seqId + " ] send verify code success, go to enter verify code page");

            // will hide notice
            if (mNoticeTextView != null) {
                mNoticeTextView.setVisibility(View.INVISIBLE);
            }

            // show back button
            if (mBackButton != null) {
                mBackButton.setVisibility(View.VISIBLE);
            }

            // hide enter account page
            if (mBindUIEnterEmailLayout != null) {
                mBindUIEnterEmailLayout.setVisibility(View.INVISIBLE);
            }

            // create only once, using the remaining time if the countdown is running
            if (mBindUIEnterVerifyCodeLayout == null) {
                ViewStub mBindUIEnterVerifyCodeLayoutViewStub = (ViewStub)mBindUIContainerLayout
                        .findViewById(R.id.layout_msdk_bind_ui_enter_verify_code);
                // Example: with mCountDownTime 60 and the timer RUNNING with 45 remaining, the new
                // layout starts from 45. When the timer is stopped it starts from 60.
                int timerState = MSDKCountDownTimer.getInstance().getTimerState();
                int countDownTime = mCountDownTime;
                if (timerState == MSDKCountDownTimer.RUNNING) {
                    countDownTime = MSDKCountDownTimer.getInstance().getTimerRemain();
                }
                mBindUIEnterVerifyCodeLayout = new MSDKBindUIEnterVerifyCodeLayout(
                        mActivity, mBindUIEnterVerifyCodeLayoutViewStub, countDownTime, mEmailAccount, currentLocale);
            }
            // The email is set again on every visit because the layout is reused across different
            // emails.
            mBindUIEnterVerifyCodeLayout.setEmailAccount(mEmailAccount);
            mBindUIEnterVerifyCodeLayout.setVisibility(View.VISIBLE);

            // if has already receive email, then will hide receive email ui
            if (mIsAlreadyReceiveEmail) {
                mBindUIEnterVerifyCodeLayout.setReceiveEmailGroupVisible(View.INVISIBLE);
            } else {
                mBindUIEnterVerifyCodeLayout.setReceiveEmailGroupVisible(View.VISIBLE);
            }

            // set listener to listen the bind layout click callback
            mBindUIEnterVerifyCodeLayout.setListener(this);

            result = true;
        } else {
            result = true;
        }

        return result;
    }

    // destroy all view contains in the dialog
    private void destroyBindUIView() {
        if (mActivity != null) {
            InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                // Hides any soft keyboard that the email or code fields opened, using the decor
                // view's window token.
                imm.hideSoftInputFromWindow(mActivity.getWindow().getDecorView().getWindowToken(), 0);
            }
        }

        if (!isUE4Engine) {
            MSDKLog.d("destroyBindUIView - Unity implementation");
            if (mParentLayout != null) {
                // removeView uses the stored mCurrentView, so only the bind container is taken out
                // of the content view.
                mParentLayout.removeView(mCurrentView);
            }
            if (mCurrentView != null) {
                mCurrentView.removeAllViews();
            }
        }else{
            MSDKLog.d("destroyBindUIView - UE4 implementation");
            if (mBindUIContainerDialog != null) {
                mBindUIContainerDialog.dismiss();
            }
        }

        // set as null, will re-create on next open
        if (!isUE4Engine) {
            MSDKLog.d("destroyBindUIView - Unity implementation");
            mCurrentView = null;
            mParentLayout = null;
        }else{
            MSDKLog.d("destroyBindUIView - UE4 implementation");
            mBindUIContainerDialog = null;
        }

        // destroy enter verify code layout
        if (mBindUIEnterVerifyCodeLayout != null) {
            // destroyView runs before the reference is nulled below, so the layout can release its
            // own views.
            mBindUIEnterVerifyCodeLayout.destroyView();
        }

        /************* other need reset/recycle components **************/
        mCloseButton = null;
        mBindUIContainerLayout = null;
        mNextButton = null;
        mEmailEditText = null;
        mNoticeTextView = null;
        // destroy layouts at last
        mBindUIEnterVerifyCodeLayout = null;
        mSuccessTextView = null;
        mBindUISuccessLayout = null;
        mEmailTitleTextView = null;

        mSameEmail = false;
        // With isBindUIOpen false, both result handlers return false without touching the nulled
        // views.
        isBindUIOpen = false;
    }

    /**
     * Part of the listener interface that checkHandleAccountRetInBindUI registers on the verify
     * code layout through setListener.
     */
    @Override
    public void onConfirmButtonClick() {

    }
}
