/*
 * Drives the embedded web view through MSDKPlatform.WebView.openUrl, with a page served from a
 * loopback HttpServer, and checks the results ShadowIT recorded for the game. The shadow web view
 * runs no script, so runPrompt fetches the served HTML and replays one prompt's argument to the
 * WebChromeClient as the browser would. Web view events are read from observer 401 and share
 * requests from observer 404. EmbedWebViewManager is shared across tests, so tearDown closes it
 * before the server stops.
 */
package com.tencent.gcloud.msdk.embedwebview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;
import com.tencent.gcloud.msdk.api.MSDKCoreScreens;
import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.api.webview.MSDKWebViewRet;
import com.tencent.gcloud.msdk.tools.ShadowIT;
import com.tencent.gcloud.msdk.view.ToolBarWebView;
import com.tencent.tmgp.sskkr.TalveRixPlayerActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The embedded web view as the core drives it, with a page served on loopback. */
@RunWith(RobolectricTestRunner.class)
public class EmbedWebViewTest {
    /**
     * A short byte array that the System share prompt carries as base64; the test expects it back
     * byte for byte in the saved image file.
     */
    private static final byte[] IMAGE = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n', 1, 2, 3};
    /**
     * Each prompt argument is a JSON object named by MsdkMethod. runPrompt picks among them by
     * substring, so the two shareWebView prompts are told apart by their quoted channel.
     */
    private static final String PAGE = "<html><head><title>Event</title></head><body><script>\n"
            + "prompt('{\"MsdkMethod\":\"jsCallNative\",\"gift\":\"sword\"}');\n"
            + "prompt('{\"MsdkMethod\":\"getNetworkType\",\"Callback\":\"onNetwork\"}');\n"
            + "prompt('{\"MsdkMethod\":\"shareWebView\",\"channel\":\"QQ\",\"type\":10001,\"link\":\"https://example.com\"}');\n"
            + "prompt('{\"MsdkMethod\":\"shareWebView\",\"channel\":\"System\",\"type\":10002,\"title\":\"Win\","
            + "\"imgData\":\"data:image/png;base64," + Base64.encodeToString(IMAGE, Base64.NO_WRAP) + "\"}');\n"
            + "prompt('{\"MsdkMethod\":\"closeWebView\",\"Callback\":\"onClosed\"}');\n"
            + "</script></body></html>";

    private HttpServer server;
    private String pageUrl;
    private ActivityController<TalveRixPlayerActivity> game;

    @Before
    public void setUp() throws Exception {
        ShadowIT.reset();
        MSDKCoreScreens.reset();
        // Port 0 binds a free port, and pageUrl is built from the port actually bound, so no fixed
        // port is needed.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/event.html", exchange -> {
            byte[] body = PAGE.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        pageUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/event.html";
        game = Robolectric.buildActivity(TalveRixPlayerActivity.class).setup();
    }

