/*
 * Verification-code box in which a row of equal-width cells shows the digits, while a transparent
 * numeric edit field laid over the row takes the input. Each text change copies the typed
 * characters into the cells one by one. It then tells the listener whether the code is complete.
 */
package com.tencent.gcloud.msdk.api.login.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.gcloud.msdk.tools.IT;

/**
 * 描述：验证码输入框，每位一格；输入由一个覆盖在格子上的 MSDKVerifyCodeEditText 接收，
 * 位数取配置 MSDK_BIND_UI_VERIFY_CODE_LENGTH（默认6）
 */
public class MSDKVerifyCodeView extends RelativeLayout {

    public interface InputCompleteListener {
        void inputComplete();

        void invalidContent();
    }

    private final MSDKVerifyCodeEditText mEditText;
    private final TextView[] mCells;
    private InputCompleteListener mInputCompleteListener;

    public MSDKVerifyCodeView(Context context) {
        this(context, null);
    }

    public MSDKVerifyCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int length = IT.getConfig(MSDKBindUI.MSDK_BIND_UI_VERIFY_CODE_LENGTH, 6);
        // Zero or negative config values fall back to 6 cells.
        if (length <= 0) {
            length = 6;
        }
        LinearLayout cellRow = new LinearLayout(context);
        cellRow.setOrientation(LinearLayout.HORIZONTAL);
        mCells = new TextView[length];
        for (int i = 0; i < length; i++) {
            TextView cell = new TextView(context);
            cell.setGravity(Gravity.CENTER);
            cell.setTextColor(Color.parseColor("#FF333333"));
            cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            GradientDrawable border = new GradientDrawable();
            border.setStroke(2, Color.parseColor("#FFCCCCCC"));
            cell.setBackground(border);
            // Width 0 with weight 1 splits the row evenly among the cells. The margins and the
            // stroke width are in pixels, not dp.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
            params.setMargins(4, 0, 4, 0);
            cellRow.addView(cell, params);
            mCells[i] = cell;
        }
        addView(cellRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Added after the cell row, so it lies on top and receives the touches and the keyboard
        // input.
        mEditText = new MSDKVerifyCodeEditText(context);
        mEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Caps the input at the cell count, so afterTextChanged never sees more characters than
        // there are cells.
        mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
        // Transparent text, a transparent background and a hidden cursor leave only the cells
        // visible.
        mEditText.setTextColor(Color.TRANSPARENT);
        mEditText.setBackgroundColor(Color.TRANSPARENT);
        mEditText.setCursorVisible(false);
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Cells past the text length are emptied, so deleting a digit clears its cell.
                for (int i = 0; i < mCells.length; i++) {
                    mCells[i].setText(i < s.length() ? String.valueOf(s.charAt(i)) : "");
                }
                if (mInputCompleteListener != null) {
                    // Every change reports to the listener. With 6 cells, typing the fifth digit
                    // calls invalidContent and the sixth calls inputComplete; deleting one
                    // afterwards calls invalidContent again.
                    if (s.length() == mCells.length) {
                        mInputCompleteListener.inputComplete();
                    } else {
                        mInputCompleteListener.invalidContent();
                    }
                }
            }
        });
        addView(mEditText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public String getEditContent() {
        // Returns what has been typed so far, which may be shorter than the cell count.
        return mEditText.getText().toString();
    }

    public void setInputCompleteListener(InputCompleteListener listener) {
        mInputCompleteListener = listener;
    }
}
