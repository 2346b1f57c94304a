package com.mellerel.forgta;

import android.app.Activity;

import com.elvano.sdk.gtarcade.common.util.PreferenceTools;
import com.mellerel.framework.MelleRelManager;

/**
 * What the GTA plug-in shares with its host.
 */
public class PluginBase {

    /**
     * The Facebook access token of the logged-in player, as the last getfbid reply gave it; "" when
     * there is none.
     */
    public static String getFacebookToken() {
        Activity activity = MelleRelManager.getInstance().getActivity();
        return activity == null ? "" : PreferenceTools.getString(activity, "gta_facebook_token");
    }
}
