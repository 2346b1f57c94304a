/*
 * Builds the EU user-agreement screen as a column: a 330×211dp agreement card built from the info
 * list, then a 270dp button row with Agree on the left and Disagree on the right. The owner
 * attaches the two button listeners and gets the card's WebView to load pages into it.
 */
package com.elvano.sdk.gtarcade.module.login.view;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.elvano.sdk.gtarcade.common.util.LayoutUtils;
import com.elvano.sdk.gtarcade.common.util.Tools;
import com.elvano.sdk.gtarcade.common.view.EuUserAgreementCenterLayout;
import com.elvano.sdk.gtarcade.common.view.SmallBtnLayout;
import com.elvano.sdk.gtarcade.module.base.AgreementInfo;

import java.util.List;

/**
 * 欧盟用户协议界面: the agreement card and Agree / Disagree.
 */
public class EuUserAgreementLayout extends LinearLayout {
    private EuUserAgreementCenterLayout mCenterLayout;
    private SmallBtnLayout mBtnLayout;

    public EuUserAgreementLayout(Context context, List<AgreementInfo> listInfo) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setBackgroundColor(0xfff5f5f5);
        setPadding(0, LayoutUtils.dpToPx(context, 24), 0, 0);

        // The agreement card is built from listInfo.
        mCenterLayout = new EuUserAgreementCenterLayout(context, listInfo);
        mBtnLayout = new SmallBtnLayout(context);
        mBtnLayout.setVisible(true, true);
        // The right-hand Disagree button gets a grey background.
        mBtnLayout.setRightBackgroundDrawable(context, 0xff9b9b9b);
        mBtnLayout.setLeftText(Tools.getString(context, "agree"));
        mBtnLayout.setRightText(Tools.getString(context, "disagree"));

        LayoutParams paramsBottom = new LayoutParams(LayoutUtils.dpToPx(context, 270), ViewGroup.LayoutParams.WRAP_CONTENT);
        paramsBottom.topMargin = LayoutUtils.dpToPx(context, 16);
        // The card has a fixed size of 330×211dp, and the buttons sit 16dp below it.
        addView(mCenterLayout, new LayoutParams(LayoutUtils.dpToPx(context, 330), LayoutUtils.dpToPx(context, 211)));
        addView(mBtnLayout, paramsBottom);
    }

    /**
     * The left button is Agree.
     */
    public void setOnLeftButtonListener(OnClickListener listener) {
        mBtnLayout.setLeftButtonListener(listener);
    }

    /**
     * The right button is Disagree.
     */
    public void setOnRightButtonListener(OnClickListener listener) {
        mBtnLayout.setRightButtonListener(listener);
    }

    public WebView getWebView() {
        return mCenterLayout.getWebView();
    }
}
