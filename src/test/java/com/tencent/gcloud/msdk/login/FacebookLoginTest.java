/*
 * Tests the Facebook login plug-in under Robolectric. Login starts FacebookActivity for a result;
 * the test runs that activity, feeds its result back to the game activity, and reads the plug-in's
 * answer from ShadowIT by observer id. The plug-in parks its result handler in
 * FacebookLifeCycleObserver.mActivityMessageQueue under a callback key, so the tests also check
 * that the queue empties after a result and when the activity is destroyed. setUp clears ShadowIT
 * and that queue and pins FacebookSdk.sdkVersion, because the permissions requested depend on it.
 */
package com.tencent.gcloud.msdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.tencent.gcloud.msdk.FacebookLifeCycleObserver;
import com.tencent.gcloud.msdk.api.MSDKBaseParams;
import com.tencent.gcloud.msdk.api.login.MSDKLogin;
import com.tencent.gcloud.msdk.api.login.MSDKLoginParams;
import com.tencent.gcloud.msdk.api.login.MSDKLoginPluginInfo;
import com.tencent.gcloud.msdk.api.login.MSDKLoginRet;
import com.tencent.gcloud.msdk.core.interfaces.IActivityEventHandler;
import com.tencent.gcloud.msdk.core.login.LoginInterface;
import com.tencent.gcloud.msdk.tools.MSDKModules;
import com.tencent.gcloud.msdk.tools.ShadowIT;
import com.tencent.gcloud.plugin.GCloudAppLifecycle;
import com.tencent.tmgp.sskkr.TalveRixPlayerActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FacebookLoginTest {
    private ActivityController<TalveRixPlayerActivity> game;

    @Before
    public void setUp() {
        ShadowIT.reset();
        FacebookLifeCycleObserver.mActivityMessageQueue.clear();
        // Version 12.3.0 lands in the permission-swapping branch;
        // gameModeSwapsPermissionsFromSdkVersion640On lowers it to 6.3.9 to reach the other
        // branch.
        FacebookSdk.sdkVersion = "12.3.0";
        game = Robolectric.buildActivity(TalveRixPlayerActivity.class).setup();
    }

    private static LoginInterface loadFacebookLogin(String seqID) {
        return MSDKModules.getInstance().getChannelInstance(LoginInterface.class,
                "com.tencent.gcloud.msdk.login.FacebookLogin", seqID, false);
    }

    private static MSDKLoginParams params(String seqID, String permissions, String subChannel) {
        MSDKLoginParams params = new MSDKLoginParams();
        params.seqID = seqID;
        // The plug-in copies method id 111 into its answers' methodNameID, as
        // loginAnswers109WithTheAccessToken and cancelledLoginAnswers101WithRetCode2 assert.
        params.methodID = 111;
        params.permissions = permissions;
        params.subChannel = subChannel;
        return params;
    }

    private IntentForResult signInScreen() {
        // Takes the next activity started for a result and fails unless it is FacebookActivity,
        // returning it so the caller can run or answer it.
        IntentForResult started = shadowOf(game.get()).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), started.intent.getComponent().getClassName());
        return started;
    }

    /** Runs the sign-in screen and passes its result back to the game activity, as Android does. */
    private void signIn(IntentForResult started) {
        Activity screen = Robolectric.buildActivity(FacebookActivity.class, started.intent).setup().get();
        // The result code and intent set by the sign-in screen go back through receiveResult,
        // which delivers them to the game activity's onActivityResult.
        shadowOf(game.get()).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    @Test
    public void loginAnswers109WithTheAccessToken() throws Exception {
        loadFacebookLogin("seq-1").login(params("seq-1", "public_profile,email", ""));
        signIn(signInScreen());

        // Observer 109 receives an MSDKLoginPluginInfo carrying the seq id from the params. Its
        // pluginData JSON holds the same token the SDK now reports as current.
        ShadowIT.Result result = ShadowIT.last(109);
        MSDKLoginPluginInfo info = (MSDKLoginPluginInfo) result.ret;
        assertEquals("seq-1", result.seqID);
        assertEquals(111, info.methodNameID);
        assertEquals("Facebook", info.channel);
        assertEquals(4, info.channelID);
        AccessToken token = AccessToken.getCurrentAccessToken();
        assertEquals(token.getToken(), new JSONObject(info.pluginData).getString("access_token"));
        // containsAll lets the granted set hold more than the two permissions that were requested.
        assertTrue(token.getPermissions().containsAll(Arrays.asList("public_profile", "email")));

        MSDKLoginRet login = MSDKLogin.getLoginRet();
        assertEquals(0, login.retCode);
        assertEquals("Facebook", login.channel);
        assertNotNull(login.openID);
        // Once the result is handled, the handler is gone from the queue.
        assertEquals(0, FacebookLifeCycleObserver.mActivityMessageQueue.size());
    }

    @Test
    public void cancelledLoginAnswers101WithRetCode2() {
        loadFacebookLogin("seq-2").login(params("seq-2", "public_profile", ""));
        // RESULT_CANCELED with no data skips the sign-in screen. The plug-in answers on observer
        // 101 with code 2, nothing reaches 109, and the stored login result carries code 1.
        shadowOf(game.get()).receiveResult(signInScreen().intent, Activity.RESULT_CANCELED, null);

        MSDKLoginRet ret = (MSDKLoginRet) ShadowIT.last(101).ret;
        assertEquals(111, ret.methodNameID);
        assertEquals(2, ret.retCode);
        assertNull(ShadowIT.last(109));
        assertEquals(1, MSDKLogin.getLoginRet().retCode);
    }

    @Test
    public void logoutAnswers108() {
        // A real sign-in comes first so that logout has a current token to clear. Logout's answer
        // goes to observer 108 with seq-4 and method 117.
        loadFacebookLogin("seq-3").login(params("seq-3", "public_profile", ""));
        signIn(signInScreen());
        MSDKBaseParams params = new MSDKBaseParams();
        params.seqID = "seq-4";
        loadFacebookLogin("seq-4").logout(params);

        ShadowIT.Result result = ShadowIT.last(108);
        assertEquals("seq-4", result.seqID);
        assertEquals(117, result.ret.methodNameID);
        assertEquals(0, result.ret.retCode);
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    public void gameModeSwapsPermissionsFromSdkVersion640On() {
        // With subChannel Game and SDK version 12.3.0, public_profile is dropped, email is kept
        // first, and the two gaming permissions are appended.
        loadFacebookLogin("seq-5").login(params("seq-5", "public_profile,email", "Game"));
        assertEquals(Arrays.asList("email", "gaming_profile", "gaming_user_picture"),
                signInScreen().intent.getStringArrayListExtra(FacebookActivity.EXTRA_PERMISSIONS));

        // At version 6.3.9, the same request keeps its permissions exactly as given.
        FacebookSdk.sdkVersion = "6.3.9";
        loadFacebookLogin("seq-6").login(params("seq-6", "public_profile,email", "Game"));
        assertEquals(Arrays.asList("public_profile", "email"),
                signInScreen().intent.getStringArrayListExtra(FacebookActivity.EXTRA_PERMISSIONS));
    }

    @Test
    public void destroyReachesTheQueuedLoginHandler() {
        loadFacebookLogin("seq-7").login(params("seq-7", "public_profile", ""));
        // Starting login queues a handler under FACEBOOK_LOGIN_CALLBACK before any result exists.
        assertNotNull(FacebookLifeCycleObserver.mActivityMessageQueue.get(FacebookLifeCycleObserver.FACEBOOK_LOGIN_CALLBACK));

        // Destroying the game activity empties the queue even though no activity result was ever
        // delivered.
        game.pause().stop().destroy();

        assertEquals(0, FacebookLifeCycleObserver.mActivityMessageQueue.size());
    }

    @Test
    public void aHandlerRemovedDuringTheRelayDoesNotHideTheNext() {
        final List<Integer> called = new ArrayList<>();
        // Each handler deletes its own key while the relay is still running, so the relay has to
        // cope with the queue shrinking under it.
        for (final int key : new int[]{FacebookLifeCycleObserver.FACEBOOK_LOGIN_CALLBACK, FacebookLifeCycleObserver.FACEBOOK_FRIEND_CALLBACK}) {
            FacebookLifeCycleObserver.mActivityMessageQueue.put(key, new IActivityEventHandler() {
                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    called.add(key);
                    FacebookLifeCycleObserver.mActivityMessageQueue.delete(key);
                }

                @Override
                public void onDestroy() {
                }
            });
        }

        GCloudAppLifecycle.Instance.onActivityResult(7, Activity.RESULT_OK, null);

        // Both handlers ran in key order, so removing the first did not make the relay skip the
        // second; the list also shows the two keys are 1 and 2.
        assertEquals(Arrays.asList(1, 2), called);
    }
}
