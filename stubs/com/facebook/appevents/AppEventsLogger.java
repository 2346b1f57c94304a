// Stand-in for the Facebook SDK's app events (com.facebook.appevents.AppEventsLogger): each event is
// kept in `events` with its parameters and printed.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppEventsLogger {
    /** One logged event. */
    public static final class Event {
        public final String name;
        public final Bundle parameters;

        Event(String name, Bundle parameters) {
            this.name = name;
            this.parameters = parameters;
        }
    }

    public static final List<Event> events = Collections.synchronizedList(new ArrayList<Event>());

    private AppEventsLogger(Context context) {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger(context);
    }

    public void logEvent(String eventName) {
        logEvent(eventName, null);
    }

    public void logEvent(String eventName, Bundle parameters) {
        Bundle copy = parameters == null ? new Bundle() : new Bundle(parameters);
        // Events stay in this list and are never sent, unlike the SDK, which queues them and
        // flushes them to Facebook.
        events.add(new Event(eventName, copy));
        System.out.println("Facebook app event " + eventName + " " + copy);
    }
}
