/*
 * A RelativeLayout that inflates the privacy-policy screen into itself and shows policy text,
 * either plain or as HTML with clickable links. It forwards reject and confirm button taps to the
 * listener set through setOnClickListener. It must be built with an Activity context, because
 * initPolicyLayout casts the context to Activity. After onDestroy clears the references, the
 * setters do nothing and button taps are no longer forwarded.
 */
package com.tencent.gcloud.msdk.core.policy;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class MSDKPolicyLayout extends RelativeLayout {

	//上下文
	private Activity mContext = null;
	//本类的接口，用于处理拒绝和统一按钮的响应事件
	private OnClickListener mListener;

	//布局
	private RelativeLayout mPolicyLayout = null;
	//隐私文本文字框
	private TextView mPolicyContentTV = null;

	private Button mPolicyRejectBtn = null;
	private Button mPolicyConfirmBtn = null;

	public MSDKPolicyLayout(Context context) {
		super(context);
		initPolicyLayout(context);
	}

	public MSDKPolicyLayout(Context context, AttributeSet atts) {
		super(context, atts);
		initPolicyLayout(context);
	}

	private void initPolicyLayout(Context context) {

		// Throws ClassCastException when the context is not an Activity, for example an
		// application context.
		mContext = (Activity) context;

		//初始化布局(inflate)

		//layout布局的布局id
		int policyLayoutId = MSDKPolicyResourceUtil.getLayoutId(context, "msdk_policy_layout");

		//从layout的xml布局渲染生成View
		mPolicyLayout = (RelativeLayout) LayoutInflater.from(context).inflate(policyLayoutId, this);

		//layout布局中隐私政策文字框ID
		int policyContentTvId = MSDKPolicyResourceUtil.getId(context, "msdk_policy_content_tv");
		mPolicyContentTV = mPolicyLayout.findViewById(policyContentTvId);
		mPolicyContentTV.setMovementMethod(LinkMovementMethod.getInstance());
		// setMovementMethod marks the text view clickable, so this call has to come after it to
		// turn that back off.
		mPolicyContentTV.setClickable(false);

		//layout布局中隐私政策拒绝按钮ID
		int policyRejectBtnId = MSDKPolicyResourceUtil.getId(context, "msdk_policy_reject_btn");
		mPolicyRejectBtn = mPolicyLayout.findViewById(policyRejectBtnId);
		mPolicyRejectBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Taps that arrive before a listener is set, or after onDestroy, are dropped
				// without logging.
				if (mListener != null) {
					MSDKPolicyLog.d(mContext, "MSDKPolicyActivity", "PolicyLayout - Reject Button Click");
					mListener.onRejectBtnClick();
				}
			}
		});

		//layout布局中隐私政策确认按钮ID
		int policyConfirmBtnId = MSDKPolicyResourceUtil.getId(context, "msdk_policy_confirm_btn");
		mPolicyConfirmBtn = mPolicyLayout.findViewById(policyConfirmBtnId);
		mPolicyConfirmBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (mListener != null) {
					MSDKPolicyLog.d(mContext, "MSDKPolicyActivity", "PolicyLayout - Confirm Button Click");
					mListener.onConfirmBtnClick();
				}
			}
		});
	}

	/**
	 * Takes this class's own OnClickListener. Inside this class that name hides
	 * View.OnClickListener, which is why the button handlers spell the View type out.
	 */
	void setOnClickListener(OnClickListener listener) {
		mListener = listener;
	}

	/**
	 * 设置"隐私政策概要信息"入口文本显示的内容，支持字符与字体的任意显示
	 * @param contentTxt  隐私政策文本内容
	 */
	public void setPolicyContent(CharSequence contentTxt) {
		if (mPolicyContentTV != null) {
			mPolicyContentTV.setText(contentTxt);
		}
	}

	public void setPolicyContentWithHtml(String contentTxt) {
		CharSequence realTxt;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			// FROM_HTML_MODE_COMPACT needs API 24 (N), so older devices use the one-argument form.
			// Links in the markup become spans that the LinkMovementMethod set in initPolicyLayout
			// can open.
			realTxt = Html.fromHtml(contentTxt, Html.FROM_HTML_MODE_COMPACT);
		} else {
			realTxt = Html.fromHtml(contentTxt);
		}
		setPolicyContent(realTxt);
	}

	/**
	 * 设置隐私政策概要信息文本的可视化
	 * @param visibility
	 */
	public void setLayoutVisibility(int visibility) {
		if (mPolicyLayout != null) {
			mPolicyLayout.setVisibility(visibility);
		}
	}

	/**
	 * Only clears references; the inflated child views stay attached to this layout.
	 */
	public void onDestroy() {
		mContext = null;
		mListener = null;
		mPolicyLayout = null;
		mPolicyContentTV = null;
		mPolicyRejectBtn = null;
		mPolicyConfirmBtn = null;
	}

	public interface OnClickListener {

		public abstract void onRejectBtnClick();

		public abstract void onConfirmBtnClick();
	}
}
