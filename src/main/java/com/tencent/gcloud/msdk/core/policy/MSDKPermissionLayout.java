/*
 * Builds a permission notice panel by inflating a layout resource, found by name at runtime, into
 * this RelativeLayout, and passes taps on its one confirm button to a listener supplied by the
 * caller. The constructor wires every child view, so the text and visibility setters work right
 * after construction. After onDestroy drops the references, each setter does nothing and confirm
 * taps reach no listener.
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

public class MSDKPermissionLayout extends RelativeLayout {
    private Activity mContext;
    private RelativeLayout mPermissionLayout;
    private TextView mPermissionContentTV;
    private Button mPermissionConfirmBtn;

    private OnClickListener mListener;
    /**
     * Takes the nested interface type, so it overloads View.setOnClickListener rather than
     * overriding it; it does not make the panel clickable, it only stores the callback the confirm
     * button forwards to.
     */
    void setOnClickListener(OnClickListener listener) {
        mListener = listener;
    }

    public MSDKPermissionLayout(Context context) {
        super(context);
        initPermissionLayout(context);
    }

    public MSDKPermissionLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initPermissionLayout(context);
    }

    private void initPermissionLayout(final Context context) {
        // The cast throws ClassCastException if the view is built from a context that is not an
        // Activity, such as the application context.
        mContext = (Activity) context;
        // permission layout
        int permissionLayoutId = MSDKPolicyResourceUtil.getLayoutId(context, "msdk_permission_layout");
        // With a non-null root, inflate attaches the inflated children to this view and returns
        // the root, so mPermissionLayout is this view itself and setLayoutVisibility shows or
        // hides the whole panel.
        mPermissionLayout = (RelativeLayout) LayoutInflater.from(context).inflate(permissionLayoutId, this);

        int permissionContentId = MSDKPolicyResourceUtil.getId(context, "msdk_permission_content_tv");
        mPermissionContentTV = findViewById(permissionContentId);
        mPermissionContentTV.setMovementMethod(LinkMovementMethod.getInstance());
        // Must come after setMovementMethod, which sets the TextView clickable; links are still
        // handled through the movement method.
        mPermissionContentTV.setClickable(false);

        int permissionConfirmBtnId = MSDKPolicyResourceUtil.getId(context, "msdk_permission_confirm_btn");
        mPermissionConfirmBtn = mPermissionLayout.findViewById(permissionConfirmBtnId);
        mPermissionConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MSDKPolicyLog.d(context, "MSDKPolicyActivity", "PermissionLayout - Confirm Button Click");

                // Null before a listener is set and again after onDestroy, in which case the tap
                // is only logged.
                if(mListener != null) {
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

    public void setPermissionContentWithHtml(String html) {
        Spanned spanned = null;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {// 如果希大于等于7.0使用新的方法
            // Combines compact mode with single line breaks after divs, headings, lists, list
            // items and paragraphs.
            int htmlMode = Html.FROM_HTML_MODE_COMPACT
                    | Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV
                    | Html.FROM_HTML_SEPARATOR_LINE_BREAK_HEADING
                    | Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST
                    | Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM
                    | Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH;

            spanned = Html.fromHtml(html, htmlMode);
        } else {
            // Legacy one-argument parse, used below Android 7.0 where the flags overload does not
            // exist.
            spanned = Html.fromHtml(html);
        }

        setPermissionContent(spanned);
    }

    public void setConfirmBtnVisible(int visibility) {
        if(mPermissionConfirmBtn != null)
            mPermissionConfirmBtn.setVisibility(visibility);
    }

    /**
     * Only drops references; the views stay attached, so later setter calls fall through their
     * null checks and do nothing.
     */
    public void onDestroy() {
        mContext = null;

        mListener = null;

        mPermissionLayout = null;

        mPermissionContentTV = null;

        mPermissionConfirmBtn = null;
    }

    public interface OnClickListener {
        void onConfirmBtnClick();
    }
}
