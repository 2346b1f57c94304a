package com.elvano.sdk.gtarcade.common.view;

import android.content.Context;
import android.widget.TextView;

/**
 * The SDK's text view: plain font, no extra font padding.
 */
public class CustomTextView extends TextView {

    public CustomTextView(Context context) {
        super(context);
        setIncludeFontPadding(false);
    }
}
