/*
 * Runs the enter-verification-code page of the email bind flow. The constructor inflates a
 * ViewStub, fills in localized texts and wires the confirm button, the resend link and the shared
 * MSDKCountDownTimer. On confirm, it reads the code from MSDKVerifyCodeView, builds a JSON extra
 * with the code, email account, language and email opt-in flag, calls MSDKPlatform.Login.bind for
 * Passport and then tells the OnClickListener. Resend asks MSDKPlatform.Account.requestVerifyCode
 * for a new code and restarts the timer singleton, whose ticks show the seconds left on the resend
 * text. destroyView ends its use by cancelling the timer and dropping every view reference.
 */
package com.tencent.gcloud.msdk.api.login.ui;

import android.app.Activity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.core.R;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.MSDKLog;

import java.util.Locale;

import org.json.JSONObject;

public class MSDKBindUIEnterVerifyCodeLayout {

    /**
     * Called after confirm has sent a bind request; it is not called when the entry is empty or
     * building the request throws.
     */
    public interface OnClickListener{
        void onConfirmButtonClick();
    }

    /**
     * Source of resources and localized strings for every text set here; it is nulled in
     * destroyView.
     */
    private Activity mActivity;

    //International
    private Locale currentLocale = null;

    /**
     * Holds the code read on the last confirm click, possibly cut to the configured length; each
     * click overwrites it.
     */
    private String mEnteredVerifyCode = "";

    private boolean isInputCompleted;

    private String mEmailAccount;

    private TextView mVerifyCodeSentTextView;

    private TextView mEnterVerifyCodeTitleTextView;

    private TextView mVerifyCodeNoticeTextView;

    private TextView mNotGetCodeTextView;

    private TextView mReceiveEmailTextView;

    private CheckBox mReceiveEmailCheckbox;

    private MSDKVerifyCodeView mVerifyCodeView;

    private Button mConfirmButton;

    private TextView mResendTextView;

    private ViewStub mEnterVerifyCodeViewStub;

    private ViewGroup mEnterVerifyCodeLayout;

    private ViewGroup mReceiveEmailCheckBoxGroup;

    private RelativeLayout mBindEnterVerifyCodeHomeLayout;

    /**
     * Refers to the MSDKCountDownTimer singleton while this page uses it; nulling it when the
     * countdown finishes or in cancelTimer drops only this reference, and the singleton itself
     * remains.
     */
    private MSDKCountDownTimer mTimer;

    private OnClickListener listener;

    private int mCountDownTime;

