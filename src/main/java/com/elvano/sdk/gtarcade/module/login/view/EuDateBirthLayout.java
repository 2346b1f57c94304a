/*
 * Builds the EU date-of-birth screen in code as a column: a title, a hint, a white tappable date
 * row with the date text and an arrow, and a Continue button. The owner fills the hint, writes and
 * reads the chosen date as text, flips the arrow and attaches the row and Continue listeners.
 */
package com.elvano.sdk.gtarcade.module.login.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvano.sdk.gtarcade.common.util.LayoutUtils;
import com.elvano.sdk.gtarcade.common.util.Tools;
import com.elvano.sdk.gtarcade.common.view.CustomTextView;
import com.elvano.sdk.gtarcade.common.view.SmallBtnLayout;

/**
 * 欧盟出生日期界面: title, hint, the date field with its arrow, and Continue.
 */
public class EuDateBirthLayout extends LinearLayout {
    /**
     * Holds the chosen date only as display text; getData reads it back from here.
     */
    private TextView mDateView;
    private TextView mArrowView;
    /**
     * The tap target for the whole date row; setImageViewListener attaches to this row, not to an
     * image.
     */
    private LinearLayout mDateRow;
    /**
     * Only the left button is set up here, and it carries the Continue label.
     */
    private SmallBtnLayout mBtnLayout;

    public EuDateBirthLayout(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setBackgroundColor(0xfff5f5f5);
        // A 30dp side margin shared by the hint and the date row, so their edges line up.
        int margin = LayoutUtils.dpToPx(context, 30);

        TextView title = new CustomTextView(context);
        title.setText(Tools.getString(context, "gta_eu_date_birth_title"));
        title.setTextColor(Color.BLACK);
        title.setTextSize(16);
        LayoutParams paramsTitle = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        paramsTitle.topMargin = LayoutUtils.dpToPx(context, 24);

        TextView hint = new CustomTextView(context);
        hint.setText(Tools.getString(context, "gta_eu_date_birth_hint"));
        hint.setTextColor(0xff666666);
        hint.setTextSize(12);
        LayoutParams paramsHint = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        paramsHint.setMargins(margin, LayoutUtils.dpToPx(context, 16), margin, 0);

        mDateRow = new LinearLayout(context);
        mDateRow.setBackgroundColor(Color.WHITE);
        mDateRow.setGravity(Gravity.CENTER_VERTICAL);
        int pad = LayoutUtils.dpToPx(context, 10);
        mDateRow.setPadding(pad, 0, pad, 0);
        mDateView = new CustomTextView(context);
        mDateView.setTextColor(Color.BLACK);
        mDateView.setHintTextColor(0xffbbbbbb);
        mDateView.setTextSize(14);
        mArrowView = new CustomTextView(context);
        mArrowView.setTextColor(Color.GRAY);
        // Starts with the arrow in its closed state, pointing down.
        showHideArrow(false);
        // Width 0 with weight 1 gives the date text all the row's width left after the arrow,
        // which keeps the arrow at the right edge.
        mDateRow.addView(mDateView, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        mDateRow.addView(mArrowView);
        // The date row has a fixed height of 40dp.
        LayoutParams paramsDate = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LayoutUtils.dpToPx(context, 40));
        paramsDate.setMargins(margin, LayoutUtils.dpToPx(context, 16), margin, 0);

        mBtnLayout = new SmallBtnLayout(context);
        // The flags (true, false) are passed on to SmallBtnLayout as given.
        mBtnLayout.setVisible(true, false);
        mBtnLayout.setLeftText(Tools.getString(context, "gta_continue"));
        LayoutParams paramsBottom = new LayoutParams(LayoutUtils.dpToPx(context, 270), ViewGroup.LayoutParams.WRAP_CONTENT);
        paramsBottom.topMargin = LayoutUtils.dpToPx(context, 40);

        // The order of these addView calls sets the top-to-bottom order on screen.
        addView(title, paramsTitle);
        addView(hint, paramsHint);
        addView(mDateRow, paramsDate);
        addView(mBtnLayout, paramsBottom);
    }

    /**
     * The hint shows only while the date text is empty.
     */
    public void setDataHint(String hint) {
        mDateView.setHint(hint);
    }

    public void setData(String data) {
        mDateView.setText(data);
    }

    public String getData() {
        // Returns "" until setData or the user has put a date in.
        return mDateView.getText().toString();
    }

    public void setClickable(boolean continueClickable, boolean other) {
        // Passes both flags on to the button layout; the first one governs Continue.
        mBtnLayout.setClickable(continueClickable, other);
    }

    /** Arrow up while the picker is open, down otherwise. */
    public void showHideArrow(boolean open) {
        mArrowView.setText(open ? "\u25b2" : "\u25bc");
    }

    public void setOnContinueListener(OnClickListener listener) {
        mBtnLayout.setLeftButtonListener(listener);
    }

    public void setImageViewListener(OnClickListener listener) {
        mDateRow.setOnClickListener(listener);
    }
}
