package com.tencent.gcloud.msdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.facebook.FacebookActivity;
import com.tencent.gcloud.msdk.api.MSDKBaseParams;
import com.tencent.gcloud.msdk.api.login.MSDKLogin;
import com.tencent.gcloud.msdk.api.login.MSDKLoginParams;
import com.tencent.gcloud.msdk.core.login.LoginInterface;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.MSDKModules;
import com.tencent.gcloud.msdk.tools.ShadowIT;
import com.tencent.tmgp.sskkr.TalveRixPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * The MSDK core's part: loads a login plug-in by class name, calls it, and takes its results
 * through IT.onPluginRetCallback, with the game activity running.
 */
@RunWith(RobolectricTestRunner.class)
public class MSDKCoreExample {

    /** com.tencent.gcloud.msdk.[module].[Channel][Module] */
    private static LoginInterface loginPlugin(String channel, String seqID) {
        return MSDKModules.getInstance().getChannelInstance(LoginInterface.class,
                "com.tencent.gcloud.msdk.login." + channel + "Login", seqID, false);
    }

    @Test
    public void facebookLoginAndLogout() {
        Activity game = Robolectric.buildActivity(TalveRixPlayerActivity.class).setup().get();
        ShadowIT.setGameObserver(new ShadowIT.GameObserver() {
            @Override
            public void onResult(int observerId, com.tencent.gcloud.msdk.api.MSDKRet ret, String seqID) {
                System.out.println("game <- observer " + observerId + " [" + seqID + "] " + ret);
            }
        });

        MSDKLoginParams params = new MSDKLoginParams();
        params.seqID = IT.createSequenceId();
        params.methodID = 111;
        params.permissions = "public_profile,email";
        loginPlugin("Facebook", params.seqID).login(params);

        // The player signs in on the Facebook screen; its result comes back to the game activity.
        IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        Activity screen = Robolectric.buildActivity(FacebookActivity.class, started.intent).setup().get();
        shadowOf(game).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        System.out.println("MSDKLogin.getLoginRet() = " + MSDKLogin.getLoginRet());

        MSDKBaseParams logout = new MSDKBaseParams();
        logout.seqID = IT.createSequenceId();
        loginPlugin("Facebook", logout.seqID).logout(logout);
    }
}
