/*
 * Drives MSDK plug-ins the way the core does. Each plug-in is looked up through MSDKModules by a
 * class name built from module and channel, then called with a sequence id. Its results reach a
 * game observer installed through ShadowIT, which only prints them. Login and Facebook share start
 * an activity for result from the running TalveRixPlayerActivity. The test builds that
 * FacebookActivity from the started intent and feeds its result back to the game activity. None of
 * the examples asserts anything.
 */
package com.tencent.gcloud.msdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.facebook.FacebookActivity;
import com.tencent.gcloud.msdk.api.MSDKBaseParams;
import com.tencent.gcloud.msdk.api.friend.MSDKFriendReqInfo;
import com.tencent.gcloud.msdk.api.login.MSDKLogin;
import com.tencent.gcloud.msdk.api.login.MSDKLoginParams;
import com.tencent.gcloud.msdk.core.Report.ReportInterface;
import com.tencent.gcloud.msdk.core.crash.CrashInterface;
import com.tencent.gcloud.msdk.core.friend.IFriend;
import com.tencent.gcloud.msdk.core.login.LoginInterface;
import com.tencent.gcloud.msdk.core.push.PushInterface;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.MSDKModules;
import com.tencent.gcloud.msdk.tools.ShadowIT;
import com.tencent.tmgp.sskkr.TalveRixPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.HashMap;

/**
 * The MSDK core's part: loads a login plug-in by class name, calls it, and takes its results
 * through IT.onPluginRetCallback, with the game activity running.
 */
@RunWith(RobolectricTestRunner.class)
public class MSDKCoreExample {

    /** com.tencent.gcloud.msdk.[module].[Channel][Module] */
    private static LoginInterface loginPlugin(String channel, String seqID) {
        // For channel "Facebook" this loads com.tencent.gcloud.msdk.login.FacebookLogin, typed as
        // LoginInterface.
        return MSDKModules.getInstance().getChannelInstance(LoginInterface.class,
                "com.tencent.gcloud.msdk.login." + channel + "Login", seqID, false);
    }

    @Test
    public void facebookLoginAndLogout() {
        // The game activity must be running, because the login screen is started from it and the
        // test reads started activities from its shadow.
        Activity game = Robolectric.buildActivity(TalveRixPlayerActivity.class).setup().get();
        // Every observer result after this point is printed with its observer id and sequence id.
        ShadowIT.setGameObserver(new ShadowIT.GameObserver() {
            @Override
            public void onResult(int observerId, com.tencent.gcloud.msdk.api.MSDKRet ret, String seqID) {
                System.out.println("game <- observer " + observerId + " [" + seqID + "] " + ret);
            }
        });

        MSDKLoginParams params = new MSDKLoginParams();
        // A fresh sequence id ties this login call to the results the observer prints.
        params.seqID = IT.createSequenceId();
        params.methodID = 111;
        params.permissions = "public_profile,email";
        loginPlugin("Facebook", params.seqID).login(params);

        // The player signs in on the Facebook screen; its result comes back to the game activity.
        IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        // The Facebook screen is created from the intent the game started and taken through its
        // lifecycle; its result code and data are then handed back to the game activity as an
        // activity result.
        Activity screen = Robolectric.buildActivity(FacebookActivity.class, started.intent).setup().get();
        shadowOf(game).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // Reads the login result after the screen's result has been delivered to the game
        // activity.
        System.out.println("MSDKLogin.getLoginRet() = " + MSDKLogin.getLoginRet());

        MSDKBaseParams logout = new MSDKBaseParams();
        logout.seqID = IT.createSequenceId();
        // Logout uses its own new sequence id to look up the same channel's login plug-in.
        loginPlugin("Facebook", logout.seqID).logout(logout);
    }

