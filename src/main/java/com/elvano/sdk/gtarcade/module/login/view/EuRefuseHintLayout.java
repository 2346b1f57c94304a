/*
 * Builds a vertical, centered panel shown when the player refuses data collection: a hint text of
 * up to ten lines above a back/exit button row. The hint starts as the refuse_data_collection
 * string and can be replaced with setHintContentText. Button actions come from the listener
 * setters, which forward to the button row.
 */
package com.elvano.sdk.gtarcade.module.login.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvano.sdk.gtarcade.common.util.LayoutUtils;
import com.elvano.sdk.gtarcade.common.util.Tools;
import com.elvano.sdk.gtarcade.common.view.CustomButton;
import com.elvano.sdk.gtarcade.common.view.CustomTextView;
import com.elvano.sdk.gtarcade.common.view.SmallBtnLayout;
import com.elvano.sdk.gtarcade.common.view.UnClickableBtn;

/**
 * 退出游戏布局
 *
 */
public class EuRefuseHintLayout extends LinearLayout {

	/**
	 * Button row behind all listener and clickable setters; the left button is back and the right
	 * is exit.
	 */
	private SmallBtnLayout mBtnLayout;

	/**
	 * Kept as a field so setHintContentText can replace the default text after construction.
	 */
	private TextView hintContent;

	public EuRefuseHintLayout(Context context) {
		super(context);

		init(context);
	}

	private void init(Context context) {

		hintContent = new CustomTextView(context);
		// Text past ten lines is not shown, so a longer replacement hint is cut off.
		hintContent.setMaxLines(10);
		hintContent.setText(Tools.getString(context, "refuse_data_collection"));
		hintContent.setGravity(Gravity.START);
		hintContent.setTextColor(Color.BLACK);
		hintContent.setTextSize(14);
		hintContent.setFocusable(false);

		LinearLayout.LayoutParams paramsHintContent = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		paramsHintContent.topMargin = LayoutUtils.dpToPx(context, 24);
		paramsHintContent.leftMargin = LayoutUtils.dpToPx(context, 30);
		paramsHintContent.rightMargin = LayoutUtils.dpToPx(context, 30);

		// 短按钮布局
		mBtnLayout = new SmallBtnLayout(context);
		mBtnLayout.setVisible(true, true);
		// Only the right (exit) button gets this separate background color.
		mBtnLayout.setRightBackgroundDrawable(context, 0xff9b9b9b);
		mBtnLayout.setLeftText(Tools.getString(context, "back"));
		mBtnLayout.setRightText(Tools.getString(context, "exit"));

		LinearLayout.LayoutParams paramsBottom = new LinearLayout.LayoutParams(LayoutUtils.dpToPx(context, 270),
				ViewGroup.LayoutParams.WRAP_CONTENT);
		paramsBottom.topMargin = LayoutUtils.dpToPx(context, 12);
		paramsBottom.bottomMargin = LayoutUtils.dpToPx(context, 16);

		addView(hintContent, paramsHintContent);
		addView(mBtnLayout, paramsBottom);

		setPadding(0, LayoutUtils.dpToPx(context, 8), 0, 0);
		setBackgroundColor(0xfff5f5f5);
		setGravity(Gravity.CENTER);
		setOrientation(LinearLayout.VERTICAL);
	}

	/**
	 * Builds a 270 x 40 dp centered button labelled exit, with white text over bgDrawable, and
	 * returns it with those layout params set. It is not added to this layout here.
	 */
	private Button createButton(Context context, Drawable bgDrawable) {
		CustomButton button = new UnClickableBtn(context);
		button.setText(Tools.getString(context, "exit"));
		button.setTextColor(Color.WHITE);
		button.setTextSize(14);
		button.setPadding(0, 4, 0, 0);
		button.setBackgroundDrawable(bgDrawable);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		params.width = LayoutUtils.dpToPx(context, 270);
		params.height = LayoutUtils.dpToPx(context, 40);
		params.gravity = Gravity.CENTER;

		button.setLayoutParams(params);

		return button;
	}

	/**
	 * Replaces whatever hint is showing, including the default set in init.
	 */
	public void setHintContentText(String textHint){
		hintContent.setText(textHint);
	}

	public void setOnLeftButtonListener(OnClickListener listener) {
		mBtnLayout.setLeftButtonListener(listener);
	}

	public void setOnRightButtonListener(OnClickListener listener) {
		mBtnLayout.setRightButtonListener(listener);
	}

	/**
	 * Passes both flags unchanged to the button row's setClickable.
	 */
	public void setOnClickable(boolean loginClickable, boolean registerClickable) {
		mBtnLayout.setClickable(loginClickable, registerClickable);
	}
}
