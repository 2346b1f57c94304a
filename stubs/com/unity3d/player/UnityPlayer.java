// Stand-in for the Unity engine's player (com.unity3d.player.UnityPlayer): a plain view that takes the
// activity's events, and UnitySendMessage, which prints each message and keeps it for a reader.
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.InputEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;

    /** Each call to UnitySendMessage as {gameObject, method, message}, oldest first. */
    public static final List<String[]> sentMessages = new ArrayList<String[]>();

    public UnityPlayer(Context context) {
        super(context);
        if (context instanceof Activity) {
            currentActivity = (Activity) context;
        }
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        synchronized (sentMessages) {
            sentMessages.add(new String[]{gameObject, method, message});
        }
        System.out.println("UnitySendMessage " + gameObject + " " + method + " " + message);
    }

    public void pause() {
    }

    public void resume() {
    }

    public void quit() {
    }

    public void lowMemory() {
    }

    public void windowFocusChanged(boolean hasFocus) {
    }

    public void configurationChanged(Configuration config) {
    }

    public void newIntent(Intent intent) {
    }

    public boolean injectEvent(InputEvent event) {
        return true;
    }
}
