/*
 * Drives the SMS, System and WhatsApp friend plug-ins, loaded by class name through MSDKModules,
 * on a Robolectric game activity. Each test checks the intent a plug-in starts and the result
 * ShadowIT records for the observer id passed as the last argument. Intents are read from the
 * activity's started-activity queue, and the System plug-in's intents are reached through the
 * chooser that wraps them. Shared files are measured through the app's FileProvider. Image URLs
 * are served by an ImageServer that is opened before each test and closed after it. ShadowIT is
 * reset first, so results left by an earlier test can't satisfy a later assertion.
 */
package com.tencent.gcloud.msdk.friend;

import static com.tencent.gcloud.msdk.friend.FacebookFriendTest.await;
import static com.tencent.gcloud.msdk.friend.FacebookFriendTest.file;
import static com.tencent.gcloud.msdk.friend.FacebookFriendTest.png;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.OpenableColumns;

import com.sun.net.httpserver.HttpServer;
import com.tencent.gcloud.msdk.api.MSDKRet;
import com.tencent.gcloud.msdk.api.friend.MSDKFriendReqInfo;
import com.tencent.gcloud.msdk.core.MSDKInnerCallback;
import com.tencent.gcloud.msdk.core.friend.IFriend;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.MSDKModules;
import com.tencent.gcloud.msdk.tools.ShadowIT;
import com.tencent.tmgp.sskkr.TalveRixPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The SMS, system share-sheet and WhatsApp plug-ins: each starts Android's intent for its target. */
@RunWith(RobolectricTestRunner.class)
public class ShareTargetsTest {
    private ActivityController<TalveRixPlayerActivity> game;
    private ImageServer server;

