/*
 * Builds a permission panel with three buttons, quit, setting and confirm, by inflating a layout
 * resource found by name at runtime into this RelativeLayout. Each button logs its tap and then
 * calls the matching method of one caller-supplied listener. The text can be set plainly or parsed
 * from HTML with links kept tappable, and each button can be shown, hidden or, for confirm,
 * disabled independently. The constructor wires all child views, so the setters work right after
 * construction. After onDestroy releases the references, every setter does nothing and taps reach
 * no listener.
 */
package com.tencent.gcloud.msdk.core.policy;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class MSDKPermissionLayoutSecond extends RelativeLayout {
    private Activity mContext;
    private RelativeLayout mPermissionLayout;
    private TextView mPermissionContentTV;
    private Button mPermissionQuitBtn;
    private Button mPermissionSettingBtn;
    private Button mPermissionConfirmBtn;

    private OnClickListener mListener;
    /**
     * Overloads View.setOnClickListener, because the argument is the nested three-method
     * interface; it only stores the callback that the three buttons forward to and does not make
     * the panel itself clickable.
     */
    void setOnClickListener(OnClickListener listener) {
        mListener = listener;
    }

    public MSDKPermissionLayoutSecond(Context context) {
        super(context);
        initPermissionLayout(context);
    }

    public MSDKPermissionLayoutSecond(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initPermissionLayout(context);
    }

    private void initPermissionLayout(final Context context) {
        // Throws ClassCastException when the view is inflated or built with a context that is not
        // an Activity.
        mContext = (Activity) context;

        // permission layout second
        int permissionLayoutSecondId = MSDKPolicyResourceUtil.getLayoutId(context, "msdk_permission_layout_second");
        // Inflating with this as root attaches the children and returns this view, so
        // mPermissionLayout refers to the panel itself and its visibility covers all three
        // buttons.
        mPermissionLayout = (RelativeLayout) LayoutInflater.from(context).inflate(permissionLayoutSecondId, this);

        int permissionSecondContentId = MSDKPolicyResourceUtil.getId(context, "msdk_permission_second_content_tv");
        mPermissionContentTV = findViewById(permissionSecondContentId);
        mPermissionContentTV.setMovementMethod(LinkMovementMethod.getInstance());
        // Ordered after setMovementMethod, which turns clickability on; links still respond
        // through the movement method.
        mPermissionContentTV.setClickable(false);

        int permissionSecondQuitBtnId = MSDKPolicyResourceUtil.getId(context, "msdk_permission_second_quit_btn");
        mPermissionQuitBtn = mPermissionLayout.findViewById(permissionSecondQuitBtnId);
        mPermissionQuitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MSDKPolicyLog.d(context, "MSDKPolicyActivity", "PermissionLayoutSecond - Quit Button Click");

                // The listener may be unset or cleared by onDestroy, and then a quit tap is only
                // logged.
                if(mListener != null) {
                    mListener.onQuitBtnClick();
                }
            }
        });

        int permissionSecondSettingBtnId = MSDKPolicyResourceUtil.getId(context, "msdk_permission_second_setting_btn");
        mPermissionSettingBtn = mPermissionLayout.findViewById(permissionSecondSettingBtnId);
        mPermissionSettingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MSDKPolicyLog.d(context, "MSDKPolicyActivity", "PermissionLayoutSecond - Setting Button Click");

                // As with quit, a setting tap without a listener only writes the log line.
                if(mListener != null) {
                    mListener.onSettingBtnClick();
                }
            }
        });

        int permissionSecondConfirmBtnId = MSDKPolicyResourceUtil.getId(context, "msdk_permission_second_confirm_btn");
        mPermissionConfirmBtn = mPermissionLayout.findViewById(permissionSecondConfirmBtnId);
        mPermissionConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MSDKPolicyLog.d(context, "MSDKPolicyActivity", "PermissionLayoutSecond - Confirm Button Click");

                if(mListener != null) {
                    // Also fires only while the button is enabled, since a disabled Button
                    // delivers no click; see enableConfirmButton.
                    mListener.onConfirmBtnClick();
                }
            }
        });
    }

    public void setLayoutVisibility(int visibility) {
        if(mPermissionLayout != null)
            mPermissionLayout.setVisibility(visibility);
    }

    public void setPermissionContent(CharSequence charSequence) {
        if(mPermissionContentTV != null)
            mPermissionContentTV.setText(charSequence);
    }

    /**
     * Passing false keeps the confirm button visible but stops it from calling onConfirmBtnClick
     * until it is enabled again.
     */
    public void enableConfirmButton(boolean isEnable){
        if(mPermissionConfirmBtn != null)
            mPermissionConfirmBtn.setEnabled(isEnable);
    }

    public void setPermissionContentWithHtml(String html) {
        Spanned spanned = null;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {// 如果希大于等于7.0使用新的方法
            // Compact mode plus single line breaks after divs, headings, lists, list items and
            // paragraphs.
            int htmlMode = Html.FROM_HTML_MODE_COMPACT
                    | Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV
                    | Html.FROM_HTML_SEPARATOR_LINE_BREAK_HEADING
                    | Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST
                    | Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM
                    | Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH;

            spanned = Html.fromHtml(html, htmlMode);
        } else {
            // Legacy parse for devices below Android 7.0, which lack the flags overload.
            spanned = Html.fromHtml(html);
        }

        setPermissionContent(spanned);
    }

    /**
     * Takes a View visibility constant; for example View.GONE removes the quit button from the
     * layout, while View.INVISIBLE keeps its space.
     */
    public void setQuitBtnVisible(int visibility) {
        if(mPermissionQuitBtn != null)
            mPermissionQuitBtn.setVisibility(visibility);
    }

    public void setSettingBtnVisible(int visibility) {
        if(mPermissionSettingBtn != null)
            mPermissionSettingBtn.setVisibility(visibility);
    }

    public void setConfirmBtnVisible(int visibility) {
        if(mPermissionConfirmBtn != null)
            mPermissionConfirmBtn.setVisibility(visibility);
    }

    /**
     * Clears references only; the views stay attached, so later setter and enableConfirmButton
     * calls fall through their null checks and do nothing.
     */
    public void onDestroy() {
        mContext = null;

        mListener = null;

        mPermissionLayout = null;

        mPermissionContentTV = null;

        mPermissionQuitBtn = null;

        mPermissionSettingBtn = null;

        mPermissionConfirmBtn = null;
    }

    /**
     * All three methods must be implemented; each one matches exactly one button in the panel.
     */
    public interface OnClickListener {
        void onQuitBtnClick();

        void onSettingBtnClick();

        void onConfirmBtnClick();
    }
}
