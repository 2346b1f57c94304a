// Stand-in for the Pandora native side behind LivePlayer (libLivePlayer): a Robolectric shadow, so the library
// load is a no-op, and nativePostEvent, which prints each event and keeps it for a reader.
package com.tencent.pandora.player;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

@Implements(value = LivePlayer.class, isInAndroidSdk = false)
public class ShadowLivePlayer {
    /** Each posted event as {id, arg1, arg2, msg}, oldest first. */
    public static final List<Object[]> events = new ArrayList<Object[]>();

    @Implementation
    protected static void nativePostEvent(int eventId, int arg1, int arg2, String msg) {
        synchronized (events) {
            events.add(new Object[]{eventId, arg1, arg2, msg});
        }
        System.out.println("nativePostEvent " + eventId + " " + arg1 + " " + arg2 + " " + msg);
    }
}