    private static <T> T plugin(Class<T> type, String module, String channel, String seqID) {
        // Builds com.tencent.gcloud.msdk.<module>.<Channel><Module> with the module's first letter
        // capitalized, e.g. module "friend" and channel "SMS" give
        // com.tencent.gcloud.msdk.friend.SMSFriend; an empty module string would throw at
        // charAt(0).
        return MSDKModules.getInstance().getChannelInstance(type,
                "com.tencent.gcloud.msdk." + module + "." + channel + Character.toUpperCase(module.charAt(0)) + module.substring(1), seqID, false);
    }

    /**
     * Installs the printing observer; it prints nothing itself, only the results that arrive
     * afterwards.
     */
    private static void printResults() {
        ShadowIT.setGameObserver(new ShadowIT.GameObserver() {
            @Override
            public void onResult(int observerId, com.tencent.gcloud.msdk.api.MSDKRet ret, String seqID) {
                System.out.println("game <- observer " + observerId + " [" + seqID + "] " + ret);
            }
        });
    }

    @Test
    public void shareAndSendMessage() throws Exception {
        Activity game = Robolectric.buildActivity(TalveRixPlayerActivity.class).setup().get();
        printResults();

        // System share and SMS each start a plain activity from the game, which the next
        // getNextStartedActivity call returns for printing.
        IFriend system = plugin(IFriend.class, "friend", "System", "seq-s");
        system.share(new MSDKFriendReqInfo("{\"type\":10000,\"title\":\"Share\",\"desc\":\"Join me\"}"), "seq-s", 201);
        System.out.println("started: " + shadowOf(game).getNextStartedActivity());
        IFriend sms = plugin(IFriend.class, "friend", "SMS", "seq-m");
        sms.sendMessage(new MSDKFriendReqInfo("{\"type\":10000,\"desc\":\"Join me\"}"), "seq-m", 201);
        System.out.println("started: " + shadowOf(game).getNextStartedActivity());

        IFriend facebook = plugin(IFriend.class, "friend", "Facebook", "seq-f");
        // The request with a link starts the Facebook screen for result, handled below like the
        // login screen.
        facebook.share(new MSDKFriendReqInfo("{\"type\":10001,\"link\":\"https://example.com\"}"), "seq-f", 201);
        // The share dialog (the Facebook screen) completes; its result comes back to the game activity.
        IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        Activity screen = Robolectric.buildActivity(FacebookActivity.class, started.intent).setup().get();
        shadowOf(game).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    @Test
    public void pushReportCrashAndExtend() throws Exception {
        // Only started so the plug-ins have a running game activity; this test never reads its
        // shadow.
        Robolectric.buildActivity(TalveRixPlayerActivity.class).setup();
        printResults();

        PushInterface push = plugin(PushInterface.class, "push", "Firebase", "seq-p");
        push.registerPush("", "seq-p");   // 501: methodNameID 511, extraJson {"pushToken":...}
        push.setTag("news", "seq-p");

        HashMap<String, String> params = new HashMap<>();
        params.put("level", "7");
        // The same event and params go to three report channels, each looked up and initialized on
        // its own before reporting.
        for (String channel : new String[]{"Facebook", "Firebase", "TDM"}) {
            ReportInterface report = plugin(ReportInterface.class, "report", channel, "seq-r");
            report.init();
            report.reportEvent("seq-r", "level_up", params, false, "");
        }

        CrashInterface crash = plugin(CrashInterface.class, "crash", "Bugly", "seq-c");
        // The crash plug-in is initialized and given a user id before the exception report, which
        // carries the same params map as the events.
        crash.init();
        crash.setUserId("openid-1");
        crash.reportException(1, "NullReferenceException", "boss is null", "at Boss.Update()", params);

        // Typed as Object, so the method is found and invoked by reflection: getInstanceIDAsync
        // takes a JSON string and the sequence id.
        Object extend = plugin(Object.class, "extend", "Firebase", "seq-e");
        extend.getClass().getMethod("getInstanceIDAsync", String.class, String.class).invoke(extend, "{}", "seq-e");
        Thread.sleep(500);   // 1101 arrives from the plug-in's thread
    }
}
