/*
 * Builds the EU data-transfer consent panel: a title bar with back and close, a fixed-height
 * scrolling text block, and an agree/disagree button row, stacked vertically and centered
 * horizontally. The consent text is filled in with the app name. Its "Privacy Policy" phrase
 * becomes a link that opens the privacy page through UiManager, and repeat taps within two seconds
 * are ignored. Callers attach behaviour only through the listener and clickable setters, which all
 * forward to the button row.
 */
package com.elvano.sdk.gtarcade.module.login.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elvano.sdk.gtarcade.common.util.CustomClickUrlSpan;
import com.elvano.sdk.gtarcade.common.util.LayoutUtils;
import com.elvano.sdk.gtarcade.common.util.Tools;
import com.elvano.sdk.gtarcade.common.view.CustomTextView;
import com.elvano.sdk.gtarcade.common.view.SmallBtnLayout;
import com.elvano.sdk.gtarcade.common.view.TitleLayoutNew;
import com.elvano.sdk.gtarcade.module.UiManager;
import com.elvano.sdk.gtarcade.module.base.GtaLog;

/**
 * 欧盟数据收集同意界面
 *
 */
public class EuDataCollectionLayout extends LinearLayout {

	/**
	 * Button row that every public setter forwards to; the left button is agree and the right is
	 * disagree.
	 */
	private SmallBtnLayout mBtnLayout;
	private TextView textView;

	//超时,点击事件
	private long mTimeOut = 2000;
	/**
	 * Time in milliseconds of the last link tap that opened the page; the starting value of 0 lets
	 * the first tap through.
	 */
	private long mLastLinkTime = 0;

	public EuDataCollectionLayout(Context context) {
		super(context);

		init(context);
	}

	private void init(Context context) {
		// 标题栏
		TitleLayoutNew titleLayout = new TitleLayoutNew(context);
		titleLayout.setEnableBack(true);
		titleLayout.setEnableClose(true);
		LinearLayout.LayoutParams paramsTop = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				LayoutUtils.dpToPx(context, 32));

		int padding = LayoutUtils.dpToPx(context, 8);

		paramsTop.setMargins(padding, 0,
				padding, 0);

		ScrollView scrollView = centerScrollView(context);

		// 取消越界滚动效果
		scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		//取消垂直滚动条
		scrollView.setVerticalScrollBarEnabled(false);
		//取消水平滚动条
		scrollView.setHorizontalScrollBarEnabled(false);
		// The scroll area has a fixed height of 208 dp, so long text scrolls inside it instead of
		// pushing the buttons down.
		LinearLayout.LayoutParams paramsCenter = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				LayoutUtils.dpToPx(context, 208));

		paramsCenter.leftMargin = LayoutUtils.dpToPx(context, 30);
		paramsCenter.rightMargin = LayoutUtils.dpToPx(context, 30);

		// 短按钮布局
		mBtnLayout = new SmallBtnLayout(context);
		mBtnLayout.setVisible(true, true);
		// Only the right (disagree) button gets this separate background color, which sets it
		// apart from agree.
		mBtnLayout.setRightBackgroundDrawable(context, 0xff9b9b9b);
		mBtnLayout.setLeftText(Tools.getString(context, "agree"));
		mBtnLayout.setRightText(Tools.getString(context, "disagree"));

		LinearLayout.LayoutParams paramsBottom = new LinearLayout.LayoutParams(LayoutUtils.dpToPx(context, 270),
				ViewGroup.LayoutParams.WRAP_CONTENT);
		paramsBottom.topMargin = LayoutUtils.dpToPx(context, 12);
		paramsBottom.bottomMargin = LayoutUtils.dpToPx(context, 16);
		paramsBottom.leftMargin = LayoutUtils.dpToPx(context, 30);
		paramsBottom.rightMargin = LayoutUtils.dpToPx(context, 30);

		// Children are added in on-screen order for this vertical layout: title, then scroll area,
		// then buttons.
		addView(titleLayout, paramsTop);
		addView(scrollView, paramsCenter);
		addView(mBtnLayout, paramsBottom);

		setPadding(0, LayoutUtils.dpToPx(context, 8), 0, 0);
		setBackgroundColor(0xfff5f5f5);
		setGravity(Gravity.CENTER_HORIZONTAL);
		setOrientation(LinearLayout.VERTICAL);
	}

	private ScrollView centerScrollView(final Context context) {
		ScrollView scrollView = new ScrollView(context);
		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setBackgroundColor(Color.TRANSPARENT);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.CENTER;

		String text = "Example Studio Co. and Sample Publisher Inc. are joint controllers" +
				" of most data processed through your use of %1$s (Android). We will process your data" +
				" outside the European Economic Area including Singapore, the United States and People's " +
				"Republic of China in order to provide the service. Please note that there are risks" +
				" in such a transfer including your data being subject to differing legal regimes " +
				"which may not afford it the same level of protection as that available in the country " +
				"in which you are located. For more information please see our Privacy Policy. By clicking" +
				" on “Agree” below, you agree to the transfer of your data outside the European Economic Area.";

		// %1$s in the text is replaced by the app name. The link offsets below are looked up in
		// this formatted string, not the template.
		String textHint = String.format(text, Tools.getAppName(context));

		textView = new CustomTextView(context);
		textView.setText(textHint);
		textView.setGravity(Gravity.START);
		textView.setTextColor(Color.BLACK);
		textView.setTextSize(12);
		textView.setFocusable(false);
		textView.setPadding(LayoutUtils.dpToPx(context, 16), LayoutUtils.dpToPx(context, 20), LayoutUtils.dpToPx(context, 16), LayoutUtils.dpToPx(context, 20));
		// LinkMovementMethod sends taps on the text to the clickable span below; without it the
		// link would not respond.
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		linearLayout.addView(textView);

		// Built from the text view's content, which equals textHint, so the offsets found in
		// textHint line up with this spannable.
		SpannableString spannable = new SpannableString(textView.getText());

		// Debounce example: a tap opens the page and records its time; a tap 1500 ms later is
		// ignored because 1500 < 2000; a tap 2100 ms after the first opens it again. Ignored taps
		// do not update mLastLinkTime.
		CustomClickUrlSpan myURLSpan = new CustomClickUrlSpan(new CustomClickUrlSpan.OnLinkClickListener() {
			@Override
			public void onLinkClick(View view) {
				//点击超时
				if(System.currentTimeMillis() - mLastLinkTime< mTimeOut){
					GtaLog.d("跳转需要时间,高抬贵手");
					return;
				}

				mLastLinkTime = System.currentTimeMillis();
				// 跳转隐私条例
				UiManager.getInstance().loadWeb(context, "http://sdk.example/protocol/euPrivacy", false, false, false);
			}
		});

		String linkText = "Privacy Policy";

		// The phrase must appear in the formatted text, since indexOf returns -1 otherwise and the
		// span bounds would be invalid. Only the first occurrence becomes the link.
		spannable.setSpan(myURLSpan,
				textHint.indexOf(linkText),
				textHint.indexOf(linkText) + linkText.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		// Replaces the plain text set earlier, so the link exists only from here on.
		textView.setText(spannable);

		scrollView.addView(linearLayout, params);
		scrollView.setBackgroundColor(Color.WHITE);

		return scrollView;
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
