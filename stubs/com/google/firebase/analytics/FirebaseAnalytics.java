// Stand-in for Firebase Analytics (com.google.firebase.analytics.FirebaseAnalytics): each logged
// event is kept in `events` and printed; the instance id is the default app's.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

public final class FirebaseAnalytics {
    private static final Pattern EVENT_NAME = Pattern.compile("[a-zA-Z][a-zA-Z0-9_]{0,39}");

    /** One logged event. */
    public static final class Event {
        public final String name;
        public final Bundle params;

        Event(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }
    }

    public static final List<Event> events = Collections.synchronizedList(new ArrayList<Event>());

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        FirebaseApp.initializeApp(context);
        return new FirebaseAnalytics();
    }

    /** Names other than 1 to 40 letters, digits and underscores, starting with a letter, are dropped. */
    public void logEvent(String name, Bundle params) {
        if (name == null || !EVENT_NAME.matcher(name).matches()) {
            Log.w("FA", "Invalid event name, event dropped: " + name);
            return;
        }
        Bundle copy = params == null ? new Bundle() : new Bundle(params);
        events.add(new Event(name, copy));
        System.out.println("Firebase event " + name + " " + copy);
    }

    public String getFirebaseInstanceId() {
        return FirebaseInstanceId.getInstance().getId();
    }
}
