// Stand-in for Firebase's app registry (com.google.firebase.FirebaseApp): the named apps of this
// process, each with its options; the default app is made from the app's resources when the process
// first uses Firebase, as Firebase's start-up provider does when it starts.
package com.google.firebase;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseApp {
    public static final String DEFAULT_APP_NAME = "[DEFAULT]";
    private static final String TAG = "FirebaseApp";

    private static final Map<String, FirebaseApp> INSTANCES = new LinkedHashMap<String, FirebaseApp>();
    private static Context processContext;

    private final Context applicationContext;
    private final String name;
    private final FirebaseOptions options;

    private FirebaseApp(Context applicationContext, String name, FirebaseOptions options) {
        this.applicationContext = applicationContext;
        this.name = name;
        this.options = options;
    }

    /** The apps belong to one application; another one (a new process) starts with the default app only. */
    private static void forProcess(Context context) {
        Context app = context.getApplicationContext();
        if (app != processContext) {
            INSTANCES.clear();
            processContext = app;
            FirebaseOptions options = FirebaseOptions.fromResource(app);
            if (options == null) {
                Log.w(TAG, "Default FirebaseApp failed to initialize because no default options were found.");
            } else {
                initializeApp(app, options, DEFAULT_APP_NAME);
            }
        }
    }

    public static List<FirebaseApp> getApps(Context context) {
        synchronized (INSTANCES) {
            forProcess(context);
            return new ArrayList<FirebaseApp>(INSTANCES.values());
        }
    }

    /** The default app, or null when the resources hold no options. */
    public static FirebaseApp initializeApp(Context context) {
        synchronized (INSTANCES) {
            forProcess(context);
            return INSTANCES.get(DEFAULT_APP_NAME);
        }
    }

    public static FirebaseApp initializeApp(Context context, FirebaseOptions options, String name) {
        if (options == null) {
            throw new NullPointerException("FirebaseOptions must not be null");
        }
        synchronized (INSTANCES) {
            forProcess(context);
            // Firebase trims the name before this lookup and before storing it; this stub keeps it
            // as given, so " a" and "a" are two separate apps.
            if (INSTANCES.containsKey(name)) {
                throw new IllegalStateException("FirebaseApp name " + name + " already exists!");
            }
            FirebaseApp app = new FirebaseApp(context.getApplicationContext(), name, options);
            INSTANCES.put(name, app);
            Log.i(TAG, "initialized " + app);
            return app;
        }
    }

    /**
     * Firebase's start-up provider makes the default app before any app code runs; here only
     * getApps or initializeApp make it, so getInstance called before either of them throws.
     */
    public static FirebaseApp getInstance() {
        return getInstance(DEFAULT_APP_NAME);
    }

    public static FirebaseApp getInstance(String name) {
        synchronized (INSTANCES) {
            FirebaseApp app = INSTANCES.get(name);
            if (app == null) {
                throw new IllegalStateException("FirebaseApp with name " + name + " doesn't exist. Available app names: "
                        + INSTANCES.keySet());
            }
            return app;
        }
    }

    public String getName() {
        return name;
    }

    public FirebaseOptions getOptions() {
        return options;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    @Override
    public String toString() {
        return "FirebaseApp{name=" + name + ", options=" + options + "}";
    }
}
