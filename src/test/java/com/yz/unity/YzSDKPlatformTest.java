/*
 * Robolectric tests that drive the YzSDK bridge's "platform" module the way the Unity game does,
 * through a PlatformRun harness that starts the game activity, waits for reply messages and steps
 * through SDK screens. Each reply is read as a JSON object with a code and a data object, and
 * UnityPlayer.sentMessages is inspected to see what reached the game. The default locale chooses
 * the player's region: setUp sets US and a test may switch to an EU country before startGame, and
 * tearDown puts back the saved default. The EU tests click through the region, birth-date,
 * data-collection and agreement screens by button text, then await the login result code.
 */
package com.yz.unity;

import android.os.Looper;
import android.util.Base64;

import com.elvano.sdk.gtarcade.SdkActivity;
import com.mellerel.forgta.GtaMellerelImpl;
import com.mellerel.openapi.MelleRel;
import com.tencent.gcloud.msdk.api.login.MSDKLoginParams;
import com.tencent.gcloud.msdk.api.login.MSDKLoginPluginInfo;
import com.tencent.gcloud.msdk.core.login.LoginInterface;
import com.tencent.gcloud.msdk.tools.MSDKModules;
import com.tencent.gcloud.msdk.tools.ShadowIT;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Locale;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class YzSDKPlatformTest {
    /**
     * A fresh harness per test, built in setUp and closed in tearDown.
     */
    private PlatformRun run;
    /**
     * The JVM default locale saved before any test changes it, restored in tearDown so later tests
     * start from it.
     */
    private Locale locale;

    @Before
    public void setUp() throws Exception {
        locale = Locale.getDefault();
        // With US, startGame reports country US and a non-EU player unless the test sets another
        // locale before calling startGame.
        Locale.setDefault(Locale.US);
        run = new PlatformRun();
    }

    @After
    public void tearDown() throws Exception {
        run.close();
        Locale.setDefault(locale);
    }

    @Test
    public void gameStartSendsPlatformInitUntilSetReceiveCallBack() throws Exception {
        JSONObject init = run.startGame();
        assertEquals(1, init.getInt("code"));
        assertEquals("US", init.getJSONObject("data").getString("country"));
        run.await("platform", "init");
        // Once the callback is set, the init message must stop repeating: the count sampled after
        // 150 ms must be unchanged 300 ms later.
        YzSDK.setReceiveCallBack();
        Thread.sleep(150);
        int count = UnityPlayer.sentMessages.size();
        Thread.sleep(300);
        assertEquals(count, UnityPlayer.sentMessages.size());
    }

    @Test
    public void loginOutsideEuReturnsTheAccount() throws Exception {
        run.startGame();
        YzSDK.invoke("platform", "login", "");
        JSONObject login = run.await("platform", "login");
        assertEquals(1, login.getInt("code"));
        JSONObject data = login.getJSONObject("data");
        // The ticket is Base64 of a JSON object whose osdk_user_id is "osdk" plus the account's
        // user_id, for example user 42 gives osdk42.
        String ticket = new String(Base64.decode(data.getString("osdk_ticket"), Base64.DEFAULT), "UTF-8");
        assertEquals("osdk" + data.getJSONObject("userinfo").getString("user_id"), new JSONObject(ticket).getString("osdk_user_id"));
        assertFalse(data.getString("platform_token").isEmpty());
        // Outside the EU no consent screen is started before the login reply.
        assertNull(shadowOf(run.game.get()).getNextStartedActivity());

        // No Facebook token was bound on run.server in this test, and getfbid answers with code
        // -1.
        YzSDK.invoke("platform", "getfbid", "{}");
        assertEquals(-1, run.await("platform", "getfbid").getInt("code"));
    }

    @Test
    public void msdkMelleRelLoginRunsPlatformLoginThenFacebookLookup() throws Exception {
        run.startGame();
        YzSDK.invoke("platform", "login", "");
        String userId = run.await("platform", "login").getJSONObject("data").getJSONObject("userinfo").getString("user_id");
        // The token bound here is "fb-token-" plus the user id and must come back in the plugin
        // data below.
        run.server.bindFacebook(userId, "fb-token-" + userId);
        // Clears earlier ShadowIT records so that the wait below can only see an entry made by
        // this login.
        ShadowIT.reset();

        MSDKLoginParams params = new MSDKLoginParams();
        params.seqID = "m-2";
        params.methodID = 111;
        MSDKModules.getInstance().getChannelInstance(LoginInterface.class,
                "com.tencent.gcloud.msdk.login.MelleRelLogin", "m-2", false).login(params);
        // Polls for at most 10 seconds, idling the main looper every 20 ms so posted callbacks
        // run, until ShadowIT has an entry for 109.
        long end = System.currentTimeMillis() + 10000;
        while (ShadowIT.last(109) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        MSDKLoginPluginInfo info = (MSDKLoginPluginInfo) ShadowIT.last(109).ret;
        assertEquals(userId, info.channelOpenID);
        JSONObject data = new JSONObject(info.pluginData);
        // The plugin data must carry sub_channelid 4 and the bound token as
        // sub_channel_info.access_token.
        assertEquals(4, data.getInt("sub_channelid"));
        assertEquals("fb-token-" + userId, data.getJSONObject("sub_channel_info").getString("access_token"));
    }

    @Test
    public void loginInEuGoesThroughTheConsentScreens() throws Exception {
        // Germany must be set before startGame, which reports is_eu 1 for it.
        Locale.setDefault(Locale.GERMANY);
        assertEquals(1, run.startGame().getJSONObject("data").getInt("is_eu"));
        YzSDK.invoke("platform", "login", "");

        SdkActivity region = run.nextScreen();
        assertTrue(PlatformRun.texts(region).contains("Country or Region"));
        // The region spinner starts on the country of the locale.
        assertEquals("Germany", findSpinner(region.getWindow().getDecorView()).getSelectedItem());
        PlatformRun.click(region, "Continue");

        SdkActivity birth = run.nextScreen();
        assertTrue(PlatformRun.texts(birth).contains("Date of Birth"));
        // The date field opens a picker dialog; choosing 2000, 1, 1 there must show as "2000 - 01
        // - 01" on the screen.
        PlatformRun.tapDateField(birth);
        PlatformRun.pickDate(ShadowDialog.getLatestDialog(), 2000, 1, 1);
        assertTrue(PlatformRun.texts(birth).contains("2000 - 01 - 01"));
        PlatformRun.click(birth, "Continue");

        SdkActivity collection = run.nextScreen();
        assertTrue(PlatformRun.texts(collection).contains("outside the European Economic Area"));
        PlatformRun.click(collection, "Agree");

        // One screen shows the user terms, then after the first Agree loads the privacy page in
        // the same WebView; the second Agree accepts both.
        SdkActivity agreement = run.nextScreen();
        assertEquals("file:///android_asset/euUserterms.html", shadowOf(agreementWeb(agreement)).getLastLoadedUrl());
        PlatformRun.click(agreement, "Agree");
        assertEquals("file:///android_asset/euPrivacy.html", shadowOf(agreementWeb(agreement)).getLastLoadedUrl());
        PlatformRun.click(agreement, "Agree");
        run.destroyFinished();

        JSONObject login = run.await("platform", "login");
        assertEquals(1, login.getInt("code"));
        // Both choices are kept in the gta_eu_data preferences: country code DE and birth year
        // 2000.
        assertEquals("DE", region.getSharedPreferences("gta_eu_data", 0).getString("gta_eu_saved_countay_mode", ""));
        assertEquals(2000, region.getSharedPreferences("gta_eu_data", 0).getInt("gta_eu_saved_year", -1));
    }

    @Test
    public void euPlayerUnder16CannotBeServed() throws Exception {
        Locale.setDefault(Locale.FRANCE);
        // Born on January 1 fifteen years before the current year, so the player is 15 on any day
        // of this year.
        SdkActivity birth = loginBornIn(Calendar.getInstance().get(Calendar.YEAR) - 15);
        // After Continue the birth screen finishes without opening more screens, and the login
        // fails with -10106.
        assertTrue(birth.isFinishing());
        run.destroyFinished();
        assertEquals(-10106, run.await("platform", "login").getInt("code"));
    }

    @Test
    public void disagreeLeadsToRefusalAndExitFailsTheLogin() throws Exception {
        Locale.setDefault(Locale.ITALY);
        // A 1990 birth year passes the age check and leads to the data-collection screen, where
        // Disagree is pressed.
        loginBornIn(1990);
        PlatformRun.click(run.nextScreen(), "Disagree");

        SdkActivity refusal = run.nextScreen();
        assertTrue(PlatformRun.texts(refusal).contains("Unfortunately we are unable to offer sskkr (Android) to you now."));
        PlatformRun.click(refusal, "Exit");
        run.destroyFinished();
        // Exit on the refusal screen ends the login with -10105, a different code from the
        // under-16 case.
        assertEquals(-10105, run.await("platform", "login").getInt("code"));
    }

    @Test
    public void platformCallsFromTheGame() throws Exception {
        run.startGame();
        YzSDK.setReceiveCallBack();
        // hasLogout answers true while the module is allowed; after forbidMoudle below it must
        // answer false.
        assertTrue(YzSDK.invokeBool("platform", "hasLogout", ""));
        YzSDK.invoke("platform", "logout", "");
        assertEquals(1, run.await("platform", "logout").getInt("code"));

        // The logo view tagged LOGO_TAG stays until closeSplash; its removal is checked only after
        // idling the main looper.
        assertNotNull(run.game.get().getWindow().getDecorView().findViewWithTag(GtaMellerelImpl.LOGO_TAG));
        YzSDK.closeSplash();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(run.game.get().getWindow().getDecorView().findViewWithTag(GtaMellerelImpl.LOGO_TAG));

        // Replies go to the named object and method: the last message must target
        // Platform.OnResult, and the default gameObject.CallBack target is set back afterwards for
        // the remaining steps.
        YzSDK.setGameObject("Platform", "OnResult");
        YzSDK.invoke("platform", "logout", null);
        run.await("platform", "logout");
        String[] last = UnityPlayer.sentMessages.get(UnityPlayer.sentMessages.size() - 1);
        assertEquals("Platform", last[0]);
        assertEquals("OnResult", last[1]);
        YzSDK.setGameObject("gameObject", "CallBack");

        // Malformed JSON arguments make invoke itself throw JSONException instead of producing a
        // reply.
        try {
            YzSDK.invoke("platform", "login", "{not json");
            fail("bad JSON must raise JSONException");
        } catch (JSONException expected) {
        }

        // Once the module is forbidden, invoke must send nothing; the sleep and idle give any late
        // reply time to arrive before the count is compared.
        YzSDK.forbidMoudle("platform");
        try {
            int before = UnityPlayer.sentMessages.size();
            YzSDK.invoke("platform", "logout", "");
            assertFalse(YzSDK.invokeBool("platform", "hasLogout", ""));
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(before, UnityPlayer.sentMessages.size());
        } finally {
            // The forbidden set is a static field of MelleRel, so it is emptied by reflection;
            // otherwise the module would stay blocked for later tests in the same JVM.
            Field forbidden = MelleRel.class.getDeclaredField("sForbidden");
            forbidden.setAccessible(true);
            ((Set<?>) forbidden.get(null)).clear();
        }
    }

    /** Logs in as an EU player and confirms the region and a birth date in that year. */
    private SdkActivity loginBornIn(int year) throws Exception {
        run.startGame();
        YzSDK.invoke("platform", "login", "");
        // Accepts the region preselected on the first screen.
        PlatformRun.click(run.nextScreen(), "Continue");
        SdkActivity birth = run.nextScreen();
        PlatformRun.tapDateField(birth);
        PlatformRun.pickDate(ShadowDialog.getLatestDialog(), year, 1, 1);
        PlatformRun.click(birth, "Continue");
        return birth;
    }

    /**
     * Depth-first search of the view tree that returns the first Spinner found, or null. The loop
     * condition also checks for ViewGroup, so a leaf view ends the loop at once.
     */
    private static android.widget.Spinner findSpinner(android.view.View v) {
        if (v instanceof android.widget.Spinner) {
            return (android.widget.Spinner) v;
        }
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            android.widget.Spinner s = findSpinner(((android.view.ViewGroup) v).getChildAt(i));
            if (s != null) {
                return s;
            }
        }
        return null;
    }

    private static android.webkit.WebView agreementWeb(SdkActivity activity) {
        android.view.View v = activity.getWindow().getDecorView();
        return findWeb(v);
    }

    /**
     * The same depth-first search as findSpinner, for the first WebView.
     */
    private static android.webkit.WebView findWeb(android.view.View v) {
        if (v instanceof android.webkit.WebView) {
            return (android.webkit.WebView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.webkit.WebView w = findWeb(((android.view.ViewGroup) v).getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }
}
