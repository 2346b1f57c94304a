/*
 * An EditText for verify codes that keeps the cursor at the end of the text and swallows quick
 * repeat taps, so a double tap cannot open the copy and paste menu.
 */
package com.tencent.gcloud.msdk.api.login.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

public class MSDKVerifyCodeEditText extends EditText  {


	private long lastTime = 0;


	public MSDKVerifyCodeEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context,attrs,defStyle);

	}

	public MSDKVerifyCodeEditText(Context context, AttributeSet attrs) {
		super(context,attrs);
	}

	public MSDKVerifyCodeEditText(Context context) {
		super(context);

	}

	@Override
	protected void onSelectionChanged(int selStart, int selEnd){
		super.onSelectionChanged(selStart, selEnd);
		setSelection(getText().length());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean ret;
		switch (event.getAction()) {
			//双击Edittext防止弹出复制粘贴等菜单
			case MotionEvent.ACTION_DOWN:
				long currentTime = System.currentTimeMillis();
				 // A press counts as a repeat when it comes under 500 ms after the previous press.
				 // lastTime is updated in both branches, so presses at 1000, 1300 and 1700 ms are
				 // each within 500 ms of the one before: only the first is passed on.
				 if ((currentTime - lastTime) < 500) {
					 lastTime = currentTime;
					 ret = true;
				 }
				 else
				 {
					 lastTime = currentTime;
					 ret = super.onTouchEvent(event);
				 }
				break;
			default:
				ret = super.onTouchEvent(event);
				break;
		}
		return ret;
	}
}