    @Before
    public void setUp() throws Exception {
        ShadowIT.reset();
        // setup() takes the activity through create, start and resume, so the plug-ins find a
        // running game activity; withoutTheGameActivityTheyAnswer17 tears it down to reach the
        // other case.
        game = Robolectric.buildActivity(TalveRixPlayerActivity.class).setup();
        server = new ImageServer();
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * The channel name is spliced into a fully qualified class name, so "SMS" loads
     * com.tencent.gcloud.msdk.friend.SMSFriend; the seq id is the same for every call.
     */
    private static IFriend friend(String channel) {
        return MSDKModules.getInstance().getChannelInstance(IFriend.class,
                "com.tencent.gcloud.msdk.friend." + channel + "Friend", "seq", false);
    }

    private static MSDKFriendReqInfo req(String json) throws Exception {
        return new MSDKFriendReqInfo(json);
    }

    /**
     * Takes the oldest intent the game activity started off the queue, or returns null when none
     * is left. Each call therefore sees the next intent, and assertNull(started()) means nothing
     * was started.
     */
    private Intent started() {
        return shadowOf(game.get()).getNextStartedActivity();
    }

    /**
     * The System plug-in wraps its send intent in ACTION_CHOOSER; this checks the wrapper's action
     * and returns the inner intent from EXTRA_INTENT.
     */
    private Intent shared() {
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static MSDKRet ret(int observerId) {
        return ShadowIT.last(observerId).ret;
    }

    /**
     * Tests that expect WhatsApp intents register a package named com.whatsapp with the shadow
     * package manager; whatsAppNotInstalledAnswers15 leaves it out to get the other answer.
     */
    private void installWhatsApp() {
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        shadowOf(game.get().getPackageManager()).installPackage(whatsApp);
    }

    /** The size of the file behind a content URI, as the app's FileProvider answers it. */
    private long size(Uri uri) {
        // Rejects file URIs and other providers before querying, so a matching size proves the
        // file was shared through the app's own provider.
        assertEquals("com.tencent.tmgp.sskkr.system.provider", uri.getAuthority());
        try (Cursor cursor = game.get().getContentResolver().query(uri, new String[]{OpenableColumns.SIZE}, null, null, null)) {
            // moveToFirst fails the test if the provider returns no row for the URI.
            assertTrue(cursor.moveToFirst());
            return cursor.getLong(0);
        }
    }

    @Test
    public void smsTextStartsTheComposer() throws Exception {
        // A request with only desc becomes ACTION_SENDTO on the bare smsto: URI with the text in
        // sms_body, so no recipient is filled in.
        friend("SMS").sendMessage(req("{\"type\":10000,\"desc\":\"Join me\"}"), "s1", 7);

        Intent sms = started();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:", sms.getDataString());
        assertEquals("Join me", sms.getStringExtra("sms_body"));
        // ret(7) is read right after sendMessage with no waiting, so the SMS plug-in records its
        // answer before the call returns.
        assertEquals(212, ret(7).methodNameID);
        assertEquals(0, ret(7).retCode);

        // With checkActivities on, Robolectric throws ActivityNotFoundException when no activity
        // resolves an intent, and no SMS app is installed here; the plug-in reports that as 15.
        shadowOf(game.get().getApplication()).checkActivities(true);
        friend("SMS").sendMessage(req("{\"type\":10000,\"desc\":\"Join me\"}"), "s2", 8);
        assertEquals(15, ret(8).retCode);
    }

    @Test
    public void belowAndroid6FilesAreSharedAsFileUris() throws Exception {
        installWhatsApp();
        String image = file(game.get(), "a.png", png());
        // Forcing SDK_INT to 22 takes the pre-Android-6 branch, where both the System and WhatsApp
        // plug-ins put a plain file URI in EXTRA_STREAM instead of a content URI.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        try {
            friend("System").share(req("{\"type\":10002,\"imagePath\":\"" + image + "\"}"), "o1", 1);
            assertEquals(Uri.fromFile(new File(image)), shared().getParcelableExtra(Intent.EXTRA_STREAM));
            friend("WhatsApp").sendMessage(req("{\"type\":10005,\"mediaPath\":\"" + image + "\"}"), "o2", 2);
            assertEquals(Uri.fromFile(new File(image)), started().getParcelableExtra(Intent.EXTRA_STREAM));
        } finally {
            // The finally block sets SDK_INT back to 35 whether or not an assertion fails, so the
            // forced value does not outlive this test's checks.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
    }

    @Test
    public void systemShareOfTextAndOfAnImageFile() throws Exception {
        IFriend system = friend("System");
        system.share(req("{\"type\":10000,\"title\":\"Share\",\"desc\":\"Join me\"}"), "y1", 7);
        // The title is sent as well, but only the text in EXTRA_TEXT and the 0 result are checked.
        assertEquals("Join me", shared().getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(0, ret(7).retCode);

        byte[] image = png();
        system.share(req("{\"type\":10002,\"imagePath\":\"" + file(game.get(), "a.png", image) + "\"}"), "y2", 8);
        Intent send = shared();
        assertEquals("image/*", send.getType());
        // Matching the size the provider reports against the PNG's byte count ties the content URI
        // to this exact file.
        assertEquals(image.length, size(send.getParcelableExtra(Intent.EXTRA_STREAM)));
        assertEquals(0, ret(8).retCode);
    }

    @Test
    public void systemShareOfAnImageUrlSharesTheDownloadThroughTheFileProvider() throws Exception {
        server.files.put("/c.png", png());
        // An http URL as imagePath makes the plug-in download the image first, so the result and
        // the intent are read only after await(7) returns.
        friend("System").share(req("{\"type\":10002,\"imagePath\":\"" + server.url("/c.png") + "\"}"), "y3", 7);

        assertEquals(0, await(7).ret.retCode);
        Uri uri = shared().getParcelableExtra(Intent.EXTRA_STREAM);
        // The download is written to a file whose path ends in MSDKSystmShareTemp.png, and that
        // file, not the URL, is what gets shared.
        assertTrue(uri.getPath().endsWith("MSDKSystmShareTemp.png"));
        assertTrue(size(uri) > 0);
    }

    @Test
    public void whatsAppTextLinkImageAndVideo() throws Exception {
        installWhatsApp();
        IFriend whatsApp = friend("WhatsApp");
        // Text and link requests both put their string in EXTRA_TEXT and answer at once, so
        // started() can follow each call directly.
        whatsApp.sendMessage(req("{\"type\":10000,\"desc\":\"Join me\"}"), "w1", 1);
        assertEquals("Join me", started().getStringExtra(Intent.EXTRA_TEXT));
        whatsApp.sendMessage(req("{\"type\":10001,\"link\":\"https://example.com/w\"}"), "w2", 2);
        assertEquals("https://example.com/w", started().getStringExtra(Intent.EXTRA_TEXT));

        server.files.put("/d.png", png());
        // A downloaded image is handled as in the System test, except that the intent is addressed
        // to the com.whatsapp package and is not wrapped in a chooser.
        whatsApp.sendMessage(req("{\"type\":10002,\"imagePath\":\"" + server.url("/d.png") + "\"}"), "w3", 3);
        assertEquals(0, await(3).ret.retCode);
        Intent image = started();
        assertEquals("com.whatsapp", image.getPackage());
        assertTrue(size(image.getParcelableExtra(Intent.EXTRA_STREAM)) > 0);

        whatsApp.sendMessage(req("{\"type\":10005,\"mediaPath\":\"" + file(game.get(), "v.mp4", new byte[500]) + "\"}"), "w4", 4);
        Intent video = started();
        assertEquals("video/*", video.getType());
        assertEquals(500, size(video.getParcelableExtra(Intent.EXTRA_STREAM)));
        // Observers 1 to 4 each received one of the four requests, and every one reports method
        // 212 and code 0.
        for (int observer = 1; observer <= 4; observer++) {
            assertEquals(212, ret(observer).methodNameID);
            assertEquals(0, ret(observer).retCode);
        }
    }

    @Test
    public void imagesQueriedTogetherArriveOnceEveryDownloadEnded() throws Exception {
        // Port 0 lets the OS pick a free loopback port. The handler waits 500 ms before answering,
        // so this download ends well after the other URL has failed.
        HttpServer slow = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        slow.createContext("/", exchange -> {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            exchange.sendResponseHeaders(200, png().length);
            exchange.getResponseBody().write(png());
            exchange.close();
        });
        slow.start();
        String slowUrl = "http://127.0.0.1:" + slow.getAddress().getPort() + "/e.png";
        List<HashMap<String, Bitmap>> delivered = new CopyOnWriteArrayList<>();
        // The first URL names a path the ImageServer was never given, so its download fails, while
        // the second succeeds only after the delay.
        IT.queryBitmap(new MSDKInnerCallback<HashMap<String, Bitmap>>() {
            @Override
            public void onNotify(HashMap<String, Bitmap> data) {
                delivered.add(data);
            }

            @Override
            public void onResult(MSDKRet ret) {
            }
        }, server.url("/none.png"), slowUrl);
        // Polls every 10 ms for at most 500 rounds, about 5 s, and stops as soon as a delivery
        // arrives.
        for (int i = 0; i < 500 && delivered.isEmpty(); i++) {
            Thread.sleep(10);
        }
        slow.stop(0);
        // Exactly one map arrives, and it holds the slow image. This shows onNotify waited for
        // both downloads rather than firing when the fast failure ended.
        assertEquals(1, delivered.size());
        assertTrue(delivered.get(0).containsKey(slowUrl));
    }

    @Test
    public void thumbnailsShrinkToTheCap() {
        // The 400x50 input keeps its 8:1 ratio at a quarter of its size: the width becomes 100,
        // and the height 50/4 = 12.5 comes back as 13.
        Bitmap thumb = IT.imageCompress(Bitmap.createBitmap(400, 50, Bitmap.Config.ARGB_8888), 10000);
        assertEquals(100, thumb.getWidth());
        assertEquals(13, thumb.getHeight());
    }

    @Test
    public void whatsAppNotInstalledAnswers15() throws Exception {
        // Without the com.whatsapp package, the plug-in answers 15 and starts no intent.
        friend("WhatsApp").sendMessage(req("{\"type\":10000,\"desc\":\"Join me\"}"), "w5", 7);
        assertEquals(15, ret(7).retCode);
        assertNull(started());
    }

    @Test
    public void badRequestInfoAnswers11() throws Exception {
        installWhatsApp();
        // These requests are all refused with 11 before any intent starts: null request infos, a
        // text share without desc, a local image path that does not exist, a link request without
        // a link, and a video given as an http URL.
        friend("SMS").sendMessage(null, "b1", 1);
        friend("System").share(null, "b2", 2);
        friend("System").share(req("{\"type\":10000}"), "b3", 3);
        friend("System").share(req("{\"type\":10002,\"imagePath\":\"/no/such.png\"}"), "b4", 4);
        friend("WhatsApp").sendMessage(null, "b5", 5);
        friend("WhatsApp").sendMessage(req("{\"type\":10001}"), "b6", 6);
        friend("WhatsApp").sendMessage(req("{\"type\":10005,\"mediaPath\":\"https://example.com/v.mp4\"}"), "b7", 8);
        // Observer 7 is skipped because b7 was sent with observer 8.
        for (int observer : new int[]{1, 2, 3, 4, 5, 6, 8}) {
            assertEquals(11, ret(observer).retCode);
        }
        assertNull(started());
    }

    @Test
    public void aFailedImageDownloadAnswersWithoutStartingAnything() throws Exception {
        installWhatsApp();
        // Both requests point at a path the ImageServer lacks. The System plug-in answers 11, but
        // the WhatsApp plug-in answers -1 for the same failed download, and neither starts an
        // intent.
        friend("System").share(req("{\"type\":10002,\"imagePath\":\"" + server.url("/none.png") + "\"}"), "d1", 1);
        friend("WhatsApp").sendMessage(req("{\"type\":10002,\"imagePath\":\"" + server.url("/none.png") + "\"}"), "d2", 2);
        assertEquals(11, await(1).ret.retCode);
        assertEquals(-1, await(2).ret.retCode);
        assertNull(started());
    }

    @Test
    public void withoutTheGameActivityTheyAnswer17() throws Exception {
        // Pausing, stopping and destroying the game activity leaves the plug-ins with no activity
        // to start from, and each of the three answers 17.
        game.pause().stop().destroy();
        friend("SMS").sendMessage(req("{\"type\":10000,\"desc\":\"x\"}"), "n1", 1);
        friend("System").share(req("{\"type\":10000,\"desc\":\"x\"}"), "n2", 2);
        friend("WhatsApp").sendMessage(req("{\"type\":10000,\"desc\":\"x\"}"), "n3", 3);
        for (int observer = 1; observer <= 3; observer++) {
            assertEquals(17, ret(observer).retCode);
        }
    }

    @Test
    public void unsupportedCallsAnswer7() throws Exception {
        MSDKFriendReqInfo info = req("{\"type\":10000,\"desc\":\"x\"}");
        // Facebook is included so that all four friend plug-ins face the same unsupported calls;
        // each pass overwrites the results held for observers 215 and 202.
        for (String channel : new String[]{"Facebook", "SMS", "System", "WhatsApp"}) {
            IFriend plugin = friend(channel);
            plugin.sendToGameCenter(info, "u", 215);
            // queryFriends takes no observer id here; its answer lands on observer 202 with method
            // 213.
            plugin.queryFriends("", 0, 10, true, "u", "");
            assertEquals(7, ret(215).retCode);
            assertEquals(213, ret(202).methodNameID);
            assertEquals(7, ret(202).retCode);
            assertFalse(plugin.isBackendSupported(211, 10000, "u") || plugin.needOpenid2Uid(211, info, "u"));
        }
        // The remaining calls are unsupported only on some plug-ins. SMS has no share and refuses
        // a link request, System has no sendMessage, and WhatsApp has no share or addFriend. Each
        // answers 7, with addFriend reporting method 214.
        friend("SMS").share(info, "u", 211);
        assertEquals(7, ret(211).retCode);
        friend("SMS").sendMessage(req("{\"type\":10001,\"link\":\"https://example.com\"}"), "u", 212);
        assertEquals(7, ret(212).retCode);
        friend("System").sendMessage(info, "u", 1);
        friend("WhatsApp").share(info, "u", 2);
        friend("WhatsApp").addFriend(info, "u", 3);
        assertEquals(212, ret(1).methodNameID);
        assertEquals(7, ret(1).retCode);
        assertEquals(7, ret(2).retCode);
        assertEquals(214, ret(3).methodNameID);
        assertEquals(7, ret(3).retCode);
    }
}
