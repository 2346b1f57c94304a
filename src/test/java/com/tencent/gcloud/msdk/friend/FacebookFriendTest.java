/*
 * Exercises the Facebook friend plug-in, made through MSDKModules, against the Facebook SDK
 * classes on the test classpath. Each share, message, game request or friend-finder call either
 * answers at once or starts FacebookActivity for a result; complete() runs that screen and returns
 * its result to the game. Results are read per observer id from ShadowIT. The access token, the
 * application id, the lifecycle observer's queue and MediaLibrary.uploads are static, so they are
 * reset around each test. Image urls are served by ImageServer on loopback and downloaded off the
 * main thread, so those tests poll for the outcome.
 */
package com.tencent.gcloud.msdk.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.view.ViewGroup;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.facebook.gamingservices.MediaLibrary;
import com.tencent.gcloud.msdk.FacebookLifeCycleObserver;
import com.tencent.gcloud.msdk.api.MSDKRet;
import com.tencent.gcloud.msdk.api.friend.MSDKFriendReqInfo;
import com.tencent.gcloud.msdk.core.friend.IFriend;
import com.tencent.gcloud.msdk.tools.MSDKModules;
import com.tencent.gcloud.msdk.tools.ShadowIT;
import com.tencent.tmgp.sskkr.TalveRixPlayerActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FacebookFriendTest {
    private ActivityController<TalveRixPlayerActivity> game;
    private IFriend facebook;
    private ImageServer server;

    @Before
    public void setUp() throws Exception {
        ShadowIT.reset();
        // The lifecycle observer's queue is static; clearing it lets
        // shareLinkTagsTheFriendsAndAnswersSuccess check that nothing is left queued.
        FacebookLifeCycleObserver.mActivityMessageQueue.clear();
        AccessToken.setCurrentAccessToken(null);
        FacebookSdk.setApplicationId("100000000000001");
        game = Robolectric.buildActivity(TalveRixPlayerActivity.class).setup();
        // Made after the game activity exists; withoutTheGameActivityThePluginIsNotMade shows the
        // same lookup yields null once the game is destroyed.
        facebook = MSDKModules.getInstance().getChannelInstance(IFriend.class,
                "com.tencent.gcloud.msdk.friend.FacebookFriend", "seq", false);
        server = new ImageServer();
    }

    @After
    public void tearDown() {
        server.close();
        // Restores the application id that shareVideoCancelledAndFailed blanks, so later tests
        // start with it set.
        FacebookSdk.setApplicationId("100000000000001");
        AccessToken.setCurrentAccessToken(null);
    }

    /**
     * A real 40 by 30 PNG, so code that decodes the image accepts the bytes.
     */
    static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Writes into the game's files directory and returns the absolute path that the request JSON
     * expects.
     */
    static String file(Activity activity, String name, byte[] data) throws Exception {
        File file = new File(activity.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file.getAbsolutePath();
    }

    /**
     * Polls up to 500 times at 10 ms each, about five seconds, for a result from a background
     * download. It returns the last result, which is null if none came in time.
     */
    static ShadowIT.Result await(int observerId) throws InterruptedException {
        for (int i = 0; i < 500 && ShadowIT.last(observerId) == null; i++) {
            Thread.sleep(10);
        }
        return ShadowIT.last(observerId);
    }

    /** The Facebook screen the plug-in opened; it completes and its result comes back to the game. */
    private IntentForResult complete() {
        // Runs the screen the plug-in started, from its own intent, and hands its result code and
        // intent back to the game as the system would. The started record is returned so callers
        // can read the intent's extras.
        IntentForResult started = shadowOf(game.get()).getNextStartedActivityForResult();
        Activity screen = Robolectric.buildActivity(FacebookActivity.class, started.intent).setup().get();
        shadowOf(game.get()).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        return started;
    }

    private MSDKRet ret(int observerId) {
        // Throws NullPointerException when the observer has no result yet.
        return ShadowIT.last(observerId).ret;
    }

    @Test
    public void shareLinkTagsTheFriendsAndAnswersSuccess() throws Exception {
        // The friends list is a JSON array inside the extraJson string, escaped twice in this
        // literal; its ids end up in EXTRA_PEOPLE.
        facebook.share(new MSDKFriendReqInfo("{\"type\":10001,\"link\":\"https://example.com/s\",\"extraJson\":\"{\\\"friends\\\":[\\\"111\\\"]}\"}"), "s1", 7);
        IntentForResult started = complete();

        assertEquals(Arrays.asList("111"), started.intent.getStringArrayListExtra(FacebookActivity.EXTRA_PEOPLE));
        assertTrue(started.intent.getStringExtra(FacebookActivity.EXTRA_CONTENT).contains("https://example.com/s"));
        assertEquals(211, ret(7).methodNameID);
        assertEquals(0, ret(7).retCode);
        // Nothing is left queued for the lifecycle observer once the result has arrived.
        assertEquals(0, FacebookLifeCycleObserver.mActivityMessageQueue.size());
    }

    @Test
    public void shareImageFromAFileAndFromALoopbackUrl() throws Exception {
        facebook.share(new MSDKFriendReqInfo("{\"type\":10002,\"imagePath\":\"" + file(game.get(), "a.png", png()) + "\"}"), "s2", 7);
        // A local image file opens the screen at once with one photo.
        assertTrue(complete().intent.getStringExtra(FacebookActivity.EXTRA_CONTENT).contains("photos=1"));
        assertEquals(0, ret(7).retCode);

        server.files.put("/b.png", png());
        // A url image is downloaded first, so the test waits up to five seconds for the screen to
        // be started before completing it.
        facebook.share(new MSDKFriendReqInfo("{\"type\":10002,\"imagePath\":\"" + server.url("/b.png") + "\"}"), "s3", 8);
        for (int i = 0; i < 500 && shadowOf(game.get()).peekNextStartedActivityForResult() == null; i++) {
            Thread.sleep(10);
        }
        complete();
        assertEquals(0, ret(8).retCode);
    }

    @Test
    public void shareVideoCancelledAndFailed() throws Exception {
        String video = file(game.get(), "v.mp4", new byte[1000]);
        facebook.share(new MSDKFriendReqInfo("{\"type\":10005,\"mediaPath\":\"" + video + "\"}"), "s4", 7);
        IntentForResult started = shadowOf(game.get()).getNextStartedActivityForResult();
        // Returning RESULT_CANCELED without running the screen answers return code 2.
        shadowOf(game.get()).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertEquals(2, ret(7).retCode);

        // With an empty application id the screen completes with an error, which reaches the game
        // as return code 9999.
        FacebookSdk.setApplicationId("");
        facebook.share(new MSDKFriendReqInfo("{\"type\":10005,\"mediaPath\":\"" + video + "\"}"), "s5", 8);
        complete();
        assertEquals(9999, ret(8).retCode);
    }

    @Test
    public void messengerSendNeedsMessengerInstalled() throws Exception {
        String link = "{\"type\":10001,\"link\":\"https://example.com/m\"}";
        // Without the com.facebook.orca package installed, the plug-in answers at once with method
        // id 212 and return code 15.
        facebook.sendMessage(new MSDKFriendReqInfo(link), "m1", 7);
        assertEquals(212, ret(7).methodNameID);
        assertEquals(15, ret(7).retCode);

        PackageInfo messenger = new PackageInfo();
        messenger.packageName = "com.facebook.orca";
        shadowOf(game.get().getPackageManager()).installPackage(messenger);
        facebook.sendMessage(new MSDKFriendReqInfo(link), "m2", 8);
        assertEquals("message", complete().intent.getStringExtra(FacebookActivity.EXTRA_DIALOG));
        assertEquals(0, ret(8).retCode);
    }

    @Test
    public void gameRequestWithAndWithoutRecipients() throws Exception {
        // A batch invite with a userList sends those ids, and the same ids come back in the
        // result's extraJson under RequestRecipients.
        facebook.sendMessage(new MSDKFriendReqInfo("{\"type\":10003,\"title\":\"Join\",\"desc\":\"Play with me\","
                + "\"extraJson\":\"{\\\"inviteType\\\":\\\"batch\\\",\\\"userList\\\":[\\\"21\\\",\\\"22\\\"]}\"}"), "i1", 7);
        complete();
        assertEquals(212, ret(7).methodNameID);
        assertEquals("[\"21\",\"22\"]", new JSONObject(ret(7).extraJson).getJSONArray("RequestRecipients").toString());

        // Without recipients the request is addressed with the APP_NON_USERS filter, and the
        // result has no extraJson.
        facebook.sendMessage(new MSDKFriendReqInfo("{\"type\":10003,\"title\":\"Join\",\"desc\":\"Play with me\"}"), "i2", 8);
        assertTrue(complete().intent.getStringExtra(FacebookActivity.EXTRA_CONTENT).contains("APP_NON_USERS"));
        assertEquals(0, ret(8).retCode);
        assertNull(ret(8).extraJson);
    }

    @Test
    public void badRequestInfoAnswers11Or7() throws Exception {
        // A link share without a link, a request without desc and a batch invite without userList
        // each answer 11; a type 10000 text share answers 7. All four answer before returning, and
        // none starts a screen.
        facebook.share(new MSDKFriendReqInfo("{\"type\":10001}"), "b1", 1);
        facebook.sendMessage(new MSDKFriendReqInfo("{\"type\":10003,\"title\":\"Join\"}"), "b2", 2);
        facebook.sendMessage(new MSDKFriendReqInfo("{\"type\":10003,\"title\":\"t\",\"desc\":\"d\",\"extraJson\":\"{\\\"inviteType\\\":\\\"batch\\\"}\"}"), "b3", 3);
        facebook.share(new MSDKFriendReqInfo("{\"type\":10000,\"desc\":\"text\"}"), "b4", 4);
        assertEquals(11, ret(1).retCode);
        assertEquals(11, ret(2).retCode);
        assertEquals(11, ret(3).retCode);
        assertEquals(7, ret(4).retCode);
        assertNull(shadowOf(game.get()).getNextStartedActivityForResult());
    }

    @Test
    public void aFailedImageDownloadAnswers3() throws Exception {
        // The server has no /missing.png, so the download fails and the share answers 3 from the
        // background, read through await.
        facebook.share(new MSDKFriendReqInfo("{\"type\":10002,\"imagePath\":\"" + server.url("/missing.png") + "\"}"), "d1", 7);
        assertEquals(3, await(7).ret.retCode);
        assertEquals(211, ret(7).methodNameID);
    }

    @Test
    public void friendFinderNeedsAGamingToken() throws Exception {
        // With no access token the friend finder answers 7 at once.
        facebook.addFriend(new MSDKFriendReqInfo("{}"), "f1", 7);
        assertEquals(7, ret(7).retCode);

        // A token with the gaming_profile permission and gaming as its last argument opens the
        // friend_finder dialog, answered as method id 214.
        AccessToken.setCurrentAccessToken(new AccessToken("EAAgaming", "42", Arrays.asList("gaming_profile"), "gaming"));
        facebook.addFriend(new MSDKFriendReqInfo("{}"), "f2", 8);
        assertEquals("friend_finder", complete().intent.getStringExtra(FacebookActivity.EXTRA_DIALOG));
        assertEquals(214, ret(8).methodNameID);
        assertEquals(0, ret(8).retCode);
    }

    @Test
    public void aGamingTokenUploadsImagesAndVideosToTheMediaLibrary() throws Exception {
        // With the gaming token, image and video shares are uploaded to MediaLibrary instead of
        // opening a screen.
        AccessToken.setCurrentAccessToken(new AccessToken("EAAgaming", "42", Arrays.asList("gaming_profile"), "gaming"));
        MediaLibrary.uploads.clear();
        facebook.share(new MSDKFriendReqInfo("{\"type\":10002,\"title\":\"shot\",\"imagePath\":\"" + file(game.get(), "a.png", png()) + "\"}"), "g1", 7);
        assertEquals(0, ret(7).retCode);

        ViewGroup content = game.get().findViewById(android.R.id.content);
        // The content view's child count is taken before the video share and must match after it,
        // so the upload leaves no view behind.
        int children = content.getChildCount();
        facebook.share(new MSDKFriendReqInfo("{\"type\":10005,\"title\":\"clip\",\"mediaPath\":\"" + file(game.get(), "v.mp4", new byte[200000]) + "\"}"), "g2", 8);
        assertEquals(0, ret(8).retCode);
        assertEquals(children, content.getChildCount());
        assertEquals("image", MediaLibrary.uploads.get(0).type);
        assertEquals(200000, MediaLibrary.uploads.get(1).size);
        assertNull(shadowOf(game.get()).getNextStartedActivityForResult());

        // A media path that does not exist answers 3.
        facebook.share(new MSDKFriendReqInfo("{\"type\":10005,\"mediaPath\":\"/no/such.mp4\"}"), "g3", 9);
        assertEquals(3, ret(9).retCode);
    }

    @Test
    public void withoutTheGameActivityThePluginIsNotMade() {
        // Destroying the game makes the plug-in lookup return null, while the instance made in
        // setUp is still held.
        game.pause().stop().destroy();
        assertNull(MSDKModules.getInstance().getChannelInstance(IFriend.class,
                "com.tencent.gcloud.msdk.friend.FacebookFriend", "seq", false));
        assertNotNull(facebook);
    }
}