    /**
     * The stub must not be inflated yet, because ViewStub.inflate replaces the stub in its parent
     * and a second call throws IllegalStateException.
     */
    public MSDKBindUIEnterVerifyCodeLayout(Activity activity, ViewStub enterVerifyCodeViewStub, int countDown, String emailAccount, Locale curLocale){
        mActivity = activity;
        mCountDownTime = countDown;
        mEmailAccount = emailAccount;
        currentLocale = curLocale;
        mEnterVerifyCodeViewStub = enterVerifyCodeViewStub;

        // The layout resource has to be set before inflate, so that the stub produces the
        // verification-code page.
        mEnterVerifyCodeViewStub.setLayoutResource(R.layout.layout_msdk_bind_ui_enter_verifycode);
        mEnterVerifyCodeLayout = (ViewGroup) mEnterVerifyCodeViewStub.inflate();

        mReceiveEmailCheckbox = mEnterVerifyCodeLayout.findViewById(R.id.msdk_bind_ui_receive_email_notice_checkbox);

        mVerifyCodeSentTextView = mEnterVerifyCodeLayout.findViewById(R.id.msdk_bind_verification_sent_notification);

        mEnterVerifyCodeTitleTextView = mEnterVerifyCodeLayout.findViewById(R.id.msdk_bind_enter_verifycode_title);
        mVerifyCodeNoticeTextView = mEnterVerifyCodeLayout.findViewById(R.id.msdk_bind_verify_code_notice);
        mNotGetCodeTextView = mEnterVerifyCodeLayout.findViewById(R.id.msdk_bind_not_get_code_textview);
        mReceiveEmailTextView = mEnterVerifyCodeLayout.findViewById(R.id.msdk_bind_receive_email);
        mBindEnterVerifyCodeHomeLayout = mEnterVerifyCodeLayout.findViewById(R.id.msdk_bind_enter_verify_code_home_layout);
        mReceiveEmailCheckBoxGroup = mEnterVerifyCodeLayout.findViewById(R.id.msdk_bind_receive_email_check_group);

        // Runs after the sent-notification view is found, so the highlighted account text is in
        // place from the start.
        setEmailAccount(mEmailAccount);

        String enterStr = ResourceUtil.getLocaleStringResource(mActivity, currentLocale, R.string.msdk_bind_enter_verification_code);
        mEnterVerifyCodeTitleTextView.setText(enterStr);

        String codeNotice = ResourceUtil.getLocaleStringResource(mActivity, currentLocale, R.string.msdk_bind_enter_valid_verification_code);
        mVerifyCodeNoticeTextView.setText(codeNotice);

        String notGetCode = ResourceUtil.getLocaleStringResource(mActivity, currentLocale, R.string.msdk_bind_not_get_verification_code);
        mNotGetCodeTextView.setText(notGetCode);

        String receiveStr = ResourceUtil.getLocaleStringResource(mActivity, currentLocale, R.string.msdk_bind_receive_email_notice);
        mReceiveEmailTextView.setText(receiveStr);

        mVerifyCodeView = mEnterVerifyCodeLayout.findViewById(R.id.msdk_bind_verify_code_layout);
        // Both callbacks are empty, so typing has no effect here; the code is read only when
        // confirm is clicked.
        mVerifyCodeView.setInputCompleteListener(new MSDKVerifyCodeView.InputCompleteListener() {
            @Override
            public void inputComplete() {

            }

            @Override
            public void invalidContent() {

            }
        });

        mConfirmButton = mEnterVerifyCodeLayout.findViewById(R.id.msdk_bind_ui_email_confirm_button);
        String confirmText = ResourceUtil.getLocaleStringResource(mActivity, currentLocale, R.string.msdk_bind_button_confirm);
        mConfirmButton.setText(confirmText);

        mConfirmButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                JSONObject extra = new JSONObject();
                try {
                    extra.put(MSDKLoginUIConst.MSDK_LOGIN_UI_TYPE, "loginWithCode");
                    mEnteredVerifyCode = mVerifyCodeView.getEditContent();

                    // An empty entry only logs and returns, so no bind request goes out and the
                    // listener is not called.
                    if (mEnteredVerifyCode == null || mEnteredVerifyCode.isEmpty()){
                        MSDKLog.d("#### test - please input verifycode");
                        return;
                    }

                    // The length config defaults to 6. Below 6 the entry is cut to its first N
                    // characters, e.g. with N = 4, "123456" becomes "1234". An entry shorter than
                    // N makes substring throw into the catch below.
                    int verifyCodeConfig = IT.getConfig(MSDKBindUI.MSDK_BIND_UI_VERIFY_CODE_LENGTH, 6);
                    if (verifyCodeConfig < 6){
                        mEnteredVerifyCode = mEnteredVerifyCode.substring(0, verifyCodeConfig);
                    }

                    // parseInt sends the code as a number, so leading zeros are lost, and "012345"
                    // goes out as 12345; an entry that is not all digits throws
                    // NumberFormatException into the catch.
                    extra.put(MSDKLoginUIConst.MSDK_LOGIN_UI_VERIFYCODE, Integer.parseInt(mEnteredVerifyCode));
                    extra.put(MSDKLoginUIConst.MSDK_LOGIN_UI_ACCOUNT, mEmailAccount);
                    extra.put(MSDKLoginUIConst.MSDK_LOGIN_UI_ACCOUNT_TYPE, 1);
                    // en_US is used when no language type is configured.
                    String mLangType = IT.getConfig(MSDKBindUI.MSDK_BIND_UI_LANG_TYPE_PARAM, "en_US");
                    extra.put(MSDKLoginUIConst.MSDK_LOGIN_UI_LANGUAGE_TYPE, mLangType);

                    // Email opt-in is sent as 1 or 0 rather than as a JSON boolean.
                    if (mReceiveEmailCheckbox.isChecked()) {
                        extra.put(MSDKLoginUIConst.MSDK_LOGIN_UI_IS_RECEIVE_EMAIL, 1);
                    } else {
                        extra.put(MSDKLoginUIConst.MSDK_LOGIN_UI_IS_RECEIVE_EMAIL, 0);
                    }

                } catch (Exception e) {
                    // As with an empty code, no bind request goes out and the listener hears
                    // nothing.
                    MSDKLog.e("parse json error: " + e.getMessage());
                    return;
                }

                String extraJson = extra.toString();
                // The code and account travel only in extraJson, and the other two string
                // arguments are empty. The listener is called as soon as bind returns, so it is
                // not waiting on any later outcome of the bind.
                MSDKPlatform.Login.bind("Passport", "", "", extraJson);
                if (listener!=null){
                    listener.onConfirmButtonClick();
                }
            }
        });

        mResendTextView = mEnterVerifyCodeLayout.findViewById(R.id.msdk_bind_resend);
        String resendText = ResourceUtil.getLocaleStringResource(mActivity, currentLocale, R.string.msdk_bind_resend);
        mResendTextView.setText(resendText);

        mResendTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MSDKLog.d("resend verify code button clicked");
                // While the shared timer counts down, resend clicks are ignored, so a new code can
                // be requested only after the countdown ends or is cancelled.
                if (MSDKCountDownTimer.getInstance().getTimerState() == MSDKCountDownTimer.RUNNING) {
                    return;
                }
                String mLangType = IT.getConfig(MSDKBindUI.MSDK_BIND_UI_LANG_TYPE_PARAM, "en_US");
                // Requests a fresh code for the same email account and language, passing the
                // remaining arguments as fixed values.
                MSDKPlatform.Account.requestVerifyCode("Passport", mEmailAccount, 2, 1, mLangType, "", "");

                // Cancelling first resets the state, so the countdown restarts from the full
                // duration: 60 seconds, unless MSDKCountDownTimer.setCountDownTime has changed it.
                if (mResendTextView != null) {
                    MSDKCountDownTimer.getInstance().cancelTimer();
                    mTimer = MSDKCountDownTimer.getInstance();
                    mTimer.startTimer();
                }
            }
        });

        // The singleton keeps one static listener, so registering here replaces any listener set
        // by another page. Nothing starts counting here; the countdown begins only on resend.
        mTimer = MSDKCountDownTimer.getInstance();
        mTimer.setMSDKCountDownTimerListener(new MSDKCountDownTimer.MSDKCountDownTimerListener() {

            @Override
            public void onTimerTick(long millisUntilFinished) {
                if (mResendTextView != null) {
                    // Shows whole seconds left, so 59400 ms shows as 59; onTimerFinish puts the
                    // localized resend label back.
                    mResendTextView.setText(millisUntilFinished / 1000 + "");
                }
            }

            @Override
            public void onTimerFinish() {
                if (mResendTextView != null) {
                    String resendText = ResourceUtil.getLocaleStringResource(mActivity, currentLocale, R.string.msdk_bind_resend);
                    mResendTextView.setText(resendText);
                }
                // Only this page's reference is cleared; the next resend fetches the singleton
                // again.
                mTimer = null;
            }
        });
    }

    public void setVisibility(int visibility) {
        mEnterVerifyCodeLayout.setVisibility(visibility);
    }

    /**
     * Stops the shared countdown only while this page still holds mTimer; once the countdown has
     * finished, mTimer is null and nothing is cancelled.
     */
    private void cancelTimer(){
        if (mTimer != null){
            mTimer.cancelTimer();
            mTimer = null;
        }
    }

    /**
     * Takes a View visibility constant such as View.VISIBLE or View.GONE; the null check makes the
     * call do nothing after destroyView.
     */
    public void showVerifyCodeNotice(int visible) {
        if (mVerifyCodeNoticeTextView != null) {
            mVerifyCodeNoticeTextView.setVisibility(visible);
        }
    }

    public void setVerifyCodeNoticeText(String msg) {
        if (mVerifyCodeNoticeTextView != null) {
            mVerifyCodeNoticeTextView.setText(msg);
        }
    }
    public void showEnterVerifyCodeHome(int visible) {
        if (mBindEnterVerifyCodeHomeLayout != null){
            mBindEnterVerifyCodeHomeLayout.setVisibility(visible);
        }
    }

    /**
     * Call this last, because setVisibility dereferences mEnterVerifyCodeLayout without a check.
     * The singleton still holds the tick listener set in the constructor, and its null checks on
     * mResendTextView keep it away from the cleared views.
     */
    public void destroyView(){
        cancelTimer();
        mEmailAccount = null;
        mActivity = null;
        mEnterVerifyCodeTitleTextView = null;
        mEnterVerifyCodeViewStub = null;
        mEnterVerifyCodeLayout = null;
        mReceiveEmailCheckbox = null;
        mNotGetCodeTextView = null;
        mReceiveEmailCheckBoxGroup = null;
        mVerifyCodeSentTextView = null;
        mConfirmButton = null;
        mResendTextView = null;
        mVerifyCodeView = null;
        mReceiveEmailTextView = null;
        mBindEnterVerifyCodeHomeLayout = null;
        mVerifyCodeNoticeTextView = null;
    }

    public void setEmailAccount(String account) {
        mEmailAccount = account;

        if (mVerifyCodeSentTextView != null) {
            String verificationStr = ResourceUtil.getLocaleStringResource(mActivity, currentLocale, R.string.msdk_bind_verification_sent_notification);
            String formatedStr = String.format(verificationStr, mEmailAccount);
            int mHightLightColor = mActivity.getResources().getColor(R.color.msdk_clickable_text_color_2d98d3);
            int mStartIndex = formatedStr.indexOf(String.valueOf(mEmailAccount));
            ForegroundColorSpan span = new ForegroundColorSpan(mHightLightColor);
            SpannableStringBuilder builder = new SpannableStringBuilder(formatedStr);
            builder.setSpan(span, mStartIndex, mStartIndex + mEmailAccount.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            mVerifyCodeSentTextView.setText(builder);
        }
    }

    /**
     * Replaces any earlier listener; passing null stops the notifications.
     */
    public void setListener(OnClickListener listener){
        this.listener = listener;
    }

    /**
     * Shows or hides the opt-in checkbox together with its text; this does nothing after
     * destroyView.
     */
    public void setReceiveEmailGroupVisible(int visible){
        if (mReceiveEmailCheckBoxGroup != null){
            mReceiveEmailCheckBoxGroup.setVisibility(visible);
        }
    }
}
