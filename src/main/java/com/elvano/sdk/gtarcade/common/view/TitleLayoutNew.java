/*
 * Builds a title bar with two 32 dp wide text buttons pinned to the left and right edges, both
 * hidden until enabled. The left one calls the host activity's onBackPressed, so in an SdkActivity
 * the model's Back handling runs. The right one calls finish directly, which skips that handling
 * and leaves the model's onDestroy to react. Taps do nothing when the context is not an Activity.
 */
package com.elvano.sdk.gtarcade.common.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvano.sdk.gtarcade.common.util.LayoutUtils;

/**
 * Title bar of an SDK screen: Back acts as the system Back of its activity, Close closes it.
 */
public class TitleLayoutNew extends RelativeLayout {
    private final TextView mBack;
    private final TextView mClose;

    public TitleLayoutNew(final Context context) {
        super(context);
        mBack = createButton(context, "\u2039", ALIGN_PARENT_LEFT);
        mClose = createButton(context, "\u00d7", ALIGN_PARENT_RIGHT);
        mBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (context instanceof Activity) {
                    ((Activity) context).onBackPressed();
                }
            }
        });
        mClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }
        });
        // INVISIBLE rather than GONE keeps each button's space, so the bar lays out the same
        // whether the buttons show or not.
        setEnableBack(false);
        setEnableClose(false);
    }

    private TextView createButton(Context context, String text, int rule) {
        TextView view = new CustomTextView(context);
        view.setText(text);
        view.setTextSize(20);
        view.setTextColor(Color.GRAY);
        view.setGravity(Gravity.CENTER);
        LayoutParams params = new LayoutParams(LayoutUtils.dpToPx(context, 32), LayoutParams.MATCH_PARENT);
        params.addRule(rule);
        addView(view, params);
        return view;
    }

    public void setEnableBack(boolean enable) {
        mBack.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
    }

    public void setEnableClose(boolean enable) {
        mClose.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
    }
}
