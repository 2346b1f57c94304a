/*
 * Shared harness for the com.yz.unity tests. The constructor starts a loopback AccountServer,
 * points the SDK config's server_url at it, resets YzSDK's init-callback flag and empties
 * UnityPlayer.sentMessages, so each run begins without earlier messages; close stops the server.
 * await and nextScreen poll with real sleeps while idling the main looper, so replies produced on
 * other threads get time to arrive. The static helpers find views by exact text, click them and
 * set date pickers on SDK screens.
 */
package com.yz.unity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvano.sdk.gtarcade.SdkActivity;
import com.mellerel.forgta.Constants;
import com.mellerel.framework.MelleRelManager;
import com.mellerel.framework.data.SdkConfig;
import com.mellerel.server.AccountServer;
import com.tencent.tmgp.sskkr.TalveRixPlayerActivity;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Runs the game with the account server on loopback, and reads what reaches Unity. */
class PlatformRun {
    final AccountServer server;
    ActivityController<TalveRixPlayerActivity> game;
    /**
     * The index in UnityPlayer.sentMessages of the first message await has not yet examined;
     * messages passed over because they did not match are never looked at again.
     */
    private int seen;
    /**
     * Every screen nextScreen opened, kept so destroyFinished can end the ones that finished.
     */
    private final List<ActivityController<SdkActivity>> screens = new ArrayList<ActivityController<SdkActivity>>();

    PlatformRun() throws Exception {
        server = AccountServer.start();
        // The config is loaded first so the map edited on the next line exists.
        MelleRelManager.getInstance().loadConfig(RuntimeEnvironment.getApplication());
        SdkConfig.getInstance().getMapByName(Constants.JARNAME).put("server_url", server.url());
        // The private static isReceiveInitCallBack is set to false by reflection, so each run
        // begins as if init had not yet answered.
        Field received = YzSDK.class.getDeclaredField("isReceiveInitCallBack");
        received.setAccessible(true);
        received.set(null, false);
        // Locks the list itself, the same monitor await uses, because messages may be added from
        // other threads.
        synchronized (UnityPlayer.sentMessages) {
            UnityPlayer.sentMessages.clear();
        }
    }

    /** Starts the game activity and waits for the platform init result in Unity. */
    JSONObject startGame() throws Exception {
        game = Robolectric.buildActivity(TalveRixPlayerActivity.class).setup();
        return await("platform", "init");
    }

    void close() throws InterruptedException {
        // The 150 ms sleep lets work already under way reach the server before it stops.
        YzSDK.setReceiveCallBack();
        Thread.sleep(150);
        server.stop();
    }

    /** The next Unity message of that module and method, as its result JSON. */
    JSONObject await(String module, String method) throws Exception {
        // Ten-second deadline; each round idles the main looper, scans the new messages, then
        // sleeps 20 ms.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (UnityPlayer.sentMessages) {
                while (seen < UnityPlayer.sentMessages.size()) {
                    // Element 2 of a sent message is its JSON payload; the result field inside it
                    // is itself a JSON string, so it is parsed a second time on return.
                    JSONObject msg = new JSONObject(UnityPlayer.sentMessages.get(seen++)[2]);
                    if (module.equals(msg.getString("modulename")) && method.equals(msg.getString("methodname"))) {
                        return new JSONObject(msg.getString("result"));
                    }
                }
            }
            Thread.sleep(20);
        }
        // fail throws, so the null return is never reached.
        fail("no " + module + "/" + method + " reached Unity");
        return null;
    }

    /** Opens the SDK screen that was started last; destroys the screens that finished. */
    SdkActivity nextScreen() throws Exception {
        long end = System.currentTimeMillis() + 10000;
        Intent intent = null;
        // Polls for up to ten seconds, sleeping 20 ms only after a poll that found nothing.
        while (intent == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            Thread.sleep(intent == null ? 20 : 0);
        }
        if (intent == null) {
            fail("no screen opened");
        }
        // Only SdkActivity intents are expected here; any other activity fails the test.
        assertEquals(SdkActivity.class.getName(), intent.getComponent().getClassName());
        // Screens finished by the previous step are destroyed before the new one is built.
        destroyFinished();
        ActivityController<SdkActivity> screen = Robolectric.buildActivity(SdkActivity.class, intent).setup();
        screens.add(screen);
        // Idles after setup so work posted during create and resume has run before the caller
        // inspects the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return screen.get();
    }

    void destroyFinished() {
        for (ActivityController<SdkActivity> screen : screens) {
            // The isDestroyed check stops later calls from destroying the same controller twice.
            if (screen.get().isFinishing() && !screen.get().isDestroyed()) {
                screen.pause().stop().destroy();
            }
        }
    }

    static String model(Intent intent) {
        return intent.getStringExtra(SdkActivity.EXTRA_MODEL);
    }

    static String texts(Activity activity) {
        StringBuilder sb = new StringBuilder();
        collect(activity.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        // Every TextView adds a line, whether hidden or empty.
        if (view instanceof TextView) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }

    static View find(View root, String text) {
        // Matches the whole text exactly; the first hit in depth-first order is returned.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    static void click(Activity activity, String text) {
        View v = find(activity.getWindow().getDecorView(), text);
        if (v == null) {
            // On a miss, the failure message lists every text on the screen.
            fail("no \"" + text + "\" on screen:\n" + texts(activity));
        }
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks the parent of the view whose whole text is that single marker character; throws
     * NullPointerException when no such view exists.
     */
    static void tapDateField(Activity birth) {
        ((View) find(birth.getWindow().getDecorView(), "\u25bc").getParent()).performClick();
    }

    /** Picks a date (the 1st of a month) in the picker dialog and confirms it. */
    static void pickDate(Dialog dialog, int year, int month, int day) {
        // Assumes the dialog holds at least three NumberPickers, and takes the first three in
        // depth-first order as year, month and day.
        List<android.widget.NumberPicker> pickers = new ArrayList<android.widget.NumberPicker>();
        pickers(dialog.getWindow().getDecorView(), pickers);
        int[] values = {year, month, day};
        for (int i = 0; i < 3; i++) {
            pickers.get(i).setValue(values[i]);
        }
        find(dialog.getWindow().getDecorView(), "Confirm").performClick();
    }

    private static void pickers(View view, List<android.widget.NumberPicker> out) {
        // The children of a NumberPicker are not searched.
        if (view instanceof android.widget.NumberPicker) {
            out.add((android.widget.NumberPicker) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                pickers(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
