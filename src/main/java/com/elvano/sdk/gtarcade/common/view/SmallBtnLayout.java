/*
 * Builds a horizontal row of two rounded orange buttons, 40 dp high with 10 dp between them, that
 * share the width equally. Callers set text, listeners, visibility and enabled state for each
 * button through paired setters. The right button's color can also be replaced, as the date picker
 * does for its gray cancel button.
 */
package com.elvano.sdk.gtarcade.common.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.elvano.sdk.gtarcade.common.util.LayoutUtils;

/**
 * A row of two short buttons, left and right.
 */
public class SmallBtnLayout extends LinearLayout {
    private final Button mLeftButton;
    private final Button mRightButton;

    public SmallBtnLayout(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        mLeftButton = createButton(context, 0xfff5a623);
        mRightButton = createButton(context, 0xfff5a623);
        // Width 0 with weight 1 splits the row width between the visible buttons instead of sizing
        // them by text length.
        LayoutParams left = new LayoutParams(0, LayoutUtils.dpToPx(context, 40), 1);
        LayoutParams right = new LayoutParams(0, LayoutUtils.dpToPx(context, 40), 1);
        right.leftMargin = LayoutUtils.dpToPx(context, 10);
        addView(mLeftButton, left);
        addView(mRightButton, right);
    }

    private Button createButton(Context context, int color) {
        Button button = new CustomButton(context);
        button.setTextColor(Color.WHITE);
        button.setTextSize(14);
        button.setPadding(0, 0, 0, 0);
        button.setBackground(background(context, color));
        return button;
    }

    /**
     * Each call makes a new drawable with 4 dp corners, so the buttons never share one and
     * recoloring the right one leaves the left untouched.
     */
    private static GradientDrawable background(Context context, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(LayoutUtils.dpToPx(context, 4));
        return drawable;
    }

    public void setVisible(boolean left, boolean right) {
        // GONE removes the button from layout, so the other button's weight gives it the freed
        // width.
        mLeftButton.setVisibility(left ? View.VISIBLE : View.GONE);
        mRightButton.setVisibility(right ? View.VISIBLE : View.GONE);
    }

    public void setRightBackgroundDrawable(Context context, int color) {
        mRightButton.setBackground(background(context, color));
    }

    public void setLeftText(String text) {
        mLeftButton.setText(text);
    }

    public void setRightText(String text) {
        mRightButton.setText(text);
    }

    public void setLeftButtonListener(OnClickListener listener) {
        mLeftButton.setOnClickListener(listener);
    }

    public void setRightButtonListener(OnClickListener listener) {
        mRightButton.setOnClickListener(listener);
    }

    /**
     * Disabled buttons ignore taps and are drawn at half opacity; EuSelectRegionModel uses this to
     * block Continue while it has no countries.
     */
    public void setClickable(boolean left, boolean right) {
        mLeftButton.setEnabled(left);
        mLeftButton.setAlpha(left ? 1f : 0.5f);
        mRightButton.setEnabled(right);
        mRightButton.setAlpha(right ? 1f : 0.5f);
    }
}
