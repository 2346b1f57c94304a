package com.elvano.sdk.gtarcade.common.view;

import android.content.Context;

/**
 * A button that takes no taps until a listener is set.
 */
public class UnClickableBtn extends CustomButton {

    public UnClickableBtn(Context context) {
        super(context);
        setClickable(false);
    }
}
