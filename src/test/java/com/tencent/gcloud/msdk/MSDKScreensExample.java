/*
 * Runs the bind screen and the embedded web view in Robolectric with native graphics, so the bind
 * dialog can be drawn to a bitmap. The bind part types an address, clicks next, takes the code
 * from the mail AccountService holds for that address, and confirms. The web part serves a
 * one-page site on loopback and opens it embedded in the game activity. It then delivers the
 * page's prompt messages to the web view's chrome client by hand. Each UI step is followed by
 * idle(), so work posted by the previous step has run before the next lookup or click.
 */
package com.tencent.gcloud.msdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;
import com.tencent.gcloud.msdk.api.MSDKCoreScreens;
import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.api.MSDKRet;
import com.tencent.gcloud.msdk.api.account.AccountService;
import com.tencent.gcloud.msdk.api.login.MSDKLoginParams;
import com.tencent.gcloud.msdk.core.R;
import com.tencent.gcloud.msdk.tools.ShadowIT;
import com.tencent.gcloud.msdk.view.ToolBarWebView;
import com.tencent.tmgp.sskkr.TalveRixPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * The MSDK core's part for the two screens: opens the bind screen for the game's bind request and
 * runs a bind with the mailed code, then opens a loopback page in the embedded web view, whose
 * prompt() reaches the game. Writes a PNG of the bind screen to target/screens/bind.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MSDKScreensExample {

    /**
     * Runs everything queued on the main looper, so work posted by the previous step has finished
     * before the test reads the UI.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bindScreenAndEmbeddedWebView() throws Exception {
        // Brings up the game activity that the screens open over.
        Robolectric.buildActivity(TalveRixPlayerActivity.class).setup();
        ShadowIT.setGameObserver(new ShadowIT.GameObserver() {
            @Override
            public void onResult(int observerId, MSDKRet ret, String seqID) {
                System.out.println("game <- observer " + observerId + " method " + ret.methodNameID + " retCode " + ret.retCode + " " + ret);
            }
        });

        // The game's bind request (127): the core opens the screen.
        MSDKCoreScreens.openBindUI("bind-1", new MSDKLoginParams());
        idle();
        // The bind screen is the most recently shown dialog; its views are then found by id inside
        // it.
        Dialog bind = ShadowDialog.getLatestDialog();
        ((EditText) bind.findViewById(R.id.msdk_bind_email_input_edittext)).setText("player@example.com");
        bind.findViewById(R.id.msdk_bind_ui_email_next_button).performClick();
        idle();
        // Drawn once the next-button click has settled and before the code is entered.
        writePng(bind.getWindow().getDecorView(), new File("target/screens/bind.png"));
        String mail = AccountService.readMail("player@example.com");
        // The code is taken as the last six characters of the mail and typed into the second child
        // of this layout.
        ViewGroup codeView = bind.findViewById(R.id.msdk_bind_verify_code_layout);
        ((EditText) codeView.getChildAt(1)).setText(mail.substring(mail.length() - 6));
        bind.findViewById(R.id.msdk_bind_ui_email_confirm_button).performClick();
        idle();   // the game gets 113 retCode 0

        // The game's openUrl: a page served on loopback, in the game activity.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path returns the same page, whose script calls prompt with a jsCallNative message,
        // and the body length is sent up front; the server was bound to port 0, so the system
        // picked a free port, which is read back for the URL.
        server.createContext("/", exchange -> {
            byte[] body = "<html><script>prompt('{\"MsdkMethod\":\"jsCallNative\",\"hello\":1}')</script></html>"
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // isEmbedWebView true asks for the page inside the game activity, where find then looks
        // for the ToolBarWebView in the decor view.
        MSDKPlatform.WebView.openUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/", 1, false, false,
                "{\"isEmbedWebView\":true,\"shareChannels\":\"Facebook,Browser\"}", false);
        idle();
        // The browser engine's part: the page's prompt() goes to the web view's chrome client.
        WebView webView = find(MSDKPlatform.getActivity().getWindow().getDecorView()).getWebView();
        // onJsPrompt is called directly with the page's message and a JsPromptResult whose
        // callback ignores the answer; the second call sends closeWebView.
        shadowOf(webView).getWebChromeClient().onJsPrompt(webView, webView.getUrl(),
                "{\"MsdkMethod\":\"jsCallNative\",\"hello\":1}", "", new JsPromptResult(r -> { }));
        shadowOf(webView).getWebChromeClient().onJsPrompt(webView, webView.getUrl(),
                "{\"MsdkMethod\":\"closeWebView\"}", "", new JsPromptResult(r -> { }));
        idle();
        // A delay of 0 stops the server at once, without waiting for open exchanges.
        server.stop(0);
    }

    /**
     * A depth-first search that checks the view itself first, then its children in order, and
     * returns the first ToolBarWebView found; it returns null when the tree holds none, and the
     * caller's getWebView would then throw.
     */
    private static ToolBarWebView find(View view) {
        if (view instanceof ToolBarWebView) {
            return (ToolBarWebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ToolBarWebView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void writePng(View root, File png) throws Exception {
        // The bitmap takes the view's laid-out size, so the view must already be measured; a width
        // or height of zero makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Creates target/screens if needed; the result is not checked, so a failure only shows
        // when the stream opens.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("bind screen: " + png.getAbsolutePath());
    }
}
