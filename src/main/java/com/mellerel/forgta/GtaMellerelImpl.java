/*
 * Connects the plugin framework to a login manager. init stores the activity, points the SDK
 * config at the configured server URL, and forwards every result the login manager reports as a
 * module result through callBack. The SDK init and the getfbid lookup each run on a new background
 * thread, while login and logout run on the caller's thread. A full-screen text view with the app
 * name serves as a logo overlay, and mLogo records whether it is present. invoke needs init to
 * have run first, because it uses mActivity and the login callback set there.
 */
package com.mellerel.forgta;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvano.sdk.gtarcade.common.util.Tools;
import com.elvano.sdk.gtarcade.config.SdkConfig;
import com.elvano.sdk.gtarcade.module.login.LoginManager;
import com.mellerel.framework.MelleRelPlugin;
import com.mellerel.framework.util.MelleRelLog;

import java.util.Map;

/**
 * The "platform" module on the GTArcade SDK: init, login (with the EU consent screens), logout,
 * the Facebook id lookup and the publisher's logo screen.
 */
public class GtaMellerelImpl extends MelleRelPlugin {
    private static final String TAG = "GtaMellerelImpl";
    /**
     * Set as the view tag of the logo overlay, so the overlay can be found in the view tree by
     * this tag.
     */
    public static final String LOGO_TAG = "mellerel_logo";
    /**
     * Set by init and used by invoke and showLogo, so both need init to have run.
     */
    private Activity mActivity;
    /**
     * The logo view while it is on screen and null otherwise; it is read and written only inside
     * the UI-thread runnable of showLogo.
     */
    private View mLogo;

    @Override
    public void init(final Activity activity) {
        mActivity = activity;
        // configString gives "" for an absent key, so a missing server_url sets an empty URL
        // rather than null.
        SdkConfig.getInstance().setServerUrl(configString("server_url"));
        // Registered before the SDK is initialized, so every later result the manager reports,
        // including login results, goes back through callBack under the manager's own function
        // name.
        LoginManager.getInstance().setCallback(new LoginManager.LoginCallback() {
            @Override
            public void onResult(String function, String json) {
                callBack(function, json);
            }
        });
        // Only a Boolean true shows the logo; a missing key or the string "true" does not.
        if (Boolean.TRUE.equals(mConfig.get("show_logo"))) {
            showLogo(true);
        }
        // The SDK init may block, so it runs off the caller's thread, and its JSON result is
        // reported as the "init" result.
        background(new Runnable() {
            @Override
            public void run() {
                callBack("init", LoginManager.getInstance().init(activity));
            }
        });
    }

    @Override
    public Object invoke(String function, Map<String, Object> params) {
        if ("login".equals(function)) {
            // Nothing is reported here; the login result arrives through the callback registered
            // in init.
            LoginManager.getInstance().login(mActivity);
        } else if ("logout".equals(function)) {
            callBack("logout", LoginManager.getInstance().logout(mActivity));
        } else if ("hasLogout".equals(function)) {
            return true;
        } else if ("getfbid".equals(function)) {
            background(new Runnable() {
                @Override
                public void run() {
                    callBack("getfbid", LoginManager.getInstance().getFbId(mActivity));
                }
            });
        } else if ("showLogo".equals(function)) {
            // The logo is shown unless params holds Boolean false under "showLogo"; null params, a
            // missing key or the string "false" all show it.
            showLogo(params == null || !Boolean.FALSE.equals(params.get("showLogo")));
        } else {
            MelleRelLog.e(TAG, "no function " + function);
        }
        // Every other function returns null, so invokeInt gives 0 and invokeString gives "".
        return null;
    }

    private void showLogo(final boolean show) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Both checks run on the UI thread, so two quick show calls add only one overlay
                // and a repeated hide does nothing.
                if (show && mLogo == null) {
                    TextView logo = new TextView(mActivity);
                    logo.setTag(LOGO_TAG);
                    logo.setText(Tools.getAppName(mActivity));
                    logo.setTextSize(32);
                    logo.setTextColor(Color.WHITE);
                    logo.setBackgroundColor(Color.BLACK);
                    logo.setGravity(Gravity.CENTER);
                    // With MATCH_PARENT in both directions, the overlay covers the whole content
                    // area on top of the views already there.
                    mActivity.addContentView(logo, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
                    mLogo = logo;
                } else if (!show && mLogo != null) {
                    ((ViewGroup) mLogo.getParent()).removeView(mLogo);
                    mLogo = null;
                }
            }
        });
    }

    /**
     * Each task gets its own new thread, so two background tasks have no guaranteed order.
     */
    private static void background(Runnable task) {
        new Thread(task, "GtaMellerelImpl").start();
    }
}
