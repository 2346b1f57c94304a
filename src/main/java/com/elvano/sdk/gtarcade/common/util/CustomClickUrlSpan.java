/*
 * Makes a span of text tappable, draws it in a fixed color and passes each tap to an optional
 * listener. With no listener, a tap does nothing.
 */
package com.elvano.sdk.gtarcade.common.util;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class CustomClickUrlSpan extends ClickableSpan {
    private OnLinkClickListener mListener;

    public CustomClickUrlSpan(OnLinkClickListener listener) {
        mListener = listener;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        // Set after the super call so this color replaces the default link color that the super
        // call applies.
        ds.setColor(0xff0000ff);
    }

    @Override
    public void onClick(View widget) {
        if (mListener != null) {
            mListener.onLinkClick(widget);
        }
    }

    public interface OnLinkClickListener {
        void onLinkClick(View view);
    }
}
