package com.elvano.sdk.gtarcade.common.view;

import android.content.Context;
import android.widget.Button;

/**
 * The SDK's button: text as written, no shadow.
 */
public class CustomButton extends Button {

    public CustomButton(Context context) {
        super(context);
        setAllCaps(false);
        setStateListAnimator(null);
    }
}
