/*
 * Drives the Firebase push plug-in, loaded by class name through MSDKModules, and checks the
 * MSDKRet or MSDKPushRet it records in ShadowIT. Calls made through the plug-in answer on observer
 * 501, with a method id that tells which call produced the answer. Incoming messages and opened
 * notifications answer on observer 502. The game activity is built first, so the plug-in and the
 * receiver declared in the manifest run inside a live app.
 */
package com.tencent.gcloud.msdk.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.tencent.gcloud.msdk.api.MSDKRet;
import com.tencent.gcloud.msdk.api.push.MSDKPushRet;
import com.tencent.gcloud.msdk.core.push.PushInterface;
import com.tencent.gcloud.msdk.tools.MSDKModules;
import com.tencent.gcloud.msdk.tools.ShadowIT;
import com.tencent.tmgp.sskkr.TalveRixPlayerActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FirebasePushTest {
    private ActivityController<TalveRixPlayerActivity> game;
    private PushInterface push;

    @Before
    public void setUp() {
        ShadowIT.reset();
        game = Robolectric.buildActivity(TalveRixPlayerActivity.class).setup();
        push = MSDKModules.getInstance().getChannelInstance(PushInterface.class,
                "com.tencent.gcloud.msdk.push.FirebasePush", "seq", false);
    }

    @Test
    public void registerAnswers501WithTheTokenOfTheMsdkApp() throws Exception {
        push.registerPush("acc", "flow-1");
        // Registering twice checks that the second answer repeats the first, since the last 501
        // result and the first recorded result must carry the same extraJson.
        push.registerPush("acc", "flow-2");

        MSDKRet ret = ShadowIT.last(501).ret;
        assertEquals(511, ret.methodNameID);
        assertEquals(0, ret.retCode);
        // The expected token is read from the FirebaseApp named MSDK, not the default app, and
        // must match pushToken in extraJson.
        String token = FirebaseInstanceId.getInstance(FirebaseApp.getInstance("MSDK")).getToken();
        assertEquals(token, new JSONObject(ret.extraJson).getString("pushToken"));
        assertEquals(ret.extraJson, ShadowIT.results.get(0).ret.extraJson);
    }

    @Test
    public void setAndDeleteTagSubscribeTheDefaultAppsTopic() {
        push.setTag("news", "flow-3");
        assertEquals(513, ShadowIT.last(501).ret.methodNameID);
        // Tags become topics on the default FirebaseMessaging instance; setTag answers with method
        // 513 and deleteTag with 514.
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains("news"));

        push.deleteTag("news", "flow-4");
        assertEquals(514, ShadowIT.last(501).ret.methodNameID);
        assertEquals(0, ShadowIT.last(501).ret.retCode);
        assertTrue(FirebaseMessaging.getInstance().getTopics().isEmpty());
    }

    @Test
    public void badTagsAnswer11WithTheirMethod() {
        // A topic containing a space and "!", and an empty topic, are both refused with 11, and
        // each still reports its own method id.
        push.setTag("bad topic!", "flow-5");
        assertEquals(11, ShadowIT.last(501).ret.retCode);
        assertEquals(513, ShadowIT.last(501).ret.methodNameID);
        push.deleteTag("", "flow-6");
        assertEquals(11, ShadowIT.last(501).ret.retCode);
        assertEquals(514, ShadowIT.last(501).ret.methodNameID);
    }

    @Test
    public void unsupportedCallsAnswer7() {
        push.unregisterPush("f");
        push.addLocalNotification(null, "f");
        push.clearLocalNotifications("f");
        push.setAccount("a", "f");
        push.deleteAccount("a", "f");
        // ShadowIT.results holds answers in call order and is emptied by reset in setUp, so index
        // i matches the i-th call above; every one of the five answers 7.
        List<Integer> methods = Arrays.asList(512, 515, 516, 520, 521);
        for (int i = 0; i < methods.size(); i++) {
            assertEquals((int) methods.get(i), ShadowIT.results.get(i).ret.methodNameID);
            assertEquals(7, ShadowIT.results.get(i).ret.retCode);
        }
    }

    @Test
    public void aMessageReachesTheReceiverNamedInTheManifest() throws Exception {
        // The messaging action and the app's package make this look like a delivered FCM message.
        // gcm.notification.body holds the notification text, and gift is a custom data key.
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(game.get().getPackageName())
                .putExtra("from", "184736592018").putExtra("gcm.notification.body", "New season")
                .putExtra("gift", "gold");
        // Resolving the intent against the app's manifest proves FirebasePushReceiver is the
        // service declared for the messaging action.
        ResolveInfo service = game.get().getPackageManager().resolveService(event, 0);
        assertEquals(FirebasePushReceiver.class.getName(), service.serviceInfo.name);

        // create followed by startCommand hands the intent to the service the way the system would
        // when starting it.
        Robolectric.buildService(FirebasePushReceiver.class, event).create().startCommand(0, 1);

        MSDKPushRet ret = (MSDKPushRet) ShadowIT.last(502).ret;
        assertEquals(517, ret.methodNameID);
        // A received message is type 0 with method 517. The body goes in notification, the custom
        // extras go in extraJson, and the answer still carries a non-null seqID.
        assertEquals(0, ret.type);
        assertEquals("New season", ret.notification);
        assertEquals("gold", new JSONObject(ret.extraJson).getString("gift"));
        assertNotNull(ShadowIT.last(502).seqID);
    }

    @Test
    public void anOpenedNotificationReachesTheGameThroughOnNewIntent() throws Exception {
        // Extras arriving through onNewIntent, as when an opened notification launches the game,
        // answer with method 519 and type 1.
        game.newIntent(new Intent().putExtra("gift", "gold"));

        MSDKPushRet ret = (MSDKPushRet) ShadowIT.last(502).ret;
        assertEquals(519, ret.methodNameID);
        assertEquals(1, ret.type);
        assertEquals("gold", new JSONObject(ret.extraJson).getString("gift"));
    }
}