    @After
    public void tearDown() {
        // Close, then idle, lets the manager finish removing the view before the server goes away;
        // stop(0) does not wait for open exchanges.
        EmbedWebViewManager.getInstance().close();
        idle();
        server.stop(0);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search that returns the first ToolBarWebView in the tree, or null if there is
     * none.
     */
    private static ToolBarWebView find(View view) {
        if (view instanceof ToolBarWebView) {
            return (ToolBarWebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ToolBarWebView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private ToolBarWebView open(String extraJson) {
        // extraJson decides where the view is placed, so the activity's window is searched first,
        // with the latest dialog as the fallback.
        MSDKPlatform.WebView.openUrl(pageUrl, 1, false, false, extraJson, false);
        idle();
        ToolBarWebView view = find(game.get().getWindow().getDecorView());
        if (view == null) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            view = find(dialog.getWindow().getDecorView());
        }
        assertNotNull(view);
        // The web view must have been told to load exactly pageUrl.
        assertEquals(pageUrl, shadowOf(view.getWebView()).getLastLoadedUrl());
        return view;
    }

    /** The page's first prompt() naming what, as the browser engine hands it to the web view. */
    private boolean runPrompt(ToolBarWebView view, String what) throws Exception {
        String html;
        try (InputStream in = new URL(pageUrl).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // A non-greedy match takes each prompt('...'); call on its own even though several sit on
        // consecutive lines. The first match containing what wins, and no match fails the test.
        Matcher prompts = Pattern.compile("prompt\\('(.*?)'\\);").matcher(html);
        while (prompts.find()) {
            if (prompts.group(1).contains(what)) {
                return prompt(view, prompts.group(1));
            }
        }
        throw new AssertionError("no prompt " + what);
    }

    private static boolean prompt(ToolBarWebView view, String message) {
        WebView webView = view.getWebView();
        // The result receiver does nothing, since the test reads only onJsPrompt's return value,
        // which says whether the client handled the message.
        JsPromptResult result = new JsPromptResult(new JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(JsResult result) {
            }
        });
        return shadowOf(webView).getWebChromeClient().onJsPrompt(webView, webView.getUrl(), message, "", result);
    }

    @Test
    public void opensInADialogAndInTheActivityAndReportsProgress() {
        // withDialog places the view in a dialog, not in the activity's window.
        ToolBarWebView inDialog = open("{\"withDialog\":true}");
        assertNull(find(game.get().getWindow().getDecorView()));

        WebChromeClient chrome = shadowOf(inDialog.getWebView()).getWebChromeClient();
        // A progress of 100 reaches observer 401 as method id 415, carrying the progress and the
        // page url.
        chrome.onProgressChanged(inDialog.getWebView(), 100);
        MSDKWebViewRet progress = (MSDKWebViewRet) ShadowIT.last(401).ret;
        assertEquals(415, progress.methodNameID);
        assertEquals(100, progress.embedProgress);
        assertEquals(pageUrl, progress.embedUrl);

        // Opening again with isEmbedWebView reuses the same view, moves it into the activity and
        // dismisses the dialog.
        ToolBarWebView inActivity = open("{\"isEmbedWebView\":true}");
        assertSame(inDialog, inActivity);
        assertSame(inActivity, find(game.get().getWindow().getDecorView()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void backgroundArrivingAfterCloseIsDropped() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        CountDownLatch closed = new CountDownLatch(1);
        // The image handler blocks on the latch until the web view has been closed, so the image
        // is sent only after the close.
        server.createContext("/bg.png", exchange -> {
            try {
                closed.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream out = exchange.getResponseBody()) {
                png.writeTo(out);
            }
        });
        open("{\"isEmbedWebView\":true,\"bgPath\":\"" + pageUrl.replace("event.html", "bg.png") + "\"}");
        EmbedWebViewManager.getInstance().close();
        idle();
        closed.countDown();
        // Waits for the download thread by name, then idles so anything it posted to the main
        // looper runs. The last event must still be the close, method id 411, so the late image is
        // reported to no one.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("MSDKCore-httpGet")) {
                thread.join();
            }
        }
        idle();
        assertEquals(411, ShadowIT.last(401).ret.methodNameID);
    }

    @Test
    public void pagePromptsReachTheGameAndThePage() throws Exception {
        ToolBarWebView view = open("{\"isEmbedWebView\":true}");

        // jsCallNative hands the prompt's JSON to the game as method id 413 with message type 101,
        // gift included.
        assertTrue(runPrompt(view, "jsCallNative"));
        MSDKWebViewRet toGame = (MSDKWebViewRet) ShadowIT.last(401).ret;
        assertEquals(413, toGame.methodNameID);
        assertEquals(101, toGame.msgType);
        assertEquals("sword", new JSONObject(toGame.msgJsonData).getString("gift"));

        assertTrue(runPrompt(view, "getNetworkType"));
        // getNetworkType answers the page by loading a javascript url that calls the prompt's
        // Callback with the current network type.
        assertEquals("javascript:onNetwork('" + EmbedWebViewNetwork.getNetworkType(game.get()) + "')",
                shadowOf(view.getWebView()).getLastLoadedUrl());

        // closeWebView reports method id 411 with message type 100 and detaches the view from its
        // parent.
        assertTrue(runPrompt(view, "closeWebView"));
        idle();
        MSDKWebViewRet closed = (MSDKWebViewRet) ShadowIT.last(401).ret;
        assertEquals(411, closed.methodNameID);
        assertEquals(100, closed.msgType);
        assertNull(view.getParent());
    }

    @Test
    public void shareToAnAbsentChannelAnswers15() throws Exception {
        ToolBarWebView view = open("{\"isEmbedWebView\":true}");
        // Quoting the channel selects the QQ prompt rather than some other text containing QQ.
        // With no QQ channel the answer is method id 414 with return code 15, and no share request
        // reaches observer 404.
        assertTrue(runPrompt(view, "\"QQ\""));
        ShadowIT.Result result = ShadowIT.last(401);
        assertEquals(414, result.ret.methodNameID);
        assertEquals(15, result.ret.retCode);
        assertNull(ShadowIT.last(404));
    }

    @Test
    public void shareToTheSystemChannelStartsTheShareSheetWithTheImageDecodedFromImgData() throws Exception {
        ToolBarWebView view = open("{\"isEmbedWebView\":true}");
        assertTrue(runPrompt(view, "\"System\""));

        // The share request on observer 404 maps page type 10002 to shareType 102 and adds
        // fromType 1. It replaces imgData with imagePath: a thumb<digits>.png file in a
        // msdk_webview directory holding the decoded bytes.
        JSONObject request = new JSONObject(ShadowIT.last(404).ret.extraJson);
        assertEquals("System", request.getString("channel"));
        assertEquals(1, request.getInt("fromType"));
        assertEquals(102, request.getInt("shareType"));
        assertFalse(request.has("imgData"));
        File image = new File(request.getString("imagePath"));
        assertTrue(image.getName().matches("thumb\\d+\\.png"));
        assertEquals("msdk_webview", image.getParentFile().getName());
        assertArrayEquals(IMAGE, Files.readAllBytes(image.toPath()));

        // The System channel then starts a chooser wrapping ACTION_SEND, whose stream uri has the
        // app's system provider authority.
        Intent chooser = shadowOf(game.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.tencent.tmgp.sskkr.system.provider", stream.getAuthority());
    }

    @Test
    public void emptyOrOversizeMessagesAreRefused() {
        ToolBarWebView view = open("{\"isEmbedWebView\":true}");
        assertFalse(prompt(view, ""));
        StringBuilder big = new StringBuilder("{\"MsdkMethod\":\"jsCallNative\",\"data\":\"");
        // Appends 32-character chunks while the length is at most 3 × 1024 × 1024 = 3,145,728
        // characters, so the final message is just over that size.
        while (big.length() <= 3 * 1024 * 1024) {
            big.append("0123456789abcdef0123456789abcdef");
        }
        assertFalse(prompt(view, big.append("\"}").toString()));
        // Valid JSON without MsdkMethod is refused too, and none of the three refused messages
        // reaches observer 401.
        assertFalse(prompt(view, "{\"data\":1}"));
        assertNull(ShadowIT.last(401));
    }

    @Test
    public void activityLifecycleReachesThePage() {
        ToolBarWebView view = open("{\"isEmbedWebView\":true}");
        // A resume loads OnEnterForeground into the page and a stop loads OnEnterBackground, each
        // as a javascript url with an empty argument.
        game.pause();
        game.resume();
        assertEquals("javascript:OnEnterForeground('')", shadowOf(view.getWebView()).getLastLoadedUrl());
        game.pause().stop();
        assertEquals("javascript:OnEnterBackground('')", shadowOf(view.getWebView()).getLastLoadedUrl());
    }
}
