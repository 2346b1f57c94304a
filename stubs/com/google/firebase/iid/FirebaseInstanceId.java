// Stand-in for Firebase's instance id (com.google.firebase.iid.FirebaseInstanceId): an id and a
// messaging token per app, made once and kept in the app's storage.
package com.google.firebase.iid;

import android.content.SharedPreferences;
import android.util.Base64;

import com.google.firebase.FirebaseApp;

import java.security.SecureRandom;

public class FirebaseInstanceId {
    private static final String STORE = "com.google.firebase.iid.stand_in";

    private final FirebaseApp app;

    private FirebaseInstanceId(FirebaseApp app) {
        this.app = app;
    }

    public static FirebaseInstanceId getInstance() {
        return getInstance(FirebaseApp.getInstance());
    }

    public static FirebaseInstanceId getInstance(FirebaseApp app) {
        return new FirebaseInstanceId(app);
    }

    public String getId() {
        return kept("id", 16);
    }

    /**
     * Firebase can return null here until its server sends a token; this stub makes one at once
     * and never returns null.
     */
    public String getToken() {
        return getId() + ":APA91b" + kept("token", 105);
    }

    private synchronized String kept(String what, int bytes) {
        SharedPreferences prefs = app.getApplicationContext().getSharedPreferences(STORE, 0);
        String key = app.getName() + "|" + what;
        String value = prefs.getString(key, null);
        if (value == null) {
            byte[] random = new byte[bytes];
            new SecureRandom().nextBytes(random);
            value = Base64.encodeToString(random, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
            prefs.edit().putString(key, value).commit();
        }
        return value;
    }
}
